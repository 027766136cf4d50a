// Stand-in for Vitamio's native library check: there are no native libraries to check.
package io.vov.vitamio;

import android.app.Activity;

/**
 * Library check; always reports the libraries as ready.
 */
public class LibsChecker {
    private LibsChecker() {
    }

    /** Returns true: nothing has to be installed. */
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
