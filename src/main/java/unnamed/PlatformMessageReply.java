/*
 * Answers one platform message through FlutterJNI, identified by replyId. A null buffer sends an
 * empty response, and the replied flag stops any second answer.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlatformMessageReply implements ReplyHandler {
    public final FlutterJNI jni;
    public final int replyId;
    public final AtomicBoolean replied = new AtomicBoolean(false);

    public PlatformMessageReply(FlutterJNI jni, int replyId) {
        this.jni = jni;
        this.replyId = replyId;
    }

    @Override
    public final void reply(ByteBuffer buffer) {
        // getAndSet is atomic, so among concurrent or repeated calls only the first sends a
        // response. Later calls just log a warning.
        if (this.replied.getAndSet(true)) {
            AppLog.warn("Reply already submitted");
        } else {
            if (buffer == null) {
                this.jni.invokePlatformMessageEmptyResponseCallback(this.replyId);
            } else {
                // Uses the buffer's position as the response size, so the caller must leave the
                // position at the end of the written data.
                this.jni.invokePlatformMessageResponseCallback(this.replyId, buffer, buffer.position());
            }
        }
    }
}
