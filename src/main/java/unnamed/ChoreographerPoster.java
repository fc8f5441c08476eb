/*
 * Runs a runnable once on the next display frame, through the calling thread's Choreographer,
 * which needs a Looper.
 */
package unnamed;

import android.view.Choreographer;

public abstract class ChoreographerPoster {
    public static void postFrame(Runnable runnable) {
        Choreographer choreographer = Choreographer.getInstance();
        choreographer.postFrameCallback(new RunnableFrameCallback(runnable));
    }
}
