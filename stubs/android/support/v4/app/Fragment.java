/*
 * Stand-in for the Android support library's android.support.v4.app.Fragment, as far as Glide
 * 3.7.0 needs it: Glide.with(...) is declared for it and Glide's SupportRequestManagerFragment
 * extends it, so the class must exist for Glide to compile against and to load. This app has no
 * support fragments, so Glide never makes one.
 */
package android.support.v4.app;

public class Fragment {
}
