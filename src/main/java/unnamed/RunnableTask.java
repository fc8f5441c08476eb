/*
 * Wraps a plain Runnable as a ScheduledTask that records a submission time and a work context. run
 * simply delegates to the wrapped runnable.
 */
package unnamed;

public final class RunnableTask extends ScheduledTask {
    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long submissionTime, WorkContext taskContext) {
        super(submissionTime, taskContext);
        this.runnable = runnable;
    }

    @Override
    public final String toString() {
        String name = this.runnable.getClass().getSimpleName();
        String hex = ObjectIds.identityHex(this.runnable);
        // Produces Task[SimpleName@identityHex, submissionTime, taskContext] for the wrapped
        // runnable.
        return "Task[" + name + '@' + hex + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }

    @Override
    public final void run() {
        this.runnable.run();
    }
}
