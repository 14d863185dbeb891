/*
 * Stand-in for the Android support library's android.support.v7.app.AppCompatActivity:
 * the framework's Activity, with no compatibility layer on top.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
