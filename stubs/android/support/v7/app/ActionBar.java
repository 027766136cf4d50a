// Stand-in for appcompat's android.support.v7.app.ActionBar: a thin wrapper over the platform
// android.app.ActionBar of the activity's theme.
package android.support.v7.app;

/**
 * Support action bar, as returned by AppCompatActivity.getSupportActionBar(). Each method
 * forwards to the platform action bar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void hide() {
        bar.hide();
    }

    /** Puts the given drawable on the home button. */
    public void setIcon(int resId) {
        bar.setIcon(resId);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayUseLogoEnabled(boolean enabled) {
        bar.setDisplayUseLogoEnabled(enabled);
    }
}
