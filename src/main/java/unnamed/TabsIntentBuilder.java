/*
 * Assembles a Custom Tabs VIEW intent from fields the caller sets.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the VIEW intent that opens a link in a Custom Tab. The caller sets extras and mode before
 * build.
 */
public final class TabsIntentBuilder {
    public final Intent intent = new Intent("android.intent.action.VIEW");
    public Bundle extras;
    public int mode;

    /**
     * The intent and its start-animation options, which are null here.
     */
    public final KeyValue build() {
        if (this.extras != null) {
            this.intent.putExtras(this.extras);
        }
        // Put after the extras, so mode wins if the extras carry the same key; every build writes
        // into the same Intent.
        this.intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", this.mode);
        return new KeyValue(this.intent, null);
    }
}
