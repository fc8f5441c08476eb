package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A thread-safe queue of Runnables that carries its dispatch policy.
 */
public final class TaskQueue extends ConcurrentLinkedQueue<Runnable> {
    public final TaskDispatcher policy;

    public TaskQueue(TaskDispatcher policy) {
        this.policy = policy;
    }
}
