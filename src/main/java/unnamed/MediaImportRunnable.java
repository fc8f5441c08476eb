/*
 * Runs one of three background jobs, chosen by kind. Kind 0 copies a video from a content URI into
 * the job's output directory, checks its size, duration and frame size, and posts a success or
 * failure task to the job's main handler. Kind 1 reports an error to the listener. Any other kind
 * commits a preferences string and passes the result to the UI thread. The payload, extra and
 * listener fields are cast according to kind, so the constructor arguments must match the kind.
 */
package unnamed;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import com.elnobex.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

public final class MediaImportRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 is video import, 1 is error report, and any other value is a
     * preference commit.
     */
    public final int kind;
    public final Object payload;
    public final Object extra;
    public final ResultCallback listener;

    public MediaImportRunnable(Object payload, Comparable extra, ResultCallback listener, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
        this.listener = listener;
    }

    /**
     * Fixes kind to 1, so payload is the error to report and extra is the activity used to
     * localize the fallback message.
     */
    public MediaImportRunnable(ResultCallback listener, Exception payload, MainActivity extra) {
        this.kind = 1;
        this.listener = listener;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Copy the picked video into the output directory and read its metadata
                ImportJob job = (ImportJob) payload;
                Uri uri = (Uri) extra;
                File outputDirectory = job.outputDirectory;
                Handler mainHandler = job.mainHandler;
                // A random UUID name keeps concurrent imports into the same directory from writing
                // to the same file.
                File output = new File(outputDirectory, UUID.randomUUID().toString() + ".mp4");
                try {
                    InputStream inputStream = job.context.getContentResolver().openInputStream(uri);
                    try {
                        if (inputStream == null) {
                            // A null stream is treated like any other failure, so the outer catch
                            // deletes the output and posts an error task.
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        FileOutputStream outputStream = new FileOutputStream(output);
                        try {
                            byte[] buffer = new byte[65536];
                            long total = 0L;
                            int read;
                            while ((read = inputStream.read(buffer)) >= 0) {
                                // The running total is checked before the chunk is written. A file
                                // of exactly 33554432 bytes is accepted, while one more byte
                                // aborts the copy before that chunk reaches disk.
                                total += read;
                                // Files above 32 MiB are rejected
                                if (total > 33554432L) {
                                    throw new IllegalArgumentException("media_size");
                                }
                                outputStream.write(buffer, 0, read);
                            }
                        } catch (Throwable copyFailure) {
                            // The output stream is closed before rethrowing, so the partial file
                            // is no longer held open when the outer catch deletes it.
                            Closeables.closeFinally(outputStream, copyFailure);
                            throw copyFailure;
                        }
                        outputStream.close();
                    } catch (Throwable streamFailure) {
                        Closeables.closeFinally(inputStream, streamFailure);
                        throw streamFailure;
                    }
                    inputStream.close();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    Map<String, Object> metadata;
                    try {
                        retriever.setDataSource(output.getPath());
                        // A missing or unparsable duration stays 0 and then fails the range check
                        // below. Width and height behave the same way, so such files are rejected.
                        long duration = 0L;
                        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (durationText != null) {
                            Long parsed = MetadataParsers.toLongOrNull(durationText);
                            if (parsed != null) {
                                duration = parsed;
                            }
                        }
                        int width = 0;
                        String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        if (widthText != null) {
                            Integer parsed = MetadataParsers.toIntOrNull(widthText);
                            if (parsed != null) {
                                width = parsed;
                            }
                        }
                        int height = 0;
                        String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        if (heightText != null) {
                            Integer parsed = MetadataParsers.toIntOrNull(heightText);
                            if (parsed != null) {
                                height = parsed;
                            }
                        }
                        // Accept clips of 200 ms up to 60 s with at most 16 million pixels per frame
                        if (duration >= 200L && duration < 60001L && width > 0 && height > 0 && ((long) width * (long) height) <= 16000000L) {
                            metadata = MapBuilder.buildMap(new KeyValue[]{
                                    new KeyValue("path", output.getPath()),
                                    new KeyValue("kind", "video"),
                                    new KeyValue("duration_ms", duration),
                                    new KeyValue("width", width),
                                    new KeyValue("height", height),
                                    new KeyValue("bytes", output.length())
                            });
                        } else {
                            // Every bound that fails here, including the pixel limit, reports the
                            // same media_duration message.
                            throw new IllegalArgumentException("media_duration");
                        }
                    } finally {
                        // The retriever is released on both the success path and the rejection
                        // path.
                        retriever.release();
                    }
                    // The metadata map and the copied file are delivered through the main handler,
                    // not on this thread.
                    mainHandler.post(new ImportSuccessTask(job, output, listener, metadata));

                    return;
                } catch (Exception failure) {
                    // Any exception from the copy, the size limit, the metadata checks or the
                    // retriever removes the copied file before the error is posted.
                    output.delete();
                    mainHandler.post(new ImageResultTask(failure, listener));
                }
                return;
            }
            case 1: {
                Exception error = (Exception) payload;
                MainActivity activity = (MainActivity) extra;
                String message = error.getMessage();
                // The error code is always "image". A null message is replaced by localized
                // fallback text.
                listener.error("image", message == null ? activity.localize("图片处理失败，请选择另一张图片。", "Unable to process this image. Choose another one.", "画像を処理できません。別の画像を選択してください。") : message, null);
                return;
            }
            default: {
                MainActivity activity = (MainActivity) payload;
                String content = (String) extra;
                SettingsHolder request = (SettingsHolder) listener;
                // commit() writes synchronously and returns whether the write succeeded. That flag
                // is then handed to PreferenceCommitTask on the UI thread.
                boolean committed = activity.getPreferences().edit().putString("preferences", content).commit();

                activity.runOnUiThread(new PreferenceCommitTask(committed, request, activity));
            }
        }
    }
}
