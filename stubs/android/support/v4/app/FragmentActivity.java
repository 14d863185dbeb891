/*
 * Stand-in for the Android support library's android.support.v4.app.FragmentActivity, as far as
 * Glide 3.7.0 needs it: Glide.with(...) is declared for it and Glide's RequestManagerRetriever
 * tests a context with instanceof FragmentActivity, so the class must exist for Glide to compile
 * against and to run. No screen of this app is one (AppCompatActivity does not extend it), so
 * Glide always takes its framework Activity path.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
