/*
 * Extends ResultCallback with notImplemented, the third possible answer to a call.
 */
package unnamed;

/**
 * The reply to one method call: success, error, or notImplemented when no case handles the method.
 */
public interface SettingsHolder extends ResultCallback {
    void notImplemented();
}
