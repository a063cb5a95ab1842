package com.lorleza.wlan.sdk.listener;

/**
 * An SDK event listener, registered in ListenerRegistry.
 */
public interface SdkListener {
}
