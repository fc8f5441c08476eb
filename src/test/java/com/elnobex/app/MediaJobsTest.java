/*
 * Drives the media side of the activity's channel: picking and copying a video, recording audio
 * behind the RECORD_AUDIO permission, playing voice and video, discarding files, and how pause and
 * destroy end work in progress. The mediaController is cast to ImportJob so tests can read its
 * outputDirectory and recordingFile. Clips are real MP4 files written by AppHarness.writeMp4 and
 * served through registered content URIs. Picker results and permission answers are fed in by hand
 * under request codes 4201 and 4202, and status calls return maps whose flags the tests read.
 */
package com.elnobex.app;

import static com.elnobex.app.AppHarness.await;
import static com.elnobex.app.AppHarness.call;
import static com.elnobex.app.AppHarness.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.elnobex.app.AppHarness.Answer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ImportJob;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * The one-permission array used both to grant and to compare against the requested
     * permissions.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ImportJob media;

    @Before
    public void launch() {
        controller = AppHarness.launch(null);
        activity = controller.get();
        media = (ImportJob) activity.mediaController.get();
    }

    @Test
    public void pickVideoCopiesThePickedClipIntoTheMediaFolder() throws IOException {
        // A 5000 ms clip at 640×360, written to the app's files directory, outside the media
        // folder.
        File clip = clip(5000);
        Answer picked = send(activity, "pickVideo", null);
        // While the first pick is open, a second pickVideo answers media_busy at once.
        assertEquals("media_busy", call(activity, "pickVideo", null).code);
        // The result is delivered before the picker intent is inspected; the started intent stays
        // queued in the shadow until read.
        deliver(clip);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4201, picker.requestCode);
        assertEquals("video/*", picker.intent.getType());
        // await lets the copy finish; the answer map gives the copy's path and the metadata read
        // from the clip.
        Map<?, ?> video = (Map<?, ?>) await(picked).value;
        File copy = new File((String) video.get("path"));
        // Map equality compares value types, so duration must be a long and width and height ints.
        // bytes equals the source length.
        assertEquals(Map.of("path", copy.getPath(), "kind", "video", "duration_ms", 5000L,
                "width", 640, "height", 360, "bytes", clip.length()), video);
        assertEquals(media.outputDirectory, copy.getParentFile());
        assertTrue(copy.exists());
    }

    @Test
    public void pickVideoRejectsLongClipsAndAnswersNullWhenCancelled() throws IOException {
        // A 61000 ms clip is refused with media_duration and leaves nothing in the media folder.
        assertEquals("media_duration", await(pick(clip(61000))).code);
        assertEquals(0, media.outputDirectory.list().length);
        Answer cancelled = send(activity, "pickVideo", null);
        // Cancelling the picker answers done, with null value and no error.
        activity.onActivityResult(4201, Activity.RESULT_CANCELED, null);
        assertAnsweredNull(cancelled);
    }

    @Test
    public void recordingRunsOnceAndCancelRemovesItsFile() throws IOException {
        // Granting the permission up front lets startRecording begin at once and answer true.
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        assertEquals(true, call(activity, "startRecording", null).value);
        assertEquals("media_busy", call(activity, "startRecording", null).code);
        assertEquals(true, status("recordingStatus").get("active"));
        // stopRecording answers a map for the audio file, which stays in the media folder.
        Map<?, ?> audio = (Map<?, ?>) call(activity, "stopRecording", null).value;
        assertEquals("audio", audio.get("kind"));
        assertEquals(media.outputDirectory, new File((String) audio.get("path")).getParentFile());
        assertEquals(false, status("recordingStatus").get("active"));

        call(activity, "startRecording", null);
        // Read while the second recording is active, so cancel has a file to remove.
        File recording = media.recordingFile;
        assertTrue(recording.createNewFile()); // what the device's recorder would have written
        assertNull(call(activity, "cancelRecording", null).code);
        assertFalse(recording.exists());
        // After cancel the status holds no media, unlike pause, where the recording is kept.
        assertNull(status("recordingStatus").get("media"));
    }

    @Test
    public void recordingWithoutThePermissionAsksForItAndFailsWhenDenied() {
        // Without the permission the call stays open while the activity asks for RECORD_AUDIO
        // under 4202.
        Answer denied = send(activity, "startRecording", null);
        assertFalse(denied.done);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4202, request.requestCode);
        assertArrayEquals(AUDIO, request.requestedPermissions);
        // A denial answers media_permission and leaves no recording active.
        activity.onRequestPermissionsResult(4202, AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("media_permission", denied.code);
        assertEquals(false, status("recordingStatus").get("active"));
    }

    @Test
    public void recordingStartsOnceThePermissionIsGranted() {
        Answer granted = send(activity, "startRecording", null);
        // The grant is recorded before the result arrives, so any permission check made then
        // agrees with it.
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        activity.onRequestPermissionsResult(4202, AUDIO, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, granted.value);
        assertEquals(true, status("recordingStatus").get("active"));
    }

    @Test
    public void voicePlaysMediaFilesAndRefusesUnreadableSources() throws IOException {
        // A 3000 ms, 1×1 MP4 in the media folder. playVoice gets only the bare name, which
        // resolves against that folder.
        AppHarness.writeMp4(new File(media.outputDirectory, "voice.m4a"), 3000, 1, 1);
        assertAnsweredNull(call(activity, "playVoice", Map.of("path", "voice.m4a")));
        // Idling the main looper lets the player reach ready before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> playing = status("voiceStatus");
        assertEquals(true, playing.get("active"));
        assertEquals(true, playing.get("ready"));
        assertEquals(true, playing.get("playing"));
        assertEquals(3000, playing.get("duration_ms"));
        call(activity, "stopVoice", null);
        assertEquals(false, status("voiceStatus").get("active"));
        // A remote url is refused with media_failed and leaves no voice active.
        assertEquals("media_failed", call(activity, "playVoice", Map.of("url", "https://example.org/v.m4a")).code);
        assertEquals(false, status("voiceStatus").get("active"));
    }

    @Test
    public void videoClosesByItsButtonOrByStopVideo() throws IOException {
        AppHarness.writeMp4(new File(media.outputDirectory, "clip.mp4"), 5000, 640, 360);
        // close_label sets the close button's text; the button is found below by searching the
        // dialog's views for it.
        Answer shown = send(activity, "playVideo", Map.of("path", "clip.mp4", "close_label", "Done"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> labelled = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(labelled, "Done", View.FIND_VIEWS_WITH_TEXT);
        Button close = (Button) labelled.get(0);
        assertEquals("Done", close.getText().toString());
        // The click's effect is posted, so the looper is idled before the answer is checked.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAnsweredNull(shown);
        assertFalse(dialog.isShowing());
        // A second video, with no label. stopVideo answers at once and also answers this
        // still-open playVideo call.
        Answer again = send(activity, "playVideo", Map.of("path", "clip.mp4"));
        Dialog second = ShadowDialog.getLatestDialog();
        assertAnsweredNull(call(activity, "stopVideo", null));
        assertAnsweredNull(again);
        assertFalse(second.isShowing());
    }

    @Test
    public void videoClosesWhenItExpires() throws IOException {
        AppHarness.writeMp4(new File(media.outputDirectory, "clip.mp4"), 5000, 640, 360);
        // Plain idle does not run the delayed close at 1000 ms; idleFor 1100 ms passes it,
        // answering the call and closing the dialog.
        Answer shown = send(activity, "playVideo", Map.of("path", "clip.mp4", "expires_in_ms", 1000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertAnsweredNull(shown);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void discardMediaDeletesTheNamedFile() throws IOException {
        File kept = new File(media.outputDirectory, "kept.mp4");
        assertTrue(kept.createNewFile());
        assertAnsweredNull(call(activity, "discardMedia", Map.of("path", kept.getPath())));
        assertFalse(kept.exists());
        // A missing path argument answers media_failed.
        assertEquals("media_failed", call(activity, "discardMedia", Collections.emptyMap()).code);
    }

    @Test
    public void pauseStopsTheRecordingAndKeepsIt() {
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        call(activity, "startRecording", null);
        // Pausing stops the recording but keeps it as the status media, and a later stopRecording
        // answers that same map.
        controller.pause();
        Map<?, ?> status = status("recordingStatus");
        assertEquals(false, status.get("active"));
        assertNotNull(status.get("media"));
        assertEquals(status.get("media"), call(activity, "stopRecording", null).value);
    }

    @Test
    public void destroyAnswersTheWaitingPickerAndPermissionRequest() {
        Answer picked = send(activity, "pickVideo", null);
        Answer recording = send(activity, "startRecording", null);
        // Destroy answers the open picker with null, but fails the waiting permission request with
        // media_cancelled.
        controller.destroy();
        assertAnsweredNull(picked);
        assertEquals("media_cancelled", recording.code);
    }

    @Test
    public void importFinishingAfterDestroyDropsItsCopy() throws IOException {
        // Destroy comes before await lets the import finish; its answer is null and its copy is
        // removed, leaving the folder empty.
        Answer picked = pick(clip(5000));
        controller.destroy();
        assertAnsweredNull(await(picked));
        assertEquals(0, media.outputDirectory.list().length);
    }

    private File clip(long durationMs) throws IOException {
        // Named by duration, so clips of different lengths do not collide.
        return AppHarness.writeMp4(new File(activity.getFilesDir(), durationMs + ".mp4"), durationMs, 640, 360);
    }

    /** pickVideo, then the picker's result: the clip served by a content provider. */
    private Answer pick(File clip) throws IOException {
        Answer answer = send(activity, "pickVideo", null);
        deliver(clip);
        return answer;
    }

    private void deliver(File clip) throws IOException {
        Uri uri = Uri.parse("content://example.files/" + clip.getName());
        // Registers a stream that is read once and delivers it under 4201, the video picker code
        // asserted earlier.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(clip));
        activity.onActivityResult(4201, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private Map<?, ?> status(String method) {
        return (Map<?, ?>) call(activity, method, null).value;
    }

    /**
     * Answered with neither an error nor a value, which is how cancelled or valueless calls look.
     */
    private static void assertAnsweredNull(Answer answer) {
        assertTrue(answer.done);
        assertNull(answer.code);
        assertNull(answer.value);
    }
}
