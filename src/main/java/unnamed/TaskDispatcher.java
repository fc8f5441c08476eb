/*
 * needsDispatch tells whether a task must be dispatched, and dispatch hands it on together with
 * its queue.
 */
package unnamed;

public interface TaskDispatcher {
    boolean needsDispatch();

    void dispatch(TaskQueue queue, Runnable task);
}
