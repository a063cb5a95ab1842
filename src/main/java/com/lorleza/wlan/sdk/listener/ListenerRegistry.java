package com.lorleza.wlan.sdk.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one listener per listener class. The notify and dispatch
 * methods only walk the registered listeners without calling them.
 */
public class ListenerRegistry {

    /**
     * Raw list of SdkListener entries. addListener keeps at most one entry per runtime class name,
     * so the size equals the number of distinct listener classes registered.
     */
    private List listeners = new ArrayList();

    private void dispatchFirst() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    private void dispatchSecond() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    private void dispatchThird() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    private void dispatchFourth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    private void dispatchFifth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    private void dispatchSixth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    private void dispatchSeventh() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    private void dispatchEighth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    private void dispatchNinth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed registry.
     */
    private static volatile ListenerRegistry sInstance;

    private ListenerRegistry() {
    }

    /**
     * Creates the registry lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static ListenerRegistry getInstance() {
        if (sInstance == null) {
            synchronized (ListenerRegistry.class) {
                if (sInstance == null) {
                    sInstance = new ListenerRegistry();
                }
            }
        }

        return sInstance;
    }

    // Replaces any listener of the same class before adding the new one.
    private void addListener(SdkListener listener) {
        // Matching uses the fully qualified class name, not identity or equals, so a new instance
        // of an already registered class displaces the old one. Example: adding a1 and then a2,
        // both of class A, leaves only a2.
        for (int i = 0; i < this.listeners.size(); i++) {
            SdkListener l = (SdkListener) this.listeners.get(i);
            if (l.getClass().getName().equals(listener.getClass().getName())) {
                // At most one entry per class can exist, so the scan stops at the first match.
                this.listeners.remove(l);
                break;
            }
        }
        // This runs whether or not a match was removed, so a replaced listener moves to the end of
        // the order. With an empty list, even a null listener is appended.
        this.listeners.add(listener);
    }

    /**
     * Any instance of the same class removes the registered entry, even if it is a different
     * object. An unregistered class leaves the list unchanged. A null listener throws once the
     * list holds at least one entry.
     */
    private void removeListener(SdkListener listener) {
        for (int i = 0; i < this.listeners.size(); i++) {
            SdkListener l = (SdkListener) this.listeners.get(i);
            if (l.getClass().getName().equals(listener.getClass().getName())) {
                this.listeners.remove(l);
                break;
            }
        }
    }

    /**
     * The size is read once before the loop. An empty registry makes this a no-op.
     */
    public final void notifyFirst() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySecond() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }

    }

    public final void notifyThird() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyFourth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyFifth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySixth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySeventh() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyEighth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyNinth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyTenth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyEleventh() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyTwelfth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyThirteenth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyFourteenth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyFifteenth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySixteenth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySeventeenth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyEighteenth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyNineteenth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyTwentieth() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyTwentyFirst() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyTwentySecond() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }
}
