/*
 * Defines how the album detail screen and its presenter talk to each other. The view receives its
 * presenter through accept. The presenter then drives the view with list updates, counts, rename
 * results, video size, playback-state displays and orientation layouts.
 */
package com.arcsoft.privarex.cloudalbum;

import com.arcsoft.closeli.BasePresenter;
import com.arcsoft.privarex.ValueConsumer;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;

import java.util.List;

public interface AlbumDetailContract {

    interface AlbumDetailView extends ValueConsumer<BaseAlbumView> {

        /**
         * As the presenter uses it, errorCode is 0 on success, otherwise the server code or -1,
         * and counter is the item count after the change.
         */
        void updateCount(int errorCode, int counter);

        void setVideoSize(int width, int height);

        void renameResult(int ret, String text);

        void showItems(List<CloudClipInfo> items);

        void clearList();

        void refreshList();

        void updatePlayState(int status, int error);

        void hideControls();

        void resetControls();

        void showPlaying();

        void showPaused();

        void showBuffering();

        void showNotSupported();

        void showError();

        void showEnded();

        void showLandscapeLayout();

        void showPortraitLayout();
    }

    interface BaseAlbumView extends BasePresenter {

    }
}
