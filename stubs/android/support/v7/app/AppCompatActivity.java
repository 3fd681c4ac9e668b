/*
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR that
 * Maven can't put on a class path: a plain android.app.Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
