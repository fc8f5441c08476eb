/*
 * Checks, under Robolectric, a task queue drained in batches, a task's description, a deferred
 * result that resumes a waiting frame, an adapter that relays window layouts to listeners, and an
 * edge filter for display features. RecordingFrame keeps each state it is resumed with, and
 * CountingDispatcher always asks for dispatch but only records what it is handed, so a drainer
 * that gives way can be seen without anything running later. The tests share only the current
 * thread's uncaught-exception handler and interrupt flag, and the tests that change them put them
 * back in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import androidx.window.extensions.layout.WindowLayoutInfo;
import androidx.window.sidecar.SidecarDisplayFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkerWindowPiecesTest {
    private static final class RecordingFrame implements ResumableFrame {
        final List<Object> resumed = new ArrayList<>();

        @Override
        public CallerFrame getFuture() {
            return null;
        }

        @Override
        public void resume(Object state) {
            resumed.add(state);
        }
    }

    private static final class CountingDispatcher implements TaskDispatcher {
        final List<Runnable> dispatched = new ArrayList<>();

        @Override
        public boolean needsDispatch() {
            return true;
        }

        @Override
        public void dispatch(TaskQueue queue, Runnable task) {
            dispatched.add(task);
        }
    }

    @Test
    public void drainerRunsAllTasksAndReportsFailure() {
        List<String> ran = new ArrayList<>();
        List<Throwable> reported = new ArrayList<>();
        RuntimeException boom = new RuntimeException("boom");
        TaskQueue queue = new TaskQueue(new CountingDispatcher());
        queue.add(() -> {
            ran.add("second");
            throw boom;
        });
        queue.add(() -> ran.add("third"));
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
        // The drainer is expected to report a task's failure to the current thread's handler, so
        // swapping in this handler captures the exception.
        thread.setUncaughtExceptionHandler((t, e) -> reported.add(e));
        try {
            // The runnable given to the constructor runs before anything in the queue, and the
            // throwing second task must not stop the third.
            new QueueDrainer(queue, () -> ran.add("first")).run();
        } finally {
            thread.setUncaughtExceptionHandler(old);
        }
        assertEquals(List.of("first", "second", "third"), ran);
        assertEquals(List.of(boom), reported);
    }

    @Test
    public void drainerYieldsToDispatcherAfterSixteenTasks() {
        int[] count = {0};
        CountingDispatcher dispatcher = new CountingDispatcher();
        TaskQueue queue = new TaskQueue(dispatcher);
        for (int i = 1; i < 20; i++) {
            queue.add(() -> count[0]++);
        }
        QueueDrainer drainer = new QueueDrainer(queue, () -> count[0]++);
        drainer.run();
        // 19 tasks are queued plus the initial one, and 16 runs are expected (the initial task and
        // 15 queued ones). Yet only 3 of the 19 remain, so one more task has left the queue
        // without running before the drainer hands itself to the dispatcher.
        assertEquals(16, count[0]);
        assertEquals(3, queue.size());
        assertEquals(List.of(drainer), dispatcher.dispatched);
    }

    @Test
    public void runnableTaskDescribesAndRunsItsRunnable() {
        boolean[] ran = {false};
        Runnable runnable = () -> ran[0] = true;
        WorkContext context = new WorkContext() {
            @Override
            public String toString() {
                return "ctx";
            }
        };
        RunnableTask task = new RunnableTask(runnable, 42L, context);
        // Built the way the task is expected to name its runnable: the simple class name, '@' and
        // the identity hash in hex. It cannot be a literal because a lambda's hash differs from
        // run to run.
        String expected = "Task[" + runnable.getClass().getSimpleName() + '@'
                + Integer.toHexString(System.identityHashCode(runnable)) + ", 42, ctx]";
        assertEquals(expected, task.toString());
        task.run();
        assertTrue(ran[0]);
    }

    @Test
    public void deferredResultResumesTheWaitingFrame() {
        RecordingFrame frame = new RecordingFrame();
        IllegalStateException cause = new IllegalStateException();
        new DeferredResult(EmptyContext.INSTANCE, frame).complete("value");
        // A FailedState is expected to arrive as a FailureResult that holds the very same cause.
        new DeferredResult(EmptyContext.INSTANCE, frame).complete(new FailedState(cause));
        // With the thread's interrupt flag set, completing is expected to resume with a
        // CancellationException instead of the value. The finally block clears the flag so later
        // tests start uninterrupted.
        Thread.currentThread().interrupt();
        try {
            new DeferredResult(EmptyContext.INSTANCE, frame).completeInternal("x");
        } finally {
            Thread.interrupted();
        }
        assertEquals(3, frame.resumed.size());
        assertEquals("value", frame.resumed.get(0));
        assertSame(cause, ((FailureResult) frame.resumed.get(1)).cause);
        assertTrue(((FailureResult) frame.resumed.get(2)).cause instanceof CancellationException);
    }

    @Test
    public void layoutAdapterReplaysLayoutAndStopsAfterRemoval() {
        WindowLayoutAdapter adapter = new WindowLayoutAdapter(RuntimeEnvironment.getApplication());
        Object feature = new SidecarDisplayFeature();
        adapter.accept(new WindowLayoutInfo(List.of(feature)));
        List<Object> received = new ArrayList<>();
        LayoutCallback listener = received::add;
        // Adding a listener replays the last layout at once, even though that layout arrived
        // before the listener.
        adapter.addListener(listener);
        assertEquals(1, received.size());
        assertEquals(List.of(feature), ((FoldingLayout) received.get(0)).displayFeatures);
        adapter.accept(new WindowLayoutInfo(List.of()));
        assertEquals(List.of(), ((FoldingLayout) received.get(1)).displayFeatures);

        Object result = new ListenerRemovalAction(new ListenerOwner(adapter), listener).invoke();
        // Removal is expected to return Done.INSTANCE, and later layouts no longer reach the
        // listener, so the count stays at 2.
        assertSame(Done.INSTANCE, result);
        adapter.accept(new WindowLayoutInfo(List.of()));
        assertEquals(2, received.size());
    }

    @Test
    public void edgeFilterAcceptsOnlyFeaturesOnAnEdge() {
        SidecarDisplayFeature onEdge = new SidecarDisplayFeature();
        // A left of 0 puts this rectangle on the window's left edge, while the other rectangle
        // starts 5 px in from both the left and the top.
        onEdge.setRect(new Rect(0, 5, 10, 15));
        SidecarDisplayFeature inside = new SidecarDisplayFeature();
        inside.setRect(new Rect(5, 5, 10, 15));
        assertTrue((Boolean) EdgeFeatureFilter.INSTANCE.invoke(onEdge));
        assertFalse((Boolean) EdgeFeatureFilter.INSTANCE.invoke(inside));
    }
}
