/*
 * Passes a menu-visibility change directly to the given support fragment.
 */
package android.support.v13.app;

import android.support.v4.app.Fragment;

class FragmentCompatICS {
    public static void setMenuVisibility(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
    }
}
