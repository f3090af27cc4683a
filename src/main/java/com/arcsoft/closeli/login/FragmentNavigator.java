/*
 * Static helpers that replace the fragment in a container and push the transaction on the back
 * stack under the given tag. The two helpers differ only in the custom animations they set.
 */
package com.arcsoft.closeli.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import tosee.tocoding.com.en.R;

public class FragmentNavigator {

    public static void replaceWithSlideAnim(FragmentManager fragmentManager, Fragment fragmentToShow, int containerId, String tag) {//slide from right. slide to left
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animations are, in order, enter, exit, then popEnter and popExit; the last two
        // run when this back-stack entry is popped.
        transaction.setCustomAnimations(R.anim.fragment_slide_right_in,
                R.anim.fragment_slide_left_out,
                R.anim.fragment_slide_left_in,
                R.anim.fragment_slide_right_out);
        transaction.replace(containerId, fragmentToShow,tag);
        transaction.addToBackStack(tag);
        // commit() schedules the transaction rather than running it at once, and it throws if
        // called after the activity has saved its state.
        transaction.commit();
    }

    public static void replaceWithoutEnterAnim(FragmentManager fragmentManager, Fragment fragmentToShow, int containerId, String tag) {// slide left out
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // An enter animation of 0 means none, so the new fragment appears at once while the old
        // one still slides out to the left.
        transaction.setCustomAnimations(0, R.anim.fragment_slide_left_out, R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
        transaction.replace(containerId, fragmentToShow,tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }
}
