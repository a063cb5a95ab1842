/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt): a service's SSO handlers (by their request codes) and the platforms of its share panel.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
    private final Map<Integer, UMSsoHandler> handlers = new HashMap<>();
    private final List<SHARE_MEDIA> platforms = new ArrayList<>(Arrays.asList(SHARE_MEDIA.values()));

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }

    public void removePlatform(SHARE_MEDIA... removed) {
        platforms.removeAll(Arrays.asList(removed));
    }

    public void setPlatformOrder(SHARE_MEDIA... order) {
        List<SHARE_MEDIA> ordered = new ArrayList<>(Arrays.asList(order));
        for (SHARE_MEDIA platform : platforms) {
            if (!ordered.contains(platform)) {
                ordered.add(platform);
            }
        }
        platforms.clear();
        platforms.addAll(ordered);
    }
}
