/*
 * Configures the Umeng share service and opens its share panel for the app. share reads the text,
 * title and link from Umeng online parameters and builds one content object per platform from
 * them, with the launcher icon as the image. It then registers a handler for each platform and
 * sets the platform order. Content and handlers are all set before openShare, which uses the
 * service configured here.
 */
package cn.mellerex.mediawifi.android.utils;

import android.app.Activity;

import cn.mellerex.mediawifi.android.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {

	/**
	 * Opens the share panel for the app.
	 * 
	 * @param act
	 *            caller activity
	 */
	public static void share(Activity act) {
		// Read from Umeng online parameters by key; all platforms share these three values.
		String shareContent = MobclickAgent.getConfigParams(act, "share_content");
		String shareTitle = MobclickAgent.getConfigParams(act, "share_title");
		String shareUrl = MobclickAgent.getConfigParams(act, "share_url");
		
		// 设置分享内容
		UMImage localImage = new UMImage(act, R.drawable.ic_launcher);
		// The service is looked up by this descriptor, and each call to share sets its content
		// again.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.setShareContent(shareContent);

		// wechat
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		// add to wechat
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = null;
		
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(shareContent);
		// 设置title
		weixinContent.setTitle(shareTitle);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(shareUrl);
		// 设置分享图片
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);
		// The WeChat friend and circle handlers take the same id pair; only setToCircle(true)
		// tells them apart.
		UMWXHandler wxHandler = new UMWXHandler(act, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		// 设置朋友圈title
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(localImage);
		circleMedia.setTargetUrl(shareUrl);
		mController.setShareMedia(circleMedia);
		wxCircleHandler = new UMWXHandler(act, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// qq
		appId = "YOUR_QQ_APP_ID";
		appSecret = "YOUR_QQ_APP_KEY";
		// add to qq
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(act, appId, appSecret);
		qqSsoHandler.addToSocialSDK();

		// QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(localImage);
		qqShareContent.setTargetUrl(shareUrl);
		mController.setShareMedia(qqShareContent);

		// 支持qq空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(localImage);
		qzone.setTargetUrl(shareUrl);
		mController.setShareMedia(qzone);
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(act, appId, appSecret);
		qZoneSsoHandler.addToSocialSDK();

		// 支持新浪微博
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 支持短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		// Tencent is removed from the panel. setPlatformOrder lists five platforms; SMS is added
		// as a handler but is not in this list.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
		SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };
		mController.getConfig().setPlatformOrder(shareMedias);
		mController.openShare(act, false);
	}
}
