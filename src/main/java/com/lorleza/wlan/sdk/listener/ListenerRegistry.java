/*
 * Keeps one shared list of SdkListener objects behind a lazily created singleton. The private
 * addListener and removeListener change the list, and both match entries by runtime class name
 * rather than by identity or equals. The public flush and notify methods and the private numbered
 * dispatch methods share one body: each reads the list size once, then fetches every index from 0
 * upward. None of them takes an argument or returns a value, so the list contents are the only
 * input they read.
 */
package com.lorleza.wlan.sdk.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one listener per listener class. The notify and dispatch
 * methods only walk the registered listeners without calling them.
 */
public class ListenerRegistry {

    /**
     * Raw list whose elements are cast back to SdkListener when addListener and removeListener
     * read them. New entries always go to the end, so the order follows registration order after
     * any replacement.
     */
    private List listeners = new ArrayList();

    /**
     * The size is read once before the loop, and with an empty list the loop body never runs.
     * Every numbered dispatch method below repeats this exact body.
     */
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
     * Being volatile lets a thread that sees a non-null value in the unlocked first check also see
     * the fully built registry.
     */
    private static volatile ListenerRegistry sInstance;

    /**
     * Private, so getInstance is the only way to obtain a registry.
     */
    private ListenerRegistry() {
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists. The
     * inner check, made under the class lock, stops two threads that both saw null from each
     * creating a registry.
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
        // Matching uses getClass().getName(), so any two instances of one class count as the same
        // entry. Example: with [A1, B1], adding A2 removes A1 and then appends A2, giving [B1,
        // A2]. With an empty list the loop never runs, so even a null listener is appended. With a
        // non-empty list, a null listener throws NullPointerException at getClass().
        for (int i = 0; i < this.listeners.size(); i++) {
            SdkListener l = (SdkListener) this.listeners.get(i);
            if (l.getClass().getName().equals(listener.getClass().getName())) {
                this.listeners.remove(l);
                // Only this method adds entries, and it removes a same-class entry first, so the
                // list never holds two entries of one class. Stopping at the first match therefore
                // leaves nothing behind.
                break;
            }
        }
        this.listeners.add(listener);
    }

    private void removeListener(SdkListener listener) {
        // Removes whichever registered entry has a matching class name, which need not be the
        // object passed in. If no entry matches, the list is left unchanged.
        for (int i = 0; i < this.listeners.size(); i++) {
            SdkListener l = (SdkListener) this.listeners.get(i);
            if (l.getClass().getName().equals(listener.getClass().getName())) {
                this.listeners.remove(l);
                break;
            }
        }
    }

    /**
     * Has the same body as the notify methods: it fetches each index up to the size read on entry.
     */
    public final void flush() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    /**
     * This body is shared by every notify method from here through notifyBlocked: a size snapshot,
     * then get calls from index 0, with nothing describing the event passed in or out.
     */
    public final void notifyLoginSuccess() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }

    }

    public final void notifyLoginFailed() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyServiceStopped() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyCarrierApFound() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyCarrierApNotFound() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyScanCompleted() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyBestApSelected() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyWifiEnabled() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyWifiDisabled() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyHandshaking() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyAssociating() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySupplicantCompleted() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySupplicantDisconnected() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySupplicantScanning() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyConnecting() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyObtainingIp() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyConnected() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifySuspended() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyFailed() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyDisconnected() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }

    public final void notifyBlocked() {
        int count = this.listeners.size();

        for (int i = 0; i < count; i++) {
            this.listeners.get(i);
        }
    }
}
