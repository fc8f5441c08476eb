/*
 * Carries the commit outcome from the worker to the UI thread and turns it into a success or a
 * storage error.
 */
package unnamed;

import com.elnobex.app.MainActivity;

/**
 * Answers savePreferences on the UI thread once the commit on the worker has finished.
 */
public final class PreferenceCommitTask implements Runnable {
    public final boolean committed;
    public final SettingsHolder request;
    public final MainActivity activity;

    public PreferenceCommitTask(boolean committed, SettingsHolder request, MainActivity activity) {
        this.committed = committed;
        this.request = request;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.committed) {
            this.request.success(null);
            return;
        }
        // The error code is storage, and the message comes from activity.localize, which is given
        // the same text in three languages; details are null.
        this.request.error("storage", this.activity.localize("数据保存失败，请检查可用存储空间。", "Unable to save data. Check available storage.", "データを保存できません。空き容量を確認してください。"), null);
    }
}
