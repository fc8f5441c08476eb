package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Mode 1 delivers JPEG bytes and mode 0 delivers a failure; the constructor chosen fixes the mode.
 */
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
        int mode = this.mode;
        Object payload = this.payload;

        ResultCallback callback = this.callback;

        switch (mode) {
            case 0:
                Exception ex = (Exception) payload;
                String message = ex.getMessage();
                // A message starting with "media_" passes through as the code; any other or null
                // message becomes "media_invalid". The code is also sent as the message.
                String code = message != null && message.startsWith("media_") ? message : "media_invalid";

                callback.error(code, code, null);
                break;
            default:
                ByteArrayOutputStream result = (ByteArrayOutputStream) payload;
                byte[] bytes = result.toByteArray();
                callback.success(bytes);
                break;
        }
    }
}
