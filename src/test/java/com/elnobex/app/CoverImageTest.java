/*
 * Tests pickCover. The activity starts an image picker, the test feeds a JPEG back through
 * onActivityResult under a registered content URI, and the Answer holds the processed image bytes
 * or an error. Images are built in memory, some with an Exif orientation block, and the result is
 * decoded to check rotation, fitting to bounds, the minimum cover size and that only one picker
 * runs at a time. Native graphics mode makes Bitmap compress and decode work on real pixel data,
 * which these size checks rely on.
 */
package com.elnobex.app;

import static com.elnobex.app.AppHarness.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverImageTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = AppHarness.launch(null).get();
    }

    /**
     * Compresses a blank ARGB bitmap of the given size to JPEG at quality 90; only its dimensions
     * matter.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The JPEG with an Exif block of one Orientation entry spliced in after SOI. */
    private static byte[] withOrientation(byte[] jpeg, int orientation, boolean littleEndian) {
        // The same TIFF structure in two byte orders, chosen by littleEndian, so both readings of
        // the orientation are covered.
        byte[] tiff = littleEndian
                ? new byte[]{'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, (byte) orientation, 0, 0, 0, 0, 0, 0, 0}
                : new byte[]{'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
        // The APP1 length counts its own two length bytes, the six-byte Exif header and the TIFF
        // data, but not the marker.
        int length = 2 + 6 + tiff.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The SOI marker is copied first so the APP1 segment sits right after it; the rest of the
        // JPEG follows.
        out.write(jpeg, 0, 2);
        out.write(0xFF);
        out.write(0xE1);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.writeBytes(new byte[]{'E', 'x', 'i', 'f', 0, 0});
        out.writeBytes(tiff);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    /**
     * send leaves the answer open until the picker result is delivered under request code 4101,
     * which these tests pair with pickCover.
     */
    private AppHarness.Answer pick(String purpose, byte[] image) {
        AppHarness.Answer answer = AppHarness.send(activity, "pickCover", Map.of("purpose", purpose));
        // nanoTime gives each pick its own URI, so a second pick in one test never reuses the
        // first stream.
        Uri uri = Uri.parse("content://test.images/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        activity.onActivityResult(4101, Activity.RESULT_OK, new Intent().setData(uri));
        return AppHarness.await(answer);
    }

    /**
     * Decodes the answered bytes to {width, height} for comparison.
     */
    private static int[] size(Object bytes) {
        byte[] data = (byte[]) bytes;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void pickedImageIsTurnedByItsExifOrientation() {
        // With orientation 6, 2000×1000 comes back as 1000×2000: the pixels are turned, so width
        // and height swap.
        AppHarness.Answer answer = pick("cover", withOrientation(jpeg(2000, 1000), 6, false));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.provider.action.PICK_IMAGES", picker.getAction());
        assertEquals("image/*", picker.getType());
        assertArrayEquals(new int[]{1000, 2000}, size(answer.value));

        // The little-endian block gives the same turn: 400×320 becomes 320×400, and its short side
        // still meets the 320 minimum.
        assertArrayEquals(new int[]{320, 400}, size(pick("cover", withOrientation(jpeg(400, 320), 6, true)).value));
    }

    @Test
    public void largeImageIsFittedWithinTheBounds() {
        // 2400×1200 comes back as 1080×540: the width is brought down to 1080 and the 2:1 ratio is
        // kept.
        assertArrayEquals(new int[]{1080, 540}, size(pick("cover", jpeg(2400, 1200)).value));
    }

    @Test
    public void smallImageIsRefusedForACoverButTakenForAPost() {
        // Switching to French checks that the refusal text follows the language.
        call(activity, "setLanguage", Map.of("language", "fr"));
        // 200×200 is below the cover minimum named in the message, yet the same image is accepted
        // as a post and returned at full size.
        AppHarness.Answer refused = pick("cover", jpeg(200, 200));
        assertEquals("image", refused.code);
        assertEquals("Choisissez une image d’au moins 320 × 320 pixels.", refused.message);
        assertArrayEquals(new int[]{200, 200}, size(pick("post", jpeg(200, 200)).value));
    }

    @Test
    public void bytesThatAreNoImageCannotBeRead() {
        // Bytes that do not decode give the image code with English text, since no language was
        // set.
        AppHarness.Answer answer = pick("cover", "not an image".getBytes());
        assertEquals("image", answer.code);
        assertEquals("Unable to read this image.", answer.message);
    }

    @Test
    public void onePickerAtATime() {
        // The first picker stays open, so a second pickCover answers busy at once.
        AppHarness.Answer first = AppHarness.send(activity, "pickCover", Map.of());
        assertEquals("busy", call(activity, "pickCover", Map.of()).code);
        // Cancelling answers the first call as done with neither value nor error, and frees the
        // picker.
        activity.onActivityResult(4101, Activity.RESULT_CANCELED, null);
        assertTrue(AppHarness.await(first).done);
        assertNull(first.value);
        assertNull(first.code);
    }

    @Test
    public void noPickerAppAnswersUnavailableAndFreesThePicker() {
        // checkActivities(true) makes a start fail when nothing resolves the intent, so the picker
        // cannot launch.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("unavailable", call(activity, "pickCover", Map.of()).code);
        // A second attempt also answers unavailable rather than busy, so the failed launch did not
        // leave the picker held.
        assertEquals("unavailable", call(activity, "pickCover", Map.of()).code);
    }
}
