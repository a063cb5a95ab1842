/*
 * Turns Chinese text into space-joined pinyin search keys. getPinyinArr builds one row of
 * candidate readings per character. exchange optionally cuts each reading to its first letter,
 * then recursion merges the rows into whole strings. The set methods remove duplicates, and the
 * string methods join the set with spaces. Every public method logs any exception and returns an
 * empty string or empty set instead of throwing.
 */
package cn.mellerex.framework.android.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Builds searchable pinyin strings for Chinese text. Every reading of a polyphonic character is
 * expanded into all combinations, up to MAX_COMBINATIONS of them.
 */
public class PinYin {

    private static final String TAG = "PinYin";

    /**
     * Upper bound on merged strings. For example, with 20 strings so far and a next row of 60
     * readings, the product 1200 exceeds it, so only 20 strings are kept.
     */
    private static final int MAX_COMBINATIONS = 1000;

    public static String getAllPinyinStr(String src) {
        try {
            if (Utils.isEmpty(src)) {
                return "";
            } else {
                Set<String> pinyinSet = PinYin.getPinyinSet(src);
                // Joining follows HashSet iteration order, so the space-separated keys come out in
                // no fixed order.
                return Utils.collection2String(pinyinSet, " ");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return "";
        }
    }


    /**
     * 获取拼音首字母
     *
     * @param src
     * @return
     */
    public static String getAllPinYinFirstWord(String src) {
        try {
            if (Utils.isEmpty(src)) {
                return "";
            } else {
                Set<String> pinyinFirstWordSet = PinYin.getPinyinFirstWordSet(src);
                return Utils.collection2String(pinyinFirstWordSet, " ");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    /**
     * 获取所有拼音集合
     * 无重复
     *
     * @param src
     * @return
     */
    public static Set<String> getPinyinSet(String src) {
        try {
            if (Utils.isEmpty(src)) {
                return new HashSet<String>();
            } else {
                // Readings that differ only by tone become equal once tones are dropped, so
                // building a set removes the repeats.
                String[] pinyinArray = PinYin.exchange(getPinyinArr(src), false);
                return new HashSet<String>(Arrays.asList(pinyinArray));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return new HashSet<String>();
        }
    }

    /**
     * 所有拼音首字母集合
     * 无重复
     *
     * @param src
     * @return
     */
    public static Set<String> getPinyinFirstWordSet(String src) {
        try {
            if (Utils.isEmpty(src)) {
                return new HashSet<String>();
            } else {
                // With first letters only, readings such as Chang and Zhang become C and Z, and
                // readings sharing a first letter collapse into one set entry.
                String[] pinyinArray = PinYin.exchange(getPinyinArr(src), true);
                return new HashSet<String>(Arrays.asList(pinyinArray));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return new HashSet<String>();
        }
    }

    /**
     * 获取所有拼音，返回多维数组
     *
     * @param src
     * @return
     */
    private static String[][] getPinyinArr(String src) throws Exception {

        if (!Utils.isEmpty(src)) {

            char[] srcChar = src.toCharArray();
            HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
            hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            hanYuPinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            // One row per char; src.length() equals srcChar.length, so row i always matches
            // character i.
            String[][] ss = new String[src.length()][];
            for (int i = 0; i < srcChar.length; i++) {
                char c = srcChar[i];

                // Tests the single char against the CJK range U+4E00 to U+9FA5; anything outside
                // that range, including surrogate halves, is kept as a literal character.
                if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {
                    //是汉字
                    try {
                        // Readings come back lowercase, without tone and with ü written as v. The
                        // first letter of each is then uppercased, so zhong becomes Zhong and
                        // syllable starts stay visible in the joined key.
                        ss[i] = PinyinHelper.toHanyuPinyinStringArray(srcChar[i], hanYuPinOutputFormat);
                        for (int j = 0; j < ss[i].length; j++) {
                            ss[i][j] = String.valueOf(ss[i][j].charAt(0)).toUpperCase().concat(ss[i][j].substring(1));
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        // If pinyin4j throws or gives no readings, the row stays null. The later
                        // merge then throws, and the public caller logs the exception and returns
                        // an empty result.
                        Log.e(TAG, e.getMessage(), e);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                } else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                    //是字母
                    ss[i] = new String[]{String.valueOf(srcChar[i])};
                } else {
                    //非汉字和非字母
                    ss[i] = new String[]{String.valueOf(srcChar[i])};
                }
            }
            return ss;
        } else {
            return null;
        }
    }

    /**
     * 排列组合
     *
     * @param strJaggedArray 不规则数组
     * @param isFirstWord    是否全部取拼音首字母
     * @return
     */
    private static String[] exchange(String[][] strJaggedArray, boolean isFirstWord) throws Exception {

        // Overwrites each reading in place with its first letter, so Zhong becomes Z before
        // merging.
        if (isFirstWord) {
            for (int i = 0; i < strJaggedArray.length; i++) {
                for (int j = 0; j < strJaggedArray[i].length; j++) {
                    strJaggedArray[i][j] = String.valueOf(strJaggedArray[i][j].charAt(0));
                }
            }
        }

        String[][] temp = recursion(strJaggedArray);
        // After merging only one row remains, holding every combination. A single-character input
        // is already one row and is returned as is.
        return temp[0];
    }

    /**
     * Merges the first two rows into their cross product and recurses. For example,
     * {A,B},{c},{D,E} becomes {AcD,AcE,BcD,BcE}. The result length is the product of all row
     * lengths; where that would pass MAX_COMBINATIONS, a row adds only its first reading. A
     * single-row input is returned unchanged.
     */
    private static String[][] recursion(String[][] strJaggedArray) throws Exception {

        // 递归缩减不规则数组的行数
        int len = strJaggedArray.length;
        if (len >= 2) {
            // 第一项
            int len1 = strJaggedArray[0].length;
            // 第二项
            int len2 = len1 * strJaggedArray[1].length > MAX_COMBINATIONS ? 1 : strJaggedArray[1].length;
            // 前两项组合后的长度
            int newlen = len1 * len2;
            String[] temp = new String[newlen];
            int index = 0;
            for (int i = 0; i < len1; i++) {
                for (int j = 0; j < len2; j++) {
                    // Strings are built row-major at index i*len2+j; for example, {A,B} with {c}
                    // yields {Ac, Bc}.
                    temp[index] = strJaggedArray[0][i] + strJaggedArray[1][j];
                    index++;
                }
            }
            // Row 0 of the new array takes the merged strings and rows 2 onward shift down by one.
            // Each call removes one row, so n rows need n-1 calls.
            String[][] newArray = new String[len - 1][];
            for (int i = 2; i < len; i++) {
                newArray[i - 1] = strJaggedArray[i];
            }
            newArray[0] = temp;
            strJaggedArray = recursion(newArray); // 递归
        }
        return strJaggedArray;
    }
}
