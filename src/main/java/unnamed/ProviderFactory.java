package unnamed;

import android.content.SharedPreferences;

import com.elnobex.app.MainActivity;

public final class ProviderFactory implements InstanceFactory {
    public final int kind;
    public final MainActivity activity;

    public ProviderFactory(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        int kind = this.kind;
        MainActivity activity = this.activity;

        // Kind 0 gives a new ImportJob on every call. Any other kind gives the "elnobex"
        // preferences opened with mode 0, which is MODE_PRIVATE.
        switch (kind) {
            case 0:
                ImportJob importJobInstance = new ImportJob(activity);
                return importJobInstance;
            default:
                SharedPreferences preferenceInstance = activity.getSharedPreferences("elnobex", 0);
                return preferenceInstance;
        }
    }
}
