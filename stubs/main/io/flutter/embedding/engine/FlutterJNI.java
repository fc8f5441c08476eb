/*
 * Stand-in for the engine's native side, which is not here. It keeps the reply that it received
 * for each reply id, so a caller can see what the engine would have been handed.
 */
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class FlutterJNI {
    public final Map<Integer, byte[]> replies = new HashMap<>();

    public void invokePlatformMessageEmptyResponseCallback(int replyId) {
        replies.put(replyId, new byte[0]);
    }

    /**
     * Keeps the bytes up to position in replies, where FlutterJNI passes the buffer to native
     * code.
     */
    public void invokePlatformMessageResponseCallback(int replyId, ByteBuffer message, int position) {
        byte[] bytes = new byte[position];
        ByteBuffer copy = message.duplicate();
        copy.rewind();
        copy.get(bytes);
        replies.put(replyId, bytes);
    }
}
