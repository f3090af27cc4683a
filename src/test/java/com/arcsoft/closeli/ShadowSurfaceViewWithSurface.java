/*
 * Gives every SurfaceView a holder that returns a real Surface. The shadow replaces Robolectric's
 * own SurfaceView shadow wherever this class is configured.
 */
package com.arcsoft.closeli;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's side of a SurfaceView: Robolectric's holder has no Surface, where a device's holder
 * has one once the view is shown, so the player's check of it (CLXBasePlayer.onPrepared) finds one.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        // Created once per shadow, so every getSurface call on that view returns the same object.
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
