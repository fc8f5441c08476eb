/*
 * Delivers one image-processing outcome to a ResultCallback. The mode set by the chosen
 * constructor decides whether run reports an error from the exception or reports success with the
 * buffered bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ImageResultTask implements Runnable {
    public final ResultCallback callback;
    public final Object payload;
    public final int mode;

    public ImageResultTask(ResultCallback callback, ByteArrayOutputStream result) {
        this.mode = 1;
        this.callback = callback;
        this.payload = result;
    }

    public ImageResultTask(Exception ex, ResultCallback callback) {
        this.mode = 0;
        this.payload = ex;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Exception ex = (Exception) this.payload;
                String message = ex.getMessage();
                // A message is kept as the error code only when it starts with "media_". Any other
                // message, or a null one, becomes "media_invalid", so "Unable to read this image."
                // is reported as "media_invalid".
                String code = message != null && message.startsWith("media_") ? message : "media_invalid";

                // The same code fills both the code and the message, and no details are sent.
                this.callback.error(code, code, null);
                break;
            default:
                ByteArrayOutputStream result = (ByteArrayOutputStream) this.payload;
                this.callback.success(result.toByteArray());
                break;
        }
    }
}
