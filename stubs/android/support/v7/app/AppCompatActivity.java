// Stand-in for appcompat's AppCompatActivity: a FragmentActivity whose support action bar wraps
// the platform action bar of the activity's theme.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Activity base class giving access to the action bar through the appcompat names.
 */
public class AppCompatActivity extends FragmentActivity {
    private android.app.ActionBar platformBar;
    private ActionBar wrapper;

    /** Returns the action bar wrapper, or null when the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (wrapper == null || platformBar != bar) {
            platformBar = bar;
            wrapper = new ActionBar(bar);
        }
        return wrapper;
    }
}
