/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt). Sign-in answers with the identity set for the platform in the stand-ins' settings
 * (StandInSettings: sso.<platform>.uid, .name, .image; platforms weixin, qq, sina) and is cancelled
 * when none is set; the answers come on the main thread. The share panel is Android's share
 * chooser with the share text and link.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

import standin.StandInSettings;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String shareContent;
    private BaseShareContent shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(BaseShareContent media) {
        shareMedia = media;
    }

    /**
     * The platforms and order kept in config and the forceStaticShare flag are ignored, whereas
     * Umeng's panel lists the configured platforms.
     */
    public void openShare(Activity activity, boolean forceStaticShare) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String link = shareMedia == null ? null : shareMedia.getTargetUrl();
        send.putExtra(Intent.EXTRA_TEXT, shareContent + (link == null ? "" : " " + link));
        String title = shareMedia == null ? null : shareMedia.getTitle();
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        activity.startActivity(Intent.createChooser(send, title));
    }

    private static String setting(Context context, SHARE_MEDIA platform, String field) {
        return StandInSettings.get(context, "sso." + platform.name().toLowerCase() + "." + field);
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final String uid = setting(context, platform, "uid");
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.onCancel(platform);
                    return;
                }
                Bundle value = new Bundle();
                value.putString("uid", uid);
                value.putString("access_token", "token-" + uid);
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        final String uid = setting(context, platform, "uid");
        final Map<String, Object> info = new HashMap<>();
        if (uid != null) {
            String name = setting(context, platform, "name");
            String image = setting(context, platform, "image");
            info.put("uid", uid);
            info.put("openid", uid);
            info.put("access_token", "token-" + uid);
            info.put("screen_name", name);
            info.put("nickname", name);
            info.put("profile_image_url", image);
            info.put("headimgurl", image);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(uid == null ? 404 : 200, uid == null ? null : info);
            }
        });
    }
}
