/*
 * Receives the Dart side's answer to openLink and updates the activity's pending link to match.
 */
package unnamed;

import com.elnobex.app.MainActivity;

/**
 * Answer to openLink: once the Dart side has opened the link, it is no longer pending. An error or
 * notImplemented leaves it for initialLink.
 */
public final class OpenLinkCallback implements SettingsHolder {
    public final MainActivity activity;

    public OpenLinkCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void success(Object result) {
        // Any success clears the link, whatever the result value is.
        this.activity.pendingLink = null;
    }

    @Override
    public final void error(String code, String message, Object details) {
    }

    @Override
    public final void notImplemented() {
    }
}
