// Stand-in for appcompat's android.support.v7.app.ActionBar: the same wrapper as class a.
package android.support.v7.app;

/**
 * Support action bar, as returned by AppCompatActivity.getSupportActionBar().
 */
public class ActionBar extends a {
    ActionBar(android.app.ActionBar bar) {
        super(bar);
    }
}
