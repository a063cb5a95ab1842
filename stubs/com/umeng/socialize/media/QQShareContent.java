/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt): what is shared to one platform.
 */
package com.umeng.socialize.media;


public class QQShareContent extends BaseShareContent {
}
