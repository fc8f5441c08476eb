/*
 * Hands a finished result on to a waiting frame, first turning any FailedState into a
 * FailureResult that carries the same cause. completeInternal resumes through the frame's
 * completer with the cancellable resume, while complete resumes the frame directly.
 */
package unnamed;

public class DeferredResult extends CoroutineBase implements CallerFrame {
    public final ResumableFrame future;

    @Override
    public final CallerFrame getFuture() {
        return this.future;
    }

    public DeferredResult(ContextElement parentContext, ResumableFrame future) {
        super(parentContext, true);
        this.future = future;
    }

    @Override
    public final void completeInternal(Object state) {
        // The completer comes from the frame itself, so both completion paths reach the same
        // waiting frame with the same converted state.
        Resumable resumable = LangSupport.completerOf(this.future);
        if (state instanceof FailedState) {
            Throwable cause = ((FailedState) state).cause;
            state = new FailureResult(cause);
        }

        ResumeSupport.resumeCancellable(resumable, state);
    }

    @Override
    public final void complete(Object state) {
        if (state instanceof FailedState) {
            Throwable cause = ((FailedState) state).cause;
            state = new FailureResult(cause);
        }

        this.future.resume(state);
    }
}
