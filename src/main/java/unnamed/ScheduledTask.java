/*
 * Base for runnable tasks that keep their submission time and the context they run in.
 */
package unnamed;

public abstract class ScheduledTask implements Runnable {
    public final long submissionTime;
    public final WorkContext taskContext;

    public ScheduledTask(long submissionTime, WorkContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
