/*
 * Hides the view given to setView by setting it GONE, then plays the bottom_out animation on it;
 * setView must be called first, because run() uses the view without a null check.
 */
package com.arcsoft.privarex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.arcsoft.privarex.IPCamApplication;

import tosee.tocoding.com.en.R;

public class HideViewRunnable implements Runnable {
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(IPCamApplication.getAppContext(), R.anim.bottom_out);
        view.startAnimation(animation);
    }
}
