package unnamed;

import android.app.Activity;

/**
 * Base of the activity that hosts the engine. The engine's view is not part of this source set, so
 * it adds nothing to Activity here.
 */
public abstract class HostActivity extends Activity {
}
