/*
 * Phone helpers that read the line number, subscriber ID and device ID from TelephonyManager and
 * classify a Chinese mobile number by carrier using prefix patterns. They also start call, SMS and
 * email activities. The call, SMS and email helpers each log a MobclickAgent event carrying the
 * caller's page label before firing their intent. getMobileSpName maps the numeric code from
 * getMobileSP to a display name.
 */
package cn.mellerex.framework.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.mellerex.framework.android.R;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    private static final String TAG = "PhoneUtils";

    public static String getMobileNum(final Activity mActivity) {
        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    public static String getImsi(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    public static String getEsn(final Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 根据手机号判断运营商
     *
     * @param mobileNumber
     * @return 0:未知 1:中国电信 2：中国移动 3：中国联通 4：中国电信转售 5：中国移动转售 6：中国联通转售
     */
    public static int getMobileSP(String mobileNumber) {
        // Input that Utils.isEmpty reports as empty skips every pattern and yields 0.
        if (!Utils.isEmpty(mobileNumber)) {
            // Dashes are stripped first, so "133-1234-5678" becomes 13312345678, matches the first
            // pattern and returns 1.
            String s = mobileNumber.replaceAll("-", "");
            // Patterns are tried in order and the first match wins. Because of ^ and $, each one
            // requires the whole string to be exactly 11 digits with nothing else.
            Pattern p = Pattern
                    .compile("^((133)|(153)|(177)|(18[0,1,9]))\\d{8}$"); // 中国电信
            Matcher m = p.matcher(s);
            if (m.find()) {
                return 1;
            }
            p = Pattern
                    .compile("^((13[4-9])|(147)|(15[0-2,7-9])|(178)|(18[2-4,7,8]))\\d{8}$"); // 中国移动
            m = p.matcher(s);
            if (m.find()) {
                return 2;
            }
            p = Pattern
                    .compile("^((13[0-2])|(145)|(15[5,6])|(176)|(18[5,6]))\\d{8}$"); // 中国联通
            m = p.matcher(s);
            if (m.find()) {
                return 3;
            }
            //增加虚拟的
            p = Pattern
                    .compile("^(1700)\\d{7}$"); // 中国电信转售
            m = p.matcher(s);
            if (m.find()) {
                return 4;
            }
            p = Pattern
                    .compile("^(1705)\\d{7}$"); // 中国移动转售
            m = p.matcher(s);
            if (m.find()) {
                return 5;
            }
            p = Pattern
                    .compile("^(1709)\\d{7}$"); // 中国联通转售
            m = p.matcher(s);
            if (m.find()) {
                return 6;
            }

        }
        return 0;
    }

    /**
     * 根据手机号判断运营商
     *
     * @param mobile
     * @return
     */
    public static String getMobileSpName(String mobile) {
        int spCode = getMobileSP(mobile);
        String s;
        // Codes outside 0 to 6 also fall to the default and yield the unknown name.
        switch (spCode) {
            case 0:
                s = "未知";
                break;
            case 1:
                s = "中国电信";
                break;
            case 2:
                s = "中国移动";
                break;
            case 3:
                s = "中国联通";
                break;
            case 4:
                s = "中国电信转售";
                break;
            case 5:
                s = "中国移动转售";
                break;
            case 6:
                s = "中国联通转售";
                break;
            default:
                s = "未知";
                break;
        }
        return s;
    }

    public static void makeCall(Context context, String number, String fromWhere) {
        try {
            Log.d(TAG, "makeCall:" + number);
            // # is percent-encoded as %23 before the tel: URI is built, so the digits after it are
            // not parsed as a URI fragment.
            String s = number.replaceAll("#", "%23");
            MobclickAgent.onEvent(context, "call_from_us", fromWhere);
            Uri uri = Uri.parse("tel:" + s);
            // ACTION_CALL dials without user confirmation. Any exception while starting it, such
            // as a SecurityException for a missing call permission, is caught and shown as a long
            // toast.
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.call_permission_denial, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param context  上下文
     * @param content  发送短信的内容
     * @param to       接收手机号
     * @param fromPage 从哪一页面发送，友盟统计用
     */
    public static void sendSMS(Context context, String content, String to, String fromPage) {

        //事件上传友盟
        MobclickAgent.onEvent(context, "send_sms_from_us", fromPage);

        // The recipient goes through Utils.returnNotNull before joining the smsto: URI. The body
        // is attached as the sms_body extra only when content is not empty.
        Uri myUri = Uri.parse("smsto:" + Utils.returnNotNull(to));
        Intent myIntent = new Intent(Intent.ACTION_SENDTO, myUri);
        if (!Utils.isEmpty(content)) {
            myIntent.putExtra("sms_body", content);
        }
        // Unlike makeCall and sendEmail, there is no try/catch here, so a failure to start the
        // activity reaches the caller.
        context.startActivity(myIntent);
    }

    /**
     * @param context  上下文
     * @param fromPage 从哪一页面批量发送，友盟统计用
     * @param phoneStr 发送的多个手机号码
     * @param content  发送短信的内容
     */
    public static void batchSMS(Context context, String fromPage, String phoneStr, String... content) {
        //事件上传友盟
        MobclickAgent.onEvent(context, "batch_send_sms", fromPage, Utils.isEmpty(phoneStr) ? 1 : phoneStr.split(Utils.getSmsSeparator()).length);

        // The event above counts recipients by splitting phoneStr on Utils.getSmsSeparator(),
        // reporting 1 when phoneStr is empty. The whole string, separators included, then becomes
        // the smsto: address.
        Uri myUri = Uri.parse("smsto:" + Utils.returnNotNull(phoneStr));
        Intent myIntent = new Intent(Intent.ACTION_SENDTO, myUri);
        // Only the first content string becomes the body; further arguments are ignored, and
        // passing none leaves the body unset.
        if (content != null && content.length > 0)
            myIntent.putExtra("sms_body", content[0]);
        context.startActivity(myIntent);
    }

    /**
     * @param context   上下文
     * @param to        接收邮件的邮箱地址
     * @param emailPage 从哪一页面发送邮件，友盟统计用
     */
    public static void sendEmail(final Context context, String to, String emailPage) {

        try {
            //事件上传友盟
            MobclickAgent.onEvent(context, "send_email_from_us", emailPage);
            Uri myUri = Uri.parse("mailto:" + to);
            Intent myIntent = new Intent(Intent.ACTION_SENDTO, myUri);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a
            // service.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } catch (Exception e) {
            // Any failure, such as ActivityNotFoundException when no app handles mailto:, produces
            // this toast instead of an exception.
            Toast.makeText(context, "您的手机还没有安装任何邮件客户端哦，请先安装。", Toast.LENGTH_LONG).show();
        }
    }
}
