/*
 * Ties auto-play to a Lifecycle. bind registers the observer, resume starts the controller, stop
 * stops it, and destroy releases its pending messages and unregisters the observer.
 */
package com.arcsoft.flybanner;

import android.arch.lifecycle.DefaultLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.util.Log;

/**
 * Activity生命周期监听器
 */
public class LifeHolder implements DefaultLifecycleObserver {

    private AutoPlayController autoPlayController;
    private Lifecycle lifecycle;

    public void bind(Lifecycle lifecycle, AutoPlayController autoPlayController) {
        this.lifecycle = lifecycle;
        this.autoPlayController = autoPlayController;
        // With a null lifecycle nothing is registered, so no callbacks ever arrive.
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }


    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        Log.i("LifeFragment", "onDestroy22");
        if (autoPlayController != null) {
            autoPlayController.release();
        }
        if (lifecycle != null) {
            // Unregistering after release ends all further callbacks from this owner.
            lifecycle.removeObserver(this);
        }

    }

    @Override
    public void onResume(LifecycleOwner owner) {
        if (autoPlayController != null) {
            // start() does nothing when auto-play is disabled or already running.
            autoPlayController.start();
        }

        Log.i("LifeFragment", "onResume22");
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        Log.i("LifeFragment", "onStop22");
        if (autoPlayController != null) {
            autoPlayController.stop();
        }
    }

}
