package com.zalnolio.framework.observer;

/**
 * The relay channel the desktop, voip and camera managers share: it sends their messages to
 * another user through the signal server and hands what arrives to each observer.
 */
public interface ObserverDispatcher {

    interface ObserverListener {
        /** Returns true when the observer handled a relayed message of this type. */
        boolean onProtocolReceived(int type, byte[] data);

        /** Returns true when the observer asked for this user (findId); onLine tells the answer. */
        boolean shouldConsume(String findId, String userId, boolean onLine);
    }

    void addObserver(ObserverListener listener);

    void removeObserver(ObserverListener listener);

    /** Asks the signal server whether userId is online; the answer reaches shouldConsume. */
    void notifyEvent(String findId, String userId);

    void sendMessage(int type, byte[] data, String fromId, String toId, boolean reliable);
}
