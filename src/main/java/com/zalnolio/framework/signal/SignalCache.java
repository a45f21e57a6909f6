/*
 * Holds sent or received signal and relay payloads behind soft references, so the garbage
 * collector may reclaim them under memory pressure and get() on any entry can return null. Relay
 * entries are grouped per relay type in a map that is locked on every access, while signal entries
 * sit in one synchronized list that is handed out as is. clearAll empties only the relay side.
 */
package com.zalnolio.framework.signal;

import com.zalnolio.framework.signal.channel.RelayData;
import com.zalnolio.framework.signal.channel.SignalData;
import com.zalnolio.framework.utils.LogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SignalCache {
    /**
     * Returned directly by getSignalCaches, so callers see later additions and must lock on the
     * list while iterating it.
     */
    private List<SoftReference<SignalData>> signalCaches = Collections
            .synchronizedList(new LinkedList<SoftReference<SignalData>>());
    /**
     * Keyed by RelayData.type, and each list keeps insertion order for that type; this is a plain
     * HashMap, so every access below locks on it.
     */
    private HashMap<Short, List<SoftReference<RelayData>>> relayCaches = new HashMap<Short, List<SoftReference<RelayData>>>();

    private void log(String msg) {
        LogUtil.D("signal_cache", msg);
    }

    public void cacheRelayData(RelayData relayData) {

        synchronized (relayCaches) {
            if (relayCaches.containsKey(relayData.type)) {
                relayCaches.get(relayData.type).add(new SoftReference<RelayData>(relayData));
            } else {
                List<SoftReference<RelayData>> relayDataCache = Collections
                        .synchronizedList(new LinkedList<SoftReference<RelayData>>());
                relayDataCache.add(new SoftReference<RelayData>(relayData));
                relayCaches.put(relayData.type, relayDataCache);
            }
            log("relayDataCache == " + relayCaches);
        }
    }

    public void cacheSignalData(SignalData signalData) {
        signalCaches.add(new SoftReference<SignalData>(signalData));
    }

    public List<SoftReference<RelayData>> getRelayCaches() {
        // Builds a fresh snapshot under the map lock, so callers can iterate it without locking;
        // types come in HashMap order, and entries within a type in insertion order.
        List<SoftReference<RelayData>> caches = new ArrayList<>();
        synchronized (relayCaches) {
            for (Map.Entry<Short, List<SoftReference<RelayData>>> entry : relayCaches.entrySet()) {
                List<SoftReference<RelayData>> cachelist = entry.getValue();
                if (cachelist != null) {
                    caches.addAll(cachelist);
                }
            }
        }
        log("get Relay caches == " + caches);
        return caches;
    }

    public List<SoftReference<SignalData>> getSignalCaches() {
        return this.signalCaches;
    }

    public void clearAll() {
        LogUtil.D("signal_cache", "clearAll == ");
        synchronized (relayCaches) {
            for (Map.Entry<Short, List<SoftReference<RelayData>>> entry : relayCaches.entrySet()) {
                List<SoftReference<RelayData>> cachelist = entry.getValue();
                if (cachelist != null) {
                    cachelist.clear();
                }
            }

            relayCaches.clear();
        }
    }
}
