/*
 * Shows one fragment at a time in a single container. The constructor adds every fragment hidden
 * in its own transaction and then selects index 0. selectTab shows the chosen fragment, hides all
 * the others and records the index that getCurrentFragment reads. An empty list leaves nothing
 * shown and makes getCurrentFragment throw.
 */
package app.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class FragmentSwitcher {
    private int containerId;
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    public FragmentSwitcher(FragmentManager fragmentManager, int containerId, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragments = fragments;
        initFragments();
    }

    private void initFragments() {
        for (Fragment fragment : fragments) {
            fragmentManager.beginTransaction()
                    .add(containerId, fragment)
                    .hide(fragment)
                    .commit();
        }
        selectTab(0);
    }

    private int selectedIndex;

    /**
     * Each fragment gets its own transaction. An index outside the list hides every fragment but
     * is still stored, and getCurrentFragment then throws.
     */
    public void selectTab(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(i);
            if (i == index) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(selectedIndex);
    }
}
