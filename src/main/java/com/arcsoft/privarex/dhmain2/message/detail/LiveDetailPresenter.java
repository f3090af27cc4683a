/*
 * Live variant of the detail presenter: after the base reset it adds live controls, and on
 * rotation it picks portrait layout with live controls or landscape layout alone.
 */
package com.arcsoft.privarex.dhmain2.message.detail;

import android.content.res.Configuration;

public class LiveDetailPresenter extends BaseDetailPresenter {
    LiveDetailPresenter(MessageContract.View view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        view.showLiveControls();
    }

    @Override
    public void onConfigChanged(android.content.res.Configuration config) {
        super.onConfigChanged(config);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.showPortraitLayout();
            view.showLiveControls();
        } else {
            view.showLandscapeLayout();
        }
    }
}
