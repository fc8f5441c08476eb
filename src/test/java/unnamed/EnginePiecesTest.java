/*
 * Checks small engine pieces one at a time under Robolectric: a platform-message reply that
 * reaches the FlutterJNI stub once, a key-event reply turned into a handled flag, a reset that
 * tells listeners before it clears views, overlays and state, a main-looper frame poster, and a
 * seek to a numbered field in a Parcel. Each test builds its own objects, so no test shares state
 * with another.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnginePiecesTest {

    @Test
    public void platformReplyIsOneShotAndNullGivesEmptyReply() {
        FlutterJNI jni = new FlutterJNI();
        PlatformMessageReply reply = new PlatformMessageReply(jni, 7);
        // The buffer's position is 3 after the put, and the FlutterJNI stub copies bytes up to
        // that position, so the expected answer is {1, 2, 3}, not all 8 allocated bytes.
        reply.reply(ByteBuffer.allocate(8).put(new byte[] {1, 2, 3}));
        // A second reply on id 7 would replace the map entry with four 9s, but the assertion on id
        // 7 expects the first bytes, so only the first reply may get through.
        reply.reply(ByteBuffer.allocate(8).put(new byte[] {9, 9, 9, 9}));
        // A null message is expected to take the empty-response path, which the stub records as a
        // zero-length array.
        new PlatformMessageReply(jni, 8).reply(null);

        assertEquals(2, jni.replies.size());
        assertArrayEquals(new byte[] {1, 2, 3}, jni.replies.get(7));
        assertArrayEquals(new byte[0], jni.replies.get(8));
    }

    @Test
    public void keyEventReplyCompletesWithHandledFlag() throws Exception {
        List<Boolean> results = new ArrayList<>();
        KeyEventCallback callback = results::add;
        ReplyHandler handler = new PlatformChannelHandler(new PlatformChannelHandler(callback));

        handler.onKeyEventReply(new JSONObject("{\"handled\": true}"));
        // A null JSON answer is expected to report false rather than throw.
        handler.onKeyEventReply(null);

        assertEquals(Arrays.asList(true, false), results);
    }

    @Test
    public void releaseTellsListenersThenDisposesViewsOverlaysAndState() {
        EngineRuntime runtime = new EngineRuntime();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View parented = new View(parent.getContext());
        parent.addView(parented);
        runtime.viewRegistry.views.put(1, parented);
        runtime.viewRegistry.views.put(2, new View(parent.getContext()));
        runtime.overlayRegistry.overlays.put(3, new View(parent.getContext()));
        runtime.stateStore.data = "state";
        int[] viewsAtRelease = {-1};
        runtime.listeners.add(new EngineListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void release() {
                // Counts the views at the moment the listener is told, so the expected 2 shows
                // that listeners run before the views are cleared.
                viewsAtRelease[0] = runtime.viewRegistry.views.size();
            }
        });

        new ResetAction(runtime).release();

        assertEquals(2, viewsAtRelease[0]);
        assertEquals(0, runtime.viewRegistry.views.size());
        assertEquals(0, runtime.overlayRegistry.overlays.size());
        assertNull(parented.getParent());
        assertEquals(0, parent.getChildCount());
        assertNull(runtime.stateStore.data);
    }

    @Test
    public void postFrameRunsRunnableAtNextFrame() {
        AtomicBoolean ran = new AtomicBoolean();
        ChoreographerPoster.postFrame(() -> ran.set(true));
        assertFalse(ran.get());

        // Advancing the paused main looper by 20 ms lets the posted frame callback fire, and the
        // check above shows it must not have run before that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(ran.get());
    }

    @Test
    public void parcelStreamSeeksWrittenFieldAndStopsAtMissingLowerId() {
        Parcel parcel = Parcel.obtain();
        ParcelStream writer = new ParcelStream(parcel);
        for (int id = 1; id <= 3; id++) {
            writer.writeField(id);
            parcel.writeInt(id * 100);
        }
        parcel.setDataPosition(0);

        // Seeking field 2 skips field 1 and its int, so the next int read is field 2's payload,
        // 200.
        assertTrue(new ParcelStream(parcel).seekToField(2));
        assertEquals(200, parcel.readInt());
        parcel.setDataPosition(0);
        assertFalse(new ParcelStream(parcel).seekToField(0));
        parcel.recycle();
    }
}
