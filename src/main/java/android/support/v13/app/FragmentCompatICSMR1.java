/*
 * Passes a user-visible hint directly to the given support fragment.
 */
package android.support.v13.app;

import android.support.v4.app.Fragment;

class FragmentCompatICSMR1 {
    public static void setUserVisibleHint(Fragment f, boolean isVisible) {
        f.setUserVisibleHint(isVisible);
    }
}
