/*
 * Posted to the main thread when an import worker finishes, carrying the copied file and its
 * metadata; run gives the listener either the metadata or null.
 */
package unnamed;

import java.io.File;
import java.util.Map;

/**
 * Answers an import on the main thread. When the activity was destroyed meanwhile, nobody uses the
 * copy, so it is removed and the answer is null.
 */
public final class ImportSuccessTask implements Runnable {
    public final ImportJob job;
    public final File file;
    public final ResultCallback listener;
    public final Map metadata;

    public ImportSuccessTask(ImportJob job, File file, ResultCallback listener, Map metadata) {
        this.job = job;
        this.file = file;
        this.listener = listener;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Checked on the main thread at answer time, so a destroy that happens between the copy
        // and the answer is still seen.
        if (this.job.destroyed) {
            this.file.delete();
            this.listener.success(null);
            return;
        }
        this.listener.success(this.metadata);
    }
}
