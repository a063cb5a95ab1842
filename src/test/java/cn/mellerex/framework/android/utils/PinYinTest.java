/*
 * Checks that PinYin turns Chinese text into the set of every combination of character readings
 * and of reading initials, and that a long, highly polyphonic sentence still finishes within the
 * time limit.
 */
package cn.mellerex.framework.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PinYinTest {

    @Test
    public void aShortPhraseGetsEveryReadingAndItsInitials() {
        // 长 gives Zhang or Chang and 行 gives Xing, Hang or Heng, so 2 × 3 = 6 readings; as
        // initials, Hang and Heng both become H, leaving 4.
        assertEquals(new HashSet<String>(Arrays.asList("ZhangXing", "ZhangHang", "ZhangHeng", "ChangXing", "ChangHang", "ChangHeng")),
                PinYin.getPinyinSet("长行"));
        assertEquals(new HashSet<String>(Arrays.asList("ZX", "ZH", "CX", "CH")), PinYin.getPinyinFirstWordSet("长行"));
    }

    @Test(timeout = 20000)
    public void aSentenceWithManyPolyphonicCharactersStillGetsItsPinyin() {
        String sentence = "和长行重还会说大为了和长行重还会说大为了和长行重还会说大为了";
        Set<String> pinyin = PinYin.getPinyinSet(sentence);
        StringBuilder firstReadings = new StringBuilder();
        // The sentence repeats one ten-character phrase three times, so the first readings
        // repeated three times must appear among the results.
        for (int i = 0; i < 3; i++) {
            firstReadings.append("HeZhangXingZhongHaiHuiShuoDaWeiLe");
        }
        assertTrue(pinyin.contains(firstReadings.toString()));
        assertTrue(PinYin.getAllPinYinFirstWord(sentence).contains("HZXZHHSDWL"));
    }
}
