/*
 * Builds a SpannableStringBuilder in which one keyword inside the source text is drawn in a given
 * colour.
 */
package cn.mellerex.framework.android.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class TextUtil {

	/**
	 * 把原始字符串中keyword字串高亮
	 * @param sourceStr 原始字符串
	 * @param keyword 关键字
	 * @param color 高亮颜色 
	 * @return
	 */
	public static SpannableStringBuilder highlight(String sourceStr,String keyword,int color){
		SpannableStringBuilder ssb = new SpannableStringBuilder(sourceStr);
		// Only the first occurrence is coloured. The end index is exclusive, so "abcab" with
		// keyword "ab" colours characters 0 and 1 only.
		if(sourceStr.contains(keyword)){
			int start = sourceStr.indexOf(keyword);
			int end = start + keyword.length();
			ssb.setSpan(new ForegroundColorSpan(color),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
}
