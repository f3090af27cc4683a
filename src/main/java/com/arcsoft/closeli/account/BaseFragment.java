/*
 * Base fragment that keeps the host activity and its application context while attached, and turns
 * layout size changes into keyboard show or hide events. As a
 * ResizeConstraintLayout.OnResizeListener, onSizeChanged compares the old and new heights and
 * packs the result into a Message. It sends that Message through a WeakHandler. The
 * Handler.Callback built in the constructor reads the Message back and calls onKeyboardShown or
 * onKeyboardHidden, which subclasses override. Back key handling and navigation completion are
 * also empty hooks for subclasses to fill in.
 */
package com.arcsoft.closeli.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.h5.BaseH5Fragment;
import com.arcsoft.privarex.utils.WeakHandler;
import com.arcsoft.closeli.widget.ResizeConstraintLayout;

public class BaseFragment extends BaseH5Fragment implements ResizeConstraintLayout.OnResizeListener {

    /**
     * Application context of the host, set in onAttach(Activity); it is not the activity itself.
     */
    protected Context context;
    /**
     * Host activity, set in onAttach(Activity) and cleared in onDetach, so it is null while the
     * fragment is detached.
     */
    protected Activity activity;

    private WeakHandler resizeHandler;

    public BaseFragment() {
        // The callback must exist before the WeakHandler is built on the next step, because the
        // handler is created from it. The field declaration has no initializer, so this assignment
        // is its only value.
        messageCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == HANDLER_MESSAGE) {
                    if (msg.arg1 == KEY_BOARD_HIDE) {
                        onKeyboardShown();
                    } else {
                        onKeyboardHidden();
                    }
                }
                // Returning false reports the message as not consumed by this callback.
                return false;
            }
        };
        resizeHandler = new WeakHandler(messageCallback);
    }

    public interface FragmentCallback {
        void onFragmentReady(BaseFragment observer);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The listener is told only when it is non-null and show is true; onNavigationDone runs in
     * every case.
     */
    public void notifyCallback(FragmentCallback callback, boolean show) {
        if (null != callback && show) {
            callback.onFragmentReady(this);
        }
        onNavigationDone();
    }

    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected boolean onBackKey(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Routes key events from outside into the onBackKey hook, which returns false in this base
     * class.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return onBackKey(keyCode, event);
    }

    protected void onNavigationDone() {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // An old height of 0 means the view had no earlier size to compare against, so no message
        // is sent.
        if (oldh == 0) {
            return;
        }
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight = r.top;
        Resources res = activity.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");  //获取NavigationBar的高度
        // If the platform has no navigation_bar_height resource, the id is 0 and the height is
        // taken as 0.
        int navigationBarHeight = resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;

        int keyboardHeight = 0;
        int status = KEY_BOARD_HIDE;
        // Example: oldh 1920 and h 1100 give keyboardHeight 820, above a status bar of 72 and a
        // navigation bar of 144, so SHOW is sent. A shrink of 60 is no larger than the status bar
        // and stays HIDE, as does an equal or taller height.
        if (h < oldh) {
            status = KEY_BOARD_SHOW;
            keyboardHeight = oldh - h;
            if (keyboardHeight <= statusBarHeight || keyboardHeight <= navigationBarHeight) {
                status = KEY_BOARD_HIDE;
            }
        }

        Message message = new Message();
        message.what = HANDLER_MESSAGE;
        message.arg1 = status;

        resizeHandler.sendMessage(message);
    }

    private static final int KEY_BOARD_HIDE = 1;
    private static final int KEY_BOARD_SHOW = 2;
    private static final int HANDLER_MESSAGE = 3;
    private Handler.Callback messageCallback;

    public void onKeyboardShown() {
    }

    public void onKeyboardHidden() {
    }
}
