/*
 * Holds one handler for each direction; invoke wraps the method and its arguments into a KeyValue
 * call before handing it over.
 */
package unnamed;

/**
 * The method channel between the activity and the Dart UI. Calls from the Dart UI reach handler;
 * calls to the Dart UI reach dartHandler, which the Dart side sets when it listens.
 */
public final class WebBridge {
    public ChannelCallHandler handler;
    public ChannelCallHandler dartHandler;

    public final void setHandler(ChannelCallHandler handler) {
        this.handler = handler;
    }

    public final void invoke(String method, Object arguments, SettingsHolder callback) {
        ChannelCallHandler dart = this.dartHandler;
        // Without a Dart handler, every outgoing call is answered with notImplemented at once.
        if (dart == null) {
            callback.notImplemented();
            return;
        }
        dart.onMethodCall(new KeyValue(method, arguments), callback);
    }
}
