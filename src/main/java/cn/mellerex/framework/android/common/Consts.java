/*
 * Shared constants: string keys for title, buttons, bottom bar and request details, plus three
 * integer codes for the loading, success and failure stages.
 */
package cn.mellerex.framework.android.common;

public class Consts {

    public static final String TITLE = "title";//标题

    public static final String IS_SHOW_BOTTOM_BAR = "isShowBottomBar";//是否显示底部
    public static final String IS_FIX_TITLE = "isFixTitle";
    public static final String RIGHT_TOP_MESSAGE = "rightTopMessage";//右上角图标文字
    /**
     * Unlike the other keys, this value starts with an uppercase letter, so lookups must use the
     * constant rather than retyping the text.
     */
    public static final String MESSAGE_GRAVITY = "MessageGravity";//右上角图标文字对齐方式
    public static final String BUTTON1 = "button1";//按钮1
    public static final String BUTTON1_BG_RES = "button1BgRes";//按钮1背景资源
    public static final String BUTTON2 = "button2";//按钮2
    public static final String BUTTON2_BG_RES = "button2BgRes";//按钮2背景资源
    public static final String BUTTON3 = "button3";//按钮3
    public static final String BUTTON3_BG_RES = "button3BgRes";//按钮3背景资源

    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String COUNT = "count";
    public static final String CURRENT = "current";
    public static final String EXCEPTION = "exception";
    public static final String MESSAGE = "message";
    public static final String TIPS = "tips";

    /**
     * These codes run consecutively from 1004 to 1006, so they never overlap the
     * MellerexDataProvider result codes (1, 2 and -1 to -5).
     */
    public static final int HTTP_LOADING = 1004;//加载中
    public static final int HTTP_SUCCESS = 1005;//加载成功
    public static final int HTTP_FAILURE = 1006;//加载失败

}
