// Stand-in for Apple's Java DNS-SD API (com.apple.dnssd) with its embedded responder: the native
// mDNS responder is not part of this build; the embedded responder's start and stop, reported to its listeners.
package com.apple.dnssd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DNSSDEmbedded {
    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }

    public static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void init(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        for (Listener l : listeners) {
            l.onStart();
        }
    }

    public static void exit() {
        for (Listener l : listeners) {
            l.onEnd();
        }
    }
}
