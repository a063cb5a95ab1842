/*
 * Stand-in for the Umeng update service (not rebuilt): the listener of the update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
