/*
 * Gives each screen fragment its own child fragment manager. Subclasses swap screens into one of
 * their views with replaceFragment, and the activity asks popFragment to undo one step on Back
 * before it gives up.
 */
package com.meldaro.shopproductlist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the fragments NavigationActivity shows in content_frame. A container keeps its screens
 * as child fragments, so Back pops its own child back stack first.
 */
public class BaseContainerFragments extends Fragment {

    /**
     * Shows fragment in this fragment's view containerId.
     */
    protected void replaceFragment(int containerId, Fragment fragment) {
        // The transaction is not added to the back stack, so popFragment does not undo a screen
        // shown this way.
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Pops one child from this fragment's back stack and says true; false when there is none, and
     * NavigationActivity then finishes.
     */
    public boolean popFragment() {
        if (!isAdded()) {
            return false;
        }
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
