package com.elnobex.app;

import static com.elnobex.app.AppHarness.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    @Test
    public void initialLinkAnswersOnce() {
        MainActivity activity = AppHarness.launch("https://example.org/p/1").get();
        assertEquals("https://example.org/p/1", call(activity, "initialLink", null).value);
        assertNull(call(activity, "initialLink", null).value);
        assertTrue(call(activity, "noSuchMethod", null).notImplemented);
    }

    @Test
    public void tokenRoundTrip() {
        MainActivity activity = AppHarness.launch(null).get();
        assertTrue(call(activity, "saveToken", Map.of("token", "secret")).done);
        assertEquals("secret", call(activity, "loadToken", null).value);
    }
}
