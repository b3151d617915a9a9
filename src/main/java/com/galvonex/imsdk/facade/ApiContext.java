/*
 * Base class for the three client variants and the factory for a single process-wide ImClient.
 * getInstance builds the instance on the first call and caches it. It builds MarsClient if
 * marsMode is set, else ServiceClient if serviceMode is set, else DefaultClient. Because the
 * instance is cached, the mode flags must be set before the first getInstance, or before a
 * getInstance that follows reset. Subclasses fill the module fields lazily and set config and
 * baseUrl; this class derives the idle and connected checks from config.
 */
package com.galvonex.imsdk.facade;

import android.content.Context;

import com.galvonex.imsdk.api.GroupService;
import com.galvonex.imsdk.api.MessageService;
import com.galvonex.imsdk.api.MessageSender;
import com.galvonex.imsdk.api.PushSubscriber;
import com.galvonex.imsdk.facade.impl.DefaultClient;
import com.galvonex.imsdk.facade.impl.MarsClient;
import com.galvonex.imsdk.facade.impl.ServiceClient;

public abstract class ApiContext implements ImClient {
    /**
     * Read only when no instance exists yet; if both flags are true, marsMode wins.
     */
    public static boolean serviceMode = false;
    public static boolean marsMode = false;
    /**
     * Set once IMServiceNative has been created in its process.
     */
    public static boolean ready = false;

    /**
     * Shared by every caller of getInstance until reset clears it.
     */
    protected static ImClient instance;
    /**
     * Set by subclasses to the scheme, the host and a trailing slash, taken from ClientConfig.
     */
    public String baseUrl;
    public Context context;
    public boolean debugMode;
    public GroupService chatModule;
    public MessageService syncModule;
    public MessageSender notifyModule;
    public PushSubscriber logModule;
    public ClientConfig config;
    /**
     * Which Mars send task MessageRouter picks for plain user messages; both off picks the default
     * task.
     */
    public boolean channelEnabled;
    public boolean longLinkEnabled;

    public static ImClient getInstance() {
        // Checked again inside each create method under a lock, so a thread that waited there does
        // not replace an instance another thread already made.
        if (instance == null) {
            if (marsMode) {
                createMars();
            } else if (serviceMode) {
                createService();
            } else {
                createDefault();
            }
        }
        return instance;
    }

    private static void createDefault() {
        synchronized (DefaultClient.class) {
            if (instance == null) {
                instance = new DefaultClient();
            }
        }
    }

    private static void createService() {
        synchronized (ServiceClient.class) {
            if (instance == null) {
                instance = new ServiceClient();
            }
        }
    }

    private static void createMars() {
        synchronized (MarsClient.class) {
            if (instance == null) {
                instance = new MarsClient();
            }
        }
    }

    /**
     * After this the next getInstance builds a new client from the current mode flags; the old
     * instance keeps its own state.
     */
    public static void reset() {
        synchronized (MarsClient.class) {
            instance = null;
        }
    }

    public boolean isIdle() {
        // Before any config is set, the client reports neither idle nor connected.
        return config == null ? false : config.isIdle();
    }

    public boolean isConnected() {
        return config == null ? false : config.isConnected();
    }

    public boolean isChannelEnabled() {
        return channelEnabled;
    }

    public boolean isLongLinkEnabled() {
        return longLinkEnabled;
    }

    @Override
    public void onNetworkChange() {

    }

    @Override
    public void setForeground(boolean ChatActivity) {

    }
}
