/*
 * Checks what WifiLogger writes under the app data folder. Each call appends one CSV line with
 * five fields. Ad events go to logs/ad/ad.csv and behaviour events to logs/ub/UserBehavior.csv,
 * and the short call forms leave their missing trailing fields empty.
 */
package cn.mellerex.mediawifi.android.log4j;

import static org.junit.Assert.assertEquals;

import cn.mellerex.mediawifi.android.MediaWifiApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiLoggerTest {

    /**
     * Resolves the path against MediaWifiApplication's data folder and reads the file as UTF-8.
     */
    private List<String> lines(String path) throws Exception {
        File file = new File(MediaWifiApplication.getAppDataFolderPath(), path);
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void adClickReachesTheAdLogAsOneCsvLine() throws Exception {
        WifiLogger.addAdLog("ad_click", "1166", "广告, 标题", "http://127.0.0.1/a.png", "http://127.0.0.1/");
        List<String> lines = lines("logs/ad/ad.csv");
        assertEquals(1, lines.size());
        // The title contains a comma, so it is written in double quotes. The other fields are
        // written bare.
        assertEquals("ad_click,1166,\"广告, 标题\",http://127.0.0.1/a.png,http://127.0.0.1/", lines.get(0));
    }

    @Test
    public void shortFormsLeaveTheMissingFieldsEmptyAndBehaviourGoesToItsOwnLog() throws Exception {
        WifiLogger.addAdLog("ad_show");
        WifiLogger.addUBLog("start_app", "main");
        // addAdLog with only the event name gives the name followed by four empty fields.
        assertEquals("ad_show,,,,", lines("logs/ad/ad.csv").get(0));
        assertEquals("start_app,main,,,", lines("logs/ub/UserBehavior.csv").get(0));
    }
}
