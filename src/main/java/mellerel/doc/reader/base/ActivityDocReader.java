package mellerel.doc.reader.base;

import android.app.Activity;

/**
 * Base class of the app's screens; they use only what Activity offers.
 */
public class ActivityDocReader extends Activity {
}
