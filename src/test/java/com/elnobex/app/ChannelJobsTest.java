/*
 * Exercises MainActivity's method channel under Robolectric. Each test launches the activity from
 * a link and drives it through AppHarness.call, which yields an Answer carrying a value, an error
 * code and message, or a not-implemented flag. The tests cover the one-shot initial link and links
 * that arrive later, error messages chosen by setLanguage, preference and token storage, and the
 * intents started for browsing and sharing. Calls within a test build on each other, because the
 * activity keeps the link, the language and stored values between calls.
 */
package com.elnobex.app;

import static com.elnobex.app.AppHarness.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * English text of the device error. languageChoosesTheMessages expects it before any
     * setLanguage call, so English is the starting language.
     */
    private static final String DEVICE_EN = "The device could not complete this action. Try again.";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Launching with a link makes it the initial link that the first initialLink call returns.
        controller = AppHarness.launch("https://example.org/p/1");
        activity = controller.get();
    }

    @Test
    public void initialLinkAnswersOnceAndUnknownMethodsAreNotImplemented() {
        assertEquals("https://example.org/p/1", call(activity, "initialLink", null).value);
        // The first call consumes the link, so a second call answers null rather than repeating
        // it.
        assertNull(call(activity, "initialLink", null).value);
        // Method names the channel does not handle answer notImplemented, not an error code.
        assertTrue(call(activity, "noSuchMethod", null).notImplemented);
    }

    @Test
    public void newLinkStaysPendingUntilTheDartSideOpensIt() {
        // A one-element array lets the handler lambda read a reply that the test changes later. It
        // starts as "error".
        String[] reply = {"error"};
        Map<Object, Object> received = new HashMap<>();
        // No Dart handler is installed yet, so the new link is only held in pendingLink.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/p/2")));
        assertEquals("https://example.org/p/2", activity.pendingLink);

        // The handler records each method name with its argument, then fails or succeeds according
        // to reply[0].
        activity.webBridge.dartHandler = (call, result) -> {
            received.put(call.first, call.second);
            if (reply[0].equals("error")) {
                result.error("failed", null, null);
            } else {
                result.success(null);
            }
        };
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/p/3")));
        // The failed openLink leaves the link pending, so it is not lost.
        assertEquals("https://example.org/p/3", activity.pendingLink);
        reply[0] = "success";
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/p/4")));
        // Once the handler succeeds, openLink carries the newest link.
        assertEquals("https://example.org/p/4", received.get("openLink"));
        // After that delivery, initialLink has nothing left to answer, even though this test never
        // read the launch link.
        assertNull(call(activity, "initialLink", null).value);
    }

    @Test
    public void languageChoosesTheMessages() {
        // A plain http link makes browse fail with the device error, whose message shows the
        // current language.
        assertEquals(DEVICE_EN, call(activity, "browse", Map.of("url", "http://example.org")).message);
        // An unsupported language such as "it" is itself refused with the device code.
        assertEquals("device", call(activity, "setLanguage", Map.of("language", "it")).code);

        // Each accepted language swaps the message text of the same browse error.
        call(activity, "setLanguage", Map.of("language", "es"));
        assertEquals("El dispositivo no pudo completar esta acción. Inténtalo de nuevo.",
                call(activity, "browse", Map.of("url", "http://example.org")).message);
        call(activity, "setLanguage", Map.of("language", "ja"));
        assertEquals("端末で操作を完了できませんでした。再試行してください。",
                call(activity, "browse", Map.of("url", "http://example.org")).message);
    }

    @Test
    public void preferencesAreSavedOnTheWorkerAndLoaded() {
        // Nothing is stored yet, so the load answers null.
        assertNull(call(activity, "loadPreferences", null).value);
        AppHarness.Answer saved = call(activity, "savePreferences", Map.of("value", "{\"a\":1}"));
        // For a save that returns no value, being done with no code is what success looks like.
        assertTrue(saved.done);
        assertNull(saved.code);
        assertEquals("{\"a\":1}", call(activity, "loadPreferences", null).value);
        // A save without the value argument is refused with device.
        assertEquals("device", call(activity, "savePreferences", Collections.emptyMap()).code);
    }

    @Test
    public void failedPreferenceCommitAnswersStorage() {
        AppHarness.Answer answer = new AppHarness.Answer();
        // Built with false, the commit task answers the storage code and its English message into
        // the given Answer.
        new unnamed.PreferenceCommitTask(false, answer, activity).run();
        assertEquals("storage", answer.code);
        assertEquals("Unable to save data. Check available storage.", answer.message);
    }

    @Test
    public void tokenIsStoredEncryptedAndRemovedWithNull() {
        assertNull(call(activity, "loadToken", null).value);
        call(activity, "saveToken", Map.of("token", "secret"));
        // Reads the raw stored value under the session key to check that it differs from the plain
        // token.
        String stored = activity.getPreferences().getString("session", null);
        assertNotEquals("secret", stored);
        assertEquals("secret", call(activity, "loadToken", null).value);

        // Map.of rejects null values, so a HashMap carries the explicit null token.
        Map<String, Object> none = new HashMap<>();
        none.put("token", null);
        // Saving null succeeds and removes the session entry altogether instead of storing an
        // empty value.
        assertNull(call(activity, "saveToken", none).code);
        assertFalse(activity.getPreferences().contains("session"));
        assertNull(call(activity, "loadToken", null).value);
    }

    @Test
    public void browseOpensOnlySecureLinksInACustomTab() {
        // An https link with a host succeeds and starts a VIEW intent carrying custom tab extras.
        assertNull(call(activity, "browse", Map.of("url", "https://example.org/help")).code);
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/help", tab.getDataString());
        // Extras are read by their raw key strings. Share state and toolbar colour must match what
        // the activity sets.
        assertEquals(1, tab.getIntExtra("androidx.browser.customtabs.extra.SHARE_STATE", -1));
        assertEquals(0xFF111617, tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));

        // A link with user info, or with no host, is refused. Neither starts an activity, which
        // the null at the end checks.
        assertEquals("device", call(activity, "browse", Map.of("url", "https://user@example.org/")).code);
        assertEquals("device", call(activity, "browse", Map.of("url", "https:///path")).code);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareStartsAChooserForTheLink() {
        assertNull(call(activity, "share", Map.of("url", "https://example.org/p/1", "title", "Mine")).code);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Mine", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text puts the title on its own line before the url.
        assertEquals("Mine\nhttps://example.org/p/1", send.getStringExtra(Intent.EXTRA_TEXT));

        // An http url is refused for sharing, as it is for browse.
        assertEquals("device", call(activity, "share", Map.of("url", "http://example.org")).code);
    }
}
