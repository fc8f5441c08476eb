/*
 * Maps a frame to the Resumable that continues it, which here is the frame itself.
 */
package unnamed;

public abstract class LangSupport {
    /**
     * The Resumable that resumes frame: the frame itself, since nothing intercepts here.
     */
    public static Resumable completerOf(ResumableFrame frame) {
        return frame;
    }
}
