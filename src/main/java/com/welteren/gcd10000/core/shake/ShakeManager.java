package com.welteren.gcd10000.core.shake;

import android.os.Handler;

/**
 * Runs one LAN search (ShakeThread) at a time. Replies reach the handler as message 18, the end
 * as message 17.
 */
public class ShakeManager {

    private static ShakeManager instance;

    private ShakeThread shakeThread;
    private Handler handler;
    private long searchTime = 10000;

    public static synchronized ShakeManager getInstance() {
        if (instance == null) {
            instance = new ShakeManager();
        }
        return instance;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
        if (shakeThread != null) {
            shakeThread.setHandler(handler);
        }
    }

    /** How long requests are sent, in ms: one a second. */
    public synchronized void setSearchTime(long millis) {
        searchTime = millis;
        if (shakeThread != null) {
            shakeThread.setBroadcastDuration(millis);
        }
    }

    /** Starts a search, unless one is running. */
    public synchronized void shaking() {
        if (shakeThread != null) {
            return;
        }
        shakeThread = new ShakeThread(handler);
        shakeThread.setBroadcastDuration(searchTime);
        shakeThread.start();
    }

    /** Asks the running search to stop; its thread ends by itself. */
    public synchronized void stopShaking() {
        if (shakeThread != null) {
            shakeThread.stopRunning();
            shakeThread = null;
        }
    }

    public synchronized boolean isShaking() {
        return shakeThread != null;
    }
}
