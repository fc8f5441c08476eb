/*
 * Runs queued tasks one after another on the current thread: it starts with the given task, then
 * polls the queue until it is empty, reporting each task's failure without stopping. From the
 * sixteenth task on, it asks the dispatcher whether it needs the thread back.
 */
package unnamed;

public final class QueueDrainer implements Runnable {
    public final TaskQueue queue;
    public Runnable current;

    public QueueDrainer(TaskQueue taskQueue, Runnable runnable) {
        this.queue = taskQueue;
        this.current = runnable;
    }

    @Override
    public final void run() {
        TaskQueue taskQueue = this.queue;
        TaskDispatcher dispatcher = taskQueue.policy;
        int i = 0;
        do {
            try {
                this.current.run();
            } catch (Throwable failure) {
                ExceptionReporter.report(EmptyContext.INSTANCE, failure);
            }
            Runnable poll = taskQueue.poll();
            if (poll == null) {
                return;
            }
            this.current = poll;
            // after 16 tasks, hand back to the dispatcher if it wants to run other work
        } while (++i < 16 || !dispatcher.needsDispatch());
        // current already holds the next polled task, so the re-dispatched drainer resumes with it
        // and nothing is lost.
        dispatcher.dispatch(taskQueue, this);
    }
}
