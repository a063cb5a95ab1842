/*
 * Stand-in for the Umeng update service (not rebuilt): an answer of the update check.
 */
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;

    public UpdateResponse(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
