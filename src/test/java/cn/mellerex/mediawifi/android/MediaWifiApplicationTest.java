/*
 * Checks that Robolectric creates the application from the manifest and that it loads its
 * settings: it must be the same object getInstance returns, carry the expected channel and
 * environment, have a serviceUrl on the local host and have created its location client.
 */
package cn.mellerex.mediawifi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaWifiApplicationTest {

    @Test
    public void startsFromTheManifestAndLoadsItsSettings() {
        MediaWifiApplication application = (MediaWifiApplication) RuntimeEnvironment.getApplication();
        // Compared with == rather than equals, so the singleton has to be the very object
        // Robolectric created.
        assertTrue(application == MediaWifiApplication.getInstance());
        assertEquals("mellerex", application.getChannel());
        assertEquals(1, application.getEnvironment());
        assertTrue(String.valueOf(application.getConfigMap().get("serviceUrl")).startsWith("http://127.0.0.1:"));
        assertNotNull(application.locationClient);
    }
}
