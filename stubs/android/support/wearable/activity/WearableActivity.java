// Stand-in for the Wear support library's WearableActivity (com.google.android.support:wearable is not
// served): an Activity that may stay on in the watch's ambient mode, which no device here has.
package android.support.wearable.activity;

import android.app.Activity;

/**
 * Lacks the real class's ambient callbacks, such as onEnterAmbient.
 */
public class WearableActivity extends Activity {

  /** No device here has an ambient mode, so the screen stays as it is. */
  public void setAmbientEnabled() {
  }
}
