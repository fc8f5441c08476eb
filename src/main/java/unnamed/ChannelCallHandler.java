/*
 * Handles one incoming method call and answers it through the given result.
 */
package unnamed;

public interface ChannelCallHandler {
    /**
     * call.first is the method name and call.second its arguments.
     */
    void onMethodCall(KeyValue call, SettingsHolder result);
}
