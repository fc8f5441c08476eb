package unnamed;

import android.content.Context;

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
        // Kind 0 gives a new ImportJob on every call. Any other kind gives the "elnobex"
        // preferences, private to this app.
        switch (this.kind) {
            case 0:
                return new ImportJob(this.activity);
            default:
                return this.activity.getSharedPreferences("elnobex", Context.MODE_PRIVATE);
        }
    }
}
