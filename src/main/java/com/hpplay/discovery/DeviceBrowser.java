/*
 * Discovers devices that advertise the "_leboremote._tcp" DNS-SD service and keeps them in
 * AppManager's shared queue. search() starts a BrowseStarter thread that brings up embedded mDNS,
 * and that service's listener calls doBrowse from onStart, which clears the queue and opens a
 * ServiceBrowser. A ServiceResolver resolves each found service, a RecordQuery then looks up the
 * host's address, and addDevice lists the result. Each change is reported to the AppListListener,
 * or as an UPDATE_DEVICE broadcast when no listener was given. The static AppManager.enabled flag,
 * set by the starter and cleared by the delay runnables, decides whether a new browse may begin.
 */
package com.hpplay.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDEmbedded;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.QueryListener;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;
import com.hpplay.listener.AppListListener;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DeviceBrowser {
    private Context context;
    private Handler handler;
    /**
     * Set by addDevice once a device passes the version check and never reset here;
     * SearchTimeoutHandler reads it to decide whether to report that nothing was found.
     */
    boolean deviceFound;
    /**
     * Receives list updates and load failures; when it is null the same events go out as
     * broadcasts instead. exitBrowse clears it.
     */
    AppListListener callback;
    /**
     * Held while browsing so the Wi-Fi interface delivers multicast mDNS packets; null when no
     * lock is held.
     */
    private WifiManager.MulticastLock multicastLock;


    /**
     * Keeps the application context rather than the one passed in. When a browse is already marked
     * active, it only reports the current list and skips init, so this instance registers no
     * receiver and schedules no timeout; browsing itself starts only through search().
     */
    public DeviceBrowser(Context context, AppListListener callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        Logger.debug("Device", "~~~~~~~~~~~Device~~~~~~~~~~~~~~" + AppManager.enabled);
        if (AppManager.enabled) {
            if (callback == null) {
                SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.UPDATE_DEVICE");
            } else {
                callback.onAppsLoaded(AppManager.getInstance().getQueue());
            }
        } else {
            init();
        }
    }

    /**
     * Registers the control receiver and schedules the six-second no-device check; it does not
     * start browsing.
     */
    private void init() {
        Logger.debug("Device", "~~~~~~~~~~~init~~~~~~~~~~~~~~");
        receiver = new ControlReceiver(this);
        IntentFilter in = new IntentFilter();
        in.addAction("com.hpplaysdk.happycast.disconnectdevice");
        in.addAction("com.hpplaysdk.happycast.exitbrowse");
        in.addAction("com.hpplaysdk.happycast.searchdevice");
        in.addAction("com.hpplaysdk.happycast.updatemirrorport");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, in, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, in);
        }
        if (Looper.getMainLooper() != null) {
            handler = new SearchTimeoutHandler(this, Looper.getMainLooper());
            // empty message: after 6 s the handler reports when nothing was found
            handler.postDelayed(null, 6000);
        }
    }

    /**
     * Non-null only between doBrowse and exitBrowse; search() treats a non-null value as a browse
     * already running.
     */
    private ServiceBrowser browser;

    /**
     * Last step of discovery: looks up the resolved host name's addresses and passes each answer
     * to addDevice.
     */
    class RecordQuery implements QueryListener {
        DNSSDService service;
        ServiceResolver resolver;

        public RecordQuery(ServiceResolver resolver) {
            this.resolver = resolver;
            startQuery();
        }

        public void startQuery() {
            try {
                // The arguments 1, 1 ask for DNS type A records in class IN, so each answer's
                // rdata is a four-byte IPv4 address; a failure to start is only logged.
                service = DNSSD.queryRecord(0, resolver.interfaceIndex, resolver.hostName, 1, 1, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
        }

        @Override
        public void queryAnswered(DNSSDService service, int flags, int ifIndex,
                                  String fullName, int rrtype, int rrclass, byte[] rdata, int ttl) {
            try {
                // getByAddress accepts 4- or 16-byte data and throws UnknownHostException for any
                // other length; such an answer is logged and skipped.
                InetAddress addr = InetAddress.getByAddress(rdata);
                resolver.addDevice(addr, resolver);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Middle step: resolves one found service to its host name, port and TXT record, then starts a
     * RecordQuery for the host's address.
     */
    class ServiceResolver implements ResolveListener {
        ServiceBrowser browser;
        int interfaceIndex;
        int flags;
        String fullName;
        String serviceName;
        String regType;
        String domain;
        String hostName;
        int port;
        TXTRecord txtRecord;


        /**
         * Copies the browser's fields when constructed, while they still hold the service just
         * passed to serviceFound; later finds overwrite the browser's fields but not this copy.
         */
        public ServiceResolver(ServiceBrowser browser) {
            this.browser = browser;
            this.interfaceIndex = browser.interfaceIndex;
            this.flags = browser.flags;
            this.serviceName = browser.serviceName;
            this.regType = browser.regType;
            this.domain = browser.domain;
            startResolve();
        }

        public void startResolve() {
            try {
                DNSSD.resolve(flags, interfaceIndex, serviceName, regType, domain, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
        }

        public ServiceBrowser getBrowser() {
            return browser;
        }

        public void addDevice(InetAddress addr, ServiceResolver resolver) {

            String key = serviceName + addr.getHostAddress() + resolver.port;
            if (!getBrowser().foundKeys.add(key)) {
                return;
            }
            // A service with an empty name is not listed, though its key stays recorded.
            if (serviceName.equals("")) {
                return;
            }
            DeviceInfo2 info2 = new DeviceInfo2();
            try {
                // The TXT value at index 1 is a dotted version with the dots removed, e.g. "3.0"
                // becomes 30; a missing or non-numeric value means setVersion is never called.
                int tempVersion = Integer.valueOf(resolver.txtRecord.getValueAsString(1).replace(".", ""));
                info2.setVersion(tempVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Values are read by position in the TXT record. The first missing or unparseable
                // value ends this block and skips every setter after it, e.g. a bad height also
                // skips the ports, channel, timestamp and title.
                info2.setWidth(Integer.valueOf(resolver.txtRecord.getValueAsString(2)));
                info2.setHeight(Integer.valueOf(resolver.txtRecord.getValueAsString(3)));
                info2.setControlPort((Integer.valueOf(resolver.txtRecord.getValueAsString(4))));
                info2.setStreamPort(Integer.valueOf(resolver.txtRecord.getValueAsString(5)));
                info2.setRemotePort(Integer.valueOf(resolver.txtRecord.getValueAsString(6)));
                info2.setProtocol(Integer.valueOf(resolver.txtRecord.getValueAsString(7)));
                info2.setSessionPort(Integer.valueOf(resolver.txtRecord.getValueAsString(9)));
                info2.setChannel(resolver.txtRecord.getValueAsString(10));
                info2.setTimestamp(Integer.valueOf(resolver.txtRecord.getValueAsString(11)));
                info2.setTitle(resolver.txtRecord.getValueAsString(12));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Read in its own try so the device ID is still set when the block above stopped
                // early.
                info2.setDeviceId(resolver.txtRecord.getValueAsString(8));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                info2.setDeviceName(serviceName);
                info2.setHost(addr.getHostAddress());
                info2.setDomain(hostName);
                Logger.debug("~~~~~~~~~~~~~~~", info2.getVersion() + "~~~~~~~~" + info2.getDeviceName());
                // Only devices reporting version 30 or higher are listed, set deviceFound and
                // trigger a notification; the rest are dropped silently with their key already
                // recorded.
                if (info2.getVersion() >= 30) {
                    // for a host already listed: a non-APK old entry is replaced, otherwise a non-APK new entry is not added
                    boolean same_addr = false;
                    for (int i = 0; i < AppManager.getInstance().getQueue().size(); i++) {
                        DeviceInfo2 deviceInfo2 = AppManager.getInstance().getQueue().get(i);
                        // Only the first entry with the same host is compared. When both channels
                        // contain "APK", or the new channel is null and the old one contains
                        // "APK", the new entry is appended beside the old one; a host not yet
                        // listed falls through the loop and is appended.
                        if (deviceInfo2.getHost().equals(info2.getHost())) {
                            if (info2.getChannel() != null && !info2.getChannel().contains("APK")) {
                                same_addr = true;
                            }

                            if (deviceInfo2.getChannel() != null && !deviceInfo2.getChannel().contains("APK")) {
                                AppManager.getInstance().getQueue().remove(i);
                                same_addr = false;
                            }
                            break;
                        }
                    }
                    if (same_addr) {
                        // The new entry was never added, so this remove does nothing and the
                        // host stays listed by its earlier entry.
                        AppManager.getInstance().getQueue().remove(info2);
                    } else {
                        AppManager.getInstance().getQueue().add(info2);
                    }
                    // Set even when the new entry was not added, since a device on this host is
                    // listed either way.
                    deviceFound = true;
                    if (callback == null) {
                        SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.UPDATE_DEVICE");
                    } else {
                        callback.onAppsLoaded(AppManager.getInstance().getQueue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void serviceResolved(DNSSDService service, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord) {
            // Stores the resolve result, including the interface it answered on, before
            // constructing RecordQuery, whose constructor starts the address query at once and
            // later relies on hostName, port and txtRecord.
            this.interfaceIndex = ifIndex;
            this.fullName = fullName;
            this.hostName = hostName;
            this.port = port;
            this.txtRecord = txtRecord;
            new RecordQuery(ServiceResolver.this);
        }
    }

    /**
     * First step: browses one service type and remembers handled keys until reset. The
     * interfaceIndex to domain fields hold only the latest serviceFound values, which the
     * ServiceResolver built right after them reads.
     */
    class ServiceBrowser implements BrowseListener {
        String serviceType;
        Set<String> foundKeys;

        DNSSDService service;
        int interfaceIndex;
        int flags;
        String serviceName;
        String regType;
        String domain;

        public ServiceBrowser(String type, boolean pendingBrowsing) {
            this.serviceType = type;
            // Holds the name, address and port keys that addDevice has already handled.
            foundKeys = Collections.synchronizedSet(new HashSet<>());
            startBrowse();
        }

        /**
         * Stops browsing and forgets handled keys, so the same devices can be listed again by a
         * later browse.
         */
        public void reset() {
            this.stopBrowse();
            foundKeys.clear();

        }

        public void startBrowse() {
            // Stopping first keeps at most one browse handle open per ServiceBrowser; a failed
            // start leaves service null.
            this.stopBrowse();
            try {
                service = DNSSD.browse(serviceType, this);
            } catch (DNSSDException e) {
                e.printStackTrace();
            }
        }

        public void stopBrowse() {
            if (service != null) {
                service.stop();
                service = null;
            }
        }

        @Override
        public void serviceFound(DNSSDService browser, int flags, int ifIndex,
                                 String serviceName, String regType, String domain) {
            this.interfaceIndex = ifIndex;
            this.flags = flags;
            this.serviceName = serviceName;
            this.regType = regType;
            this.domain = domain;
            // The fields above must be set before this constructor runs, since it copies them
            // immediately.
            new ServiceResolver(ServiceBrowser.this);
        }


        @Override
        public void serviceLost(DNSSDService browser, int flags, int ifIndex,
                                String serviceName, String regType, String domain) {
            Logger.debug("Device", "serviceLost   " + serviceName + "(" + ifIndex + ")" + domain);
            for (int i = 0; i < AppManager.getInstance().getQueue().size(); i++) {
                DeviceInfo2 deviceInfo2 = AppManager.getInstance().getQueue().get(i);
                // Matches by device name only, removes just the first matching entry and notifies
                // once. The lost service's key stays in foundKeys, so if it reappears with the
                // same address and port it is listed again only after reset.
                if (deviceInfo2.getDeviceName().equals(serviceName)) {
                    AppManager.getInstance().removeApp(i);
                    if (callback == null) {
                        SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.UPDATE_DEVICE");
                    } else {
                        callback.onAppsLoaded(AppManager.getInstance().getQueue());
                    }
                    break;
                }
            }

        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
            Logger.debug("Device", "operationFailed " + service + "(" + errorCode + ")");
        }
    }

    /**
     * Non-null while registered; exitBrowse unregisters it and sets it back to null.
     */
    protected BroadcastReceiver receiver = null;

    /**
     * Called from BrowseStarter's thread. Clearing DNSSDEmbedded.listeners first drops listeners
     * left by earlier browses before this instance's listener is registered; that listener's
     * onStart then calls doBrowse.
     */
    final void startEmbeddedBrowse() {
        Logger.debug("Device", "EmbededMDNS doBrowse HpplayLinkUtil.mBrowsing=" + AppManager.enabled);
        acquireMulticastLock();
        DNSSDEmbedded.listeners.clear();
        DNSSDEmbedded.init(new EmbeddedBrowseListener(this));
    }

    /**
     * Tears down in order: the service browse and its keys, embedded mDNS, the multicast lock, the
     * receiver, then the pending timeout. Exceptions from unregistering are ignored, such as one
     * for a receiver that is not registered. AppManager.enabled is not cleared here; the embedded
     * listener's end or error callbacks clear it.
     */
    private synchronized void exitBrowse() {
        StatisticUploader.reportCustomEvent("退出搜索设备", null);
        if (browser != null) {
            browser.reset();
            browser = null;
        }
        DNSSDEmbedded.exit();
        Logger.debug("Device", "exitBrowse HpplayLinkUtil.mBrowsing=" + AppManager.enabled);
        releaseMulticastLock();
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // With context and callback null, later notifications go out as broadcasts and
        // acquireMulticastLock takes no lock.
        context = null;
        callback = null;
        Logger.debug("Device", "EmbededMDNS exitBrowse");
    }

    private synchronized void acquireMulticastLock() {
        if (context != null) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = manager.createMulticastLock("MDNS");
            // Reference counted, so each acquire needs a matching release, which
            // releaseMulticastLock performs once before dropping the lock.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * Starts a browse only when none is open here and the shared flag is clear; otherwise it just
     * reports the current list. The starter thread sets the flag, not this method.
     */
    public void search() {
        if (browser == null && !AppManager.enabled) {
            new Thread(new BrowseStarter(DeviceBrowser.this)).start();
        } else {
            if (callback == null) {
                SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.UPDATE_DEVICE");
            } else {
                callback.onAppsLoaded(AppManager.getInstance().getQueue());
            }
        }
    }

    /**
     * Exceptions from teardown are logged, not thrown, so callers such as ControlReceiver and
     * finalize carry on.
     */
    public void stopSearch() {
        try {
            exitBrowse();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the embedded listener's onStart. Clearing the shared queue first leaves only
     * devices found by this browse; the ServiceBrowser constructor starts browsing at once.
     */
    protected void doBrowse() {

        if (AppManager.getInstance().getQueue() != null) {
            AppManager.getInstance().getQueue().clear();
            Logger.info("Device", "doBrowse mLastcastdevice.clear");
        }
        browser = new ServiceBrowser("_leboremote._tcp", true);
    }

    /**
     * Also stops the search during garbage collection, if this instance is still browsing.
     */
    @Override
    protected void finalize() throws Throwable {
        // browser is non-null only while a browse is open, so an instance whose search already
        // ended is not torn down again.
        if (browser != null) {
            this.stopSearch();
        }

    }
}
