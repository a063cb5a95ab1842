/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt): what is shared to one platform.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
