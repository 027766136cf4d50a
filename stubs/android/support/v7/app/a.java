// Stand-in for the appcompat action bar (obfuscated name "a"): a thin wrapper over the
// platform android.app.ActionBar of the activity's theme.
package android.support.v7.app;

/**
 * Action bar wrapper. Each method forwards to the platform action bar.
 */
public class a {
    private final android.app.ActionBar bar;

    a(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Sets the title. */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** Hides the bar. */
    public void b() {
        bar.hide();
    }

    /** Puts the given drawable on the home button. */
    public void a(int resId) {
        bar.setIcon(resId);
    }

    /** setDisplayHomeAsUpEnabled. */
    public void c(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** setHomeButtonEnabled. */
    public void d(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    /** setDisplayShowHomeEnabled. */
    public void a(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    /** setDisplayUseLogoEnabled. */
    public void b(boolean enabled) {
        bar.setDisplayUseLogoEnabled(enabled);
    }
}
