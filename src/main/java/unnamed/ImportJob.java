/*
 * Owns the activity's media state: a media folder under the cache directory, and at most one
 * recorder, one voice player and one video dialog at a time. A recording runs startRecording, then
 * finishRecording or cancelRecording, and both of these go through stopRecording;
 * finishRecording's map describes the file. Voice and video playback replace whatever was playing
 * before, and their listeners check that their player or dialog is still the current one, so a
 * replaced one cannot change state. parseUri passes caller paths through fileFor, which keeps them
 * inside the folder.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.elnobex.app.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Media for the activity: video import into the media folder, voice recording, voice playback and
 * full-screen video playback. Callbacks and views are only touched on the main thread; imports run
 * on executor.
 */
public final class ImportJob {
    /**
     * The same object as context; playVideo builds its dialog and views on it.
     */
    public final Activity host;
    public final Context context;
    /**
     * The media folder inside the cache directory; recordings are written here, and fileFor
     * resolves names inside it.
     */
    public final File outputDirectory;
    public final Handler mainHandler;
    /**
     * A single worker thread, so imports run one after another in submission order.
     */
    public final ExecutorService executor;
    /**
     * Waiting for the video picker (request 4201) or for the RECORD_AUDIO request (4202).
     */
    public SettingsHolder pickCallback;
    public SettingsHolder permissionCallback;
    /**
     * ImportSuccessTask reads this to drop an import that finishes after the activity is gone.
     */
    public boolean destroyed;
    public VideoView videoView;
    /**
     * The dialog playVideo is showing, or null; only that dialog's own dismiss listener clears it.
     */
    public Dialog videoDialog;
    public MediaRecorder recorder;
    /**
     * The current voice player, or null. ready becomes true only once this player has prepared,
     * and stopVoice resets both.
     */
    public MediaPlayer player;
    public boolean ready;
    /**
     * Set to media_failed when the current player reports an error; playVoice clears it.
     */
    public String voiceError;
    /**
     * elapsedRealtime when the current recording started.
     */
    public long start;
    /**
     * Describes the last recording that stopped cleanly, with path, kind, duration_ms and bytes.
     * It is null while recording, after a failed stop and after a cancel.
     */
    public Map recordedMedia;
    /**
     * The current recording's file.
     */
    public File recordingFile;

    public ImportJob(MainActivity activity) {
        this.host = activity;
        this.context = activity;
        this.outputDirectory = new File(activity.getCacheDir(), "media");
        // Created up front so startRecording can write into the folder directly.
        this.outputDirectory.mkdirs();
        // A main-looper handler; playVideo posts its expiry dismissal here so it runs on the
        // thread that owns the dialog.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
    }

    public final void pausePlayback() {
        MediaPlayer player = this.player;
        // ready guards isPlaying, so only a prepared player is asked.
        if (player != null && this.ready && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Records AAC in MPEG-4 into a new file of the media folder. The recorder is kept before it is
     * prepared, so stopRecording can undo a start that failed.
     */
    public final void startRecording() throws IOException {
        // Each recording gets a random name, so a new recording never overwrites an earlier file.
        File file = new File(this.outputDirectory, UUID.randomUUID().toString() + ".m4a");
        MediaRecorder recorder = new MediaRecorder();
        this.recorder = recorder;
        this.recordingFile = file;
        // Clears the previous recording's result so finishRecording cannot return it for this one.
        this.recordedMedia = null;
        // MediaRecorder needs the source, then the format, then the encoder and the file, all
        // before prepare; any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getPath());
        recorder.prepare();
        recorder.start();
        // Taken after start succeeds, so duration_ms leaves out setup time.
        this.start = SystemClock.elapsedRealtime();
    }

    /**
     * Stops and releases the recorder and keeps the recording in recordedMedia. stop throws for a
     * recorder that never started: then there is no media and the file is removed.
     */
    public final void stopRecording() {
        MediaRecorder recorder = this.recorder;
        if (recorder == null) {
            return;
        }
        // Cleared first, so a second stop, or a cancel after finish, returns at once.
        this.recorder = null;
        // Example: a start at 10000 ms and a stop at 13500 ms give duration_ms 3500.
        long duration = SystemClock.elapsedRealtime() - this.start;
        File file = this.recordingFile;
        try {
            recorder.stop();
            // file.length() is read after stop, once the recorder has finished writing the file.
            this.recordedMedia = MapBuilder.buildMap(new KeyValue[]{
                    new KeyValue("path", file.getPath()),
                    new KeyValue("kind", "audio"),
                    new KeyValue("duration_ms", duration),
                    new KeyValue("bytes", file.length())
            });
        } catch (RuntimeException e) {
            // A failed stop leaves an unusable file, so the file is deleted and no media is
            // reported.
            this.recordedMedia = null;
            file.delete();
        } finally {
            // Released in every case; the recorder cannot be used after this.
            recorder.release();
        }
    }

    public final void cancelRecording() {
        // Stops first so the recorder lets go of the file before it is deleted, whether or not the
        // stop succeeded.
        stopRecording();
        File file = this.recordingFile;
        if (file != null) {
            file.delete();
        }
        this.recordingFile = null;
        this.recordedMedia = null;
    }

    public final Map finishRecording() {
        // A second call returns the same map, since stopRecording returns early and recordedMedia
        // is kept.
        stopRecording();
        return this.recordedMedia;
    }

    /**
     * path names a file of the media folder; otherwise url must be a secure link.
     */
    public final Uri parseUri(KeyValue call) {
        String path = (String) call.get("path");
        // path wins when both are given, and only its last name element is used.
        if (path != null) {
            return Uri.fromFile(fileFor(path));
        }
        // A missing url reaches parseSecureUri as null.
        return MainActivity.parseSecureUri((String) call.get("url"));
    }

    public static Map extractParams(KeyValue call) {
        Map headers = (Map) call.get("headers");
        // Absent headers become an empty map, so callers can pass the result straight to
        // setDataSource or setVideoURI.
        return headers != null ? headers : Collections.emptyMap();
    }

    /**
     * Prepares asynchronously; the player is ready, and starts, once prepared. An error stops it
     * and is kept in voiceError.
     */
    public final void playVoice(Uri uri, Map headers) throws IOException {
        // Releases any previous player so that only one plays at a time.
        stopVoice();
        this.voiceError = null;
        MediaPlayer player = new MediaPlayer();
        this.player = player;
        player.setOnPreparedListener(prepared -> {
            // A player that was replaced before it prepared must not start, or mark the new player
            // ready.
            if (this.player == prepared) {
                this.ready = true;
                prepared.start();
            }
        });
        player.setOnErrorListener((failed, what, extra) -> {
            // Only the current player's error is recorded. Returning true keeps MediaPlayer from
            // also calling a completion listener.
            if (this.player == failed) {
                this.voiceError = "media_failed";
                stopVoice();
            }
            return true;
        });
        player.setDataSource(this.context, uri, headers);
        // prepareAsync returns at once; playback starts in the prepared listener, and a source
        // failure reaches the error listener.
        player.prepareAsync();
    }

    public final void stopVoice() {
        MediaPlayer player = this.player;
        // Fields are cleared before release, so a listener that fires later finds this player no
        // longer current.
        this.player = null;
        this.ready = false;
        if (player != null) {
            player.release();
        }
    }

    /**
     * Shows the video full screen with a close button. result gets success(null) when the dialog
     * closes: by the button, at the video's end or on its error, by stopVideo, or expiresInMs after
     * it opened when that is above 0.
     */
    public final void playVideo(Uri uri, Map headers, String closeLabel, long expiresInMs, SettingsHolder result) {
        // Dialog dismissal delivers its listener through a message, so the old dialog's listener
        // may run after the new dialog is stored. The identity check in the listener keeps it from
        // clearing the new dialog, and the old result still gets its success.
        if (this.videoDialog != null) {
            this.videoDialog.dismiss();
        }
        Dialog dialog = new Dialog(this.host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView view = new VideoView(this.host);
        Button close = new Button(this.host);
        close.setText(closeLabel);
        FrameLayout layout = new FrameLayout(this.host);
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(layout);
        // The same Runnable instance is both posted and removed, because removeCallbacks matches
        // by identity.
        Runnable dismiss = dialog::dismiss;
        close.setOnClickListener(clicked -> dialog.dismiss());
        view.setOnCompletionListener(completed -> dialog.dismiss());
        view.setOnErrorListener((failed, what, extra) -> {
            dialog.dismiss();
            return true;
        });
        // Every way of closing ends here, so result is answered here and nowhere else.
        dialog.setOnDismissListener(dismissed -> {
            // Cancels a pending expiry so it cannot dismiss anything later.
            this.mainHandler.removeCallbacks(dismiss);
            view.stopPlayback();
            if (this.videoDialog == dialog) {
                this.videoDialog = null;
                this.videoView = null;
            }
            result.success(null);
        });
        this.videoDialog = dialog;
        this.videoView = view;
        view.setVideoURI(uri, headers);
        dialog.show();
        view.start();
        // Example: 30000 closes the dialog 30 s after it opened unless it closed earlier; 0 or
        // less sets no timer.
        if (expiresInMs > 0) {
            this.mainHandler.postDelayed(dismiss, expiresInMs);
        }
    }

    /**
     * The file of that name inside the media folder, so nothing outside it is touched.
     */
    public final File fileFor(String path) {
        // Example: ../../x.m4a and a/x.m4a both map to x.m4a inside the media folder.
        return new File(this.outputDirectory, new File(path).getName());
    }
}
