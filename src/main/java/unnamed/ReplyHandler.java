/*
 * Both reply hooks default to doing nothing, so each implementation overrides only its own.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * The engine's two reply roles. Each implementation plays one, so both do nothing by default.
 */
public interface ReplyHandler {
    default void reply(ByteBuffer buffer) {
    }

    default void onKeyEventReply(Object reply) {
    }
}
