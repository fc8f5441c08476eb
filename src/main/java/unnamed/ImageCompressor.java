/*
 * Reads an image from a content Uri on the calling thread and checks its byte size and pixel size.
 * It decodes a downsampled bitmap, turns it upright by its EXIF orientation, shrinks it to fit
 * 1080 × 2400 and encodes it as JPEG. The outcome goes to the callback on the UI thread:
 * ImageResultTask carries the encoded bytes, and MediaImportRunnable carries any exception thrown
 * along the way.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.elnobex.app.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ImageCompressor implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    /**
     * Both the width and the height of the source image must reach this value, in pixels.
     */
    public final int minSize;
    public final ResultCallback callback;

    public ImageCompressor(MainActivity activity, Uri uri, int minSize, SettingsHolder callback) {
        this.activity = activity;
        this.uri = uri;
        this.minSize = minSize;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Uri uri = this.uri;
        ResultCallback callback = this.callback;
        int size;
        try {
            InputStream input = activity.getContentResolver().openInputStream(uri);
            // A null stream counts as a failure and is reported through the catch block below,
            // like every other exception.
            if (input == null) {
                throw new IllegalArgumentException();
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try {
                final byte[] bytes = new byte[16384];
                int read;
                while ((read = input.read(bytes)) != -1) {
                    result.write(bytes, 0, read);
                    // 26214400 is 25 × 1024 × 1024. The check runs after each 16 KB chunk, so
                    // reading stops as soon as the buffer passes the limit rather than after the
                    // whole stream.
                    if (result.size() > 26214400) {
                        throw new IllegalArgumentException(activity.localize(
                                "图片超过 25 MB，请先压缩。",
                                "Image exceeds 25 MB. Compress it first.",
                                "画像が 25 MB を超えています。先に圧縮してください。").toString());
                    }
                }
            } catch (Throwable throwable) {
                // On any failure while reading, the stream is passed to closeFinally along with
                // that failure, and the failure is then rethrown to the outer handler.
                try {
                    throw throwable;
                } finally {
                    Closeables.closeFinally(input, throwable);
                }
            }
            // Only the success path reaches this close; the failure path has already handed the
            // stream to closeFinally.
            input.close();
            final byte[] imageBytes = result.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            // Non-positive values mean the bytes were not recognised as an image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IllegalArgumentException(activity.localize(
                        "无法读取这张图片。",
                        "Unable to read this image.",
                        "この画像を読み込めません。").toString());
            }
            size = minSize;
            // Both sides must reach minSize. For example, with minSize 320, a 400 × 300 image is
            // rejected because its height falls short.
            if (options.outWidth < size || options.outHeight < size) {
                throw new IllegalArgumentException(activity.localize(
                        "请选择至少 320 × 320 的图片。",
                        "Choose an image at least 320 × 320 pixels.",
                        "320 × 320 ピクセル以上の画像を選択してください。").toString());
            }
            // Halve the decoded size until it fits within 2400 × 3200.
            size = 1;
            // Doubles the sample size until the sampled image fits 2400 × 3200. For a 5000 × 4000
            // source, size 2 still gives 2500 across, and size 4 gives 1250 × 1000, so
            // inSampleSize becomes 4.
            while (options.outWidth / size > 2400 || options.outHeight / size > 3200) {
                size = size << 1;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = size;
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, decodeOptions);
            if (bitmap == null) {
                throw new IllegalArgumentException(activity.localize(
                        "无法读取这张图片。",
                        "Unable to read this image.",
                        "この画像を読み込めません。").toString());
            }
            // EXIF data is read from the same buffered bytes. The orientation stays 1, meaning no
            // change, when the tag is missing or cannot be parsed.
            ExifReader exif = new ExifReader(new ByteArrayInputStream(imageBytes));
            int orientation = 1;
            ExifValue tag = exif.getTag("Orientation");
            if (tag != null) {
                try {
                    orientation = tag.getValue(exif.byteOrder);
                } catch (NumberFormatException e) {
                    // An unreadable orientation keeps the image as it is.
                    orientation = 1;
                }
            }
            Matrix matrix = new Matrix();
            // EXIF orientations 2 to 8 map to a mirror, a rotation, or both. Value 1 and any
            // unlisted value leave the identity matrix, so the transform step is skipped.
            switch (orientation) {
                case 8:
                    matrix.setRotate(-90.0F);
                    break;
                case 7:
                    matrix.setRotate(-90.0F);
                    matrix.postScale(-1.0F, 1.0F);
                    break;
                case 6:
                    matrix.setRotate(90.0F);
                    break;
                case 5:
                    matrix.setRotate(90.0F);
                    matrix.postScale(-1.0F, 1.0F);
                    break;
                case 4:
                    matrix.setScale(1.0F, -1.0F);
                    break;
                case 3:
                    matrix.setRotate(180.0F);
                    break;
                case 2:
                    matrix.setScale(-1.0F, 1.0F);
                    break;
            }
            if (!matrix.isIdentity()) {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the same instance. Recycling only a replaced bitmap
                // keeps the one still in use valid.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            double d;
            // d is the factor that fits the bitmap within 1080 wide by 2400 high, capped at 1 so
            // the image is never enlarged. For 2000 × 3000, the factors are 0.54 and 0.8, so d is
            // 0.54 and the result is 1080 × 1620.
            if ((d = Math.min(1.0, Math.min(1080.0d / bitmap.getWidth(), 2400.0d / bitmap.getHeight()))) < 1.0) {
                int width = (int) (bitmap.getWidth() * d);
                // A very thin image could truncate to 0 here, and createScaledBitmap rejects sizes
                // below 1.
                if (width < 1) {
                    width = 1;
                }
                int height = (int) (bitmap.getHeight() * d);
                if (height < 1) {
                    height = 1;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Encodes at JPEG quality 90. A false return becomes an exception that the catch block
            // reports like any other failure.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output))
                throw new IllegalStateException("Check failed.");
            bitmap.recycle();

            // 8388608 is 8 × 1024 × 1024, and the limit applies to the encoded JPEG, not the
            // source.
            if (output.size() > 8388608) {
                String reply = activity.localize("图片处理后仍超过 8 MB，请选择较小的图片。", "Image still exceeds 8 MB. Choose a smaller image.", "処理後も画像が 8 MB を超えています。小さい画像を選択してください。");
                throw new IllegalArgumentException(reply.toString());
            }
            // On success the encoded bytes go to the UI thread, and the return skips the error
            // path.
            activity.runOnUiThread(new ImageResultTask(callback, output));
            return;
        } catch (Exception ex) {
            // Any Exception from any step, including the localized size and format messages, is
            // passed with the activity to MediaImportRunnable on the UI thread.
            activity.runOnUiThread(new MediaImportRunnable(callback, ex, activity));
        }
    }
}
