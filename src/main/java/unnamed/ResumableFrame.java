package unnamed;

/**
 * The frame that waits for a DeferredResult.
 */
public interface ResumableFrame extends CallerFrame, Resumable {
}
