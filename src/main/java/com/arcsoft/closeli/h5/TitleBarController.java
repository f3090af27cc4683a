/*
 * Drives a native title bar and status bar placed above a bridge web view, using theme JSON sent
 * by the page. It turns button taps and back presses either into closing the host or into messages
 * for the page. bindViews must run before anything that touches views, because it looks up the
 * buttons and installs the default back handlers, which just close. applyTheme then sets
 * visibility, colors and button styles. When the page takes over back handling, applyTheme swaps
 * those handlers for ones that go through handleBack. A listener must be set for any close or
 * message to happen; without one, taps and back presses do nothing.
 */
package com.arcsoft.closeli.h5;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.h5.TitleBarListener;
import com.arcsoft.closeli.h5.model.ThemeBean;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.google.gson.Gson;

import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class TitleBarController {
    private Context context;
    private View titleBar;
    private ImageView backButton;
    private TextView cancelButton;
    private TextView rightButton;
    private TextView titleText;
    private JSCLBridgeWebView webView;
    /**
     * Stays true until applyTheme says otherwise. While it is true, the hardware back key closes
     * the host without asking the page.
     */
    private boolean interceptBack = true;
    private TitleBarListener listener;
    private View statusBar;

    public TitleBarController(Context context) {
        this.context = context;
    }

    public void bindViews(JSCLBridgeWebView webView, View titleBar, View statusBar) {
        this.titleBar = titleBar;
        this.webView = webView;
        this.statusBar = statusBar;
        backButton = (ImageView) titleBar.findViewById(R.id.iv_jsbridge_activity_back);
        cancelButton = (TextView) titleBar.findViewById(R.id.iv_jsbridge_activity_cancel);
        rightButton = (TextView) titleBar.findViewById(R.id.iv_jsbridge_activity_right);
        titleText = (TextView) titleBar.findViewById(R.id.tv_jsbridge_activity_title);
        // The right button only notifies the page; its message carries nothing but the activity
        // name.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    JsMessage message = JsMessage.create("titleBarRightButtonClick");
                    listener.sendMessage(message.toJsonString());
                }
            }
        });
        backButton.setOnClickListener(backClickListener);
        cancelButton.setOnClickListener(backClickListener);

    }

    /**
     * Puts back the close-only handlers, replacing the page-driven ones applyTheme may have set.
     * interceptBack is left as it is, so onBackPressed behaves the same as before.
     */
    public void bindBackClicks() {
        backButton.setOnClickListener(backClickListener);
        cancelButton.setOnClickListener(backClickListener);
    }
    public void onBackPressed() {
        if (interceptBack) {
            if (listener != null) {
                listener.close();
            }
        } else {
            handleBack();
        }
    }

    /**
     * At the web view's initial URL the host closes. Anywhere else the page is sent a
     * titleBarBackButtonClick message carrying the current backButtonType and handles the back
     * itself.
     */
    private void handleBack() {
        if (webView.isAtInitialUrl()) {
            if (listener != null)
                listener.close();
        } else {
            if (listener != null)
                listener.sendMessage(buildBackClickMessage());
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.close();
            }
        }
    };

    View.OnClickListener jsBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleBack();
        }
    };
    /**
     * Back button style taken from the last theme. It starts at 0 and keeps its value when a later
     * theme omits backButtonType, which parses as -1.
     */
    private int backButtonType;

    public String buildBackClickMessage() {
        JsMessage message = JsMessage.create("titleBarBackButtonClick");
        message.put("backButtonType", backButtonType);
        return message.toJsonString();
    }

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * theme must be non-null. Missing integers become -1 and missing strings become empty. A
     * missing color leaves that color unchanged, except the back button tint, which is cleared. A
     * missing rightButtonText clears the right button's text.
     */
    public void applyTheme(JSONObject theme, boolean interceptBack) {
        this.interceptBack = interceptBack;
        ThemeBean themeBean = new ThemeBean();
        themeBean.theme = theme.optInt("theme", -1);
        themeBean.titleColor = theme.optString("titleColor");
        themeBean.backgroundColor = theme.optString("backgroundColor");
        themeBean.backButtonType = theme.optInt("backButtonType", -1);
        themeBean.backButtonColor = theme.optString("backButtonColor");
        themeBean.backButtonText = theme.optString("backButtonText");
        themeBean.backButtonVisible = theme.optInt("backButtonVisible", -1);
        themeBean.rightButtonText = theme.optString("rightButtonText");
        themeBean.rightButtonColor = theme.optString("rightButtonColor");
        themeBean.rightButtonVisible = theme.optInt("rightButtonVisible", -1);
        applyBarTheme(themeBean);
        applyBackButton(themeBean);
        applyRightButton(themeBean);
        // The handlers are only switched in this direction here. A later call with interceptBack
        // true does not restore the close-only handlers; bindBackClicks does that.
        if (! interceptBack) { // js接管返回
            backButton.setOnClickListener(jsBackListener);
            cancelButton.setOnClickListener(jsBackListener);
        }
    }

    private int savedState = -1;
    private void applyBarTheme(ThemeBean themeBean) {
        /*
        theme 取值：
        0：默认状态
        1：隐藏标题栏和状态栏
        2：隐藏状态栏
         */
        titleBar.setVisibility(View.VISIBLE);
        // The title bar is shown first, so any theme other than 1 leaves it visible. Theme 1 hides
        // both bars and returns before any colors are applied. Theme 2 hides only the status bar,
        // and -1 leaves the status bar as it was.
        if (themeBean.theme == 0) {
            statusBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        } else if ( 1 == themeBean.theme) {
            statusBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            return;
        } else if (2 == themeBean.theme) {
            statusBar.setVisibility(View.GONE);
        }

        int color = parseColor(themeBean.titleColor);
        // 1 is parseColor's "not set" marker.
        if (1 != color) {
            titleText.setTextColor(color);
        }

        color = parseColor(themeBean.backgroundColor);
        if (color != 1) {
            titleBar.setBackgroundColor(color);
        }
    }

    /**
     * backButtonVisible 0 hides both back variants and stops. Any other value shows the image
     * button and hides the cancel text before the type picks a style. Type 1 swaps in the cancel
     * text, and a missing or unknown type keeps whatever image is already set.
     */
    private void applyBackButton(ThemeBean themeBean) {
        if (backButton == null) return;
        if (themeBean.backButtonVisible == 0) {
            backButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        if (-1 != themeBean.backButtonType) this.backButtonType = themeBean.backButtonType;
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        if (themeBean.backButtonType == 0) {
            backButton.setImageResource(R.drawable.ref_nav_back);
        } else if ( 1 == themeBean.backButtonType) { // 取消
            backButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(themeBean.backButtonText);
        } else if (2 == themeBean.backButtonType) {
            backButton.setImageResource(R.drawable.home_drawer);
        }

        // A valid color tints the cancel text for type 1 and the image otherwise. With no valid
        // color, only the image tint is cleared and the cancel text color is left alone.
        int color = parseColor(themeBean.backButtonColor);
        if (color != 1) {
            if (1 == themeBean.backButtonType) {
                cancelButton.setTextColor(color);
            } else {
                backButton.setColorFilter(color);
            }
        } else {
            backButton.clearColorFilter();
        }
    }

    private void applyRightButton(ThemeBean themeBean) {
        if (rightButton == null) return;
        if (themeBean.rightButtonVisible == 0) {
            rightButton.setVisibility(View.GONE);
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(themeBean.rightButtonText);
        int color = parseColor(themeBean.rightButtonColor);
        if (color != 1) {
            rightButton.setTextColor(color);
        }
    }

    // Parses "r,g,b,alpha" into an ARGB color; returns 1 when absent or invalid.
    private int parseColor(String color) {
        // Example: "255,0,0,0.5" gives red ff, green 00 and blue 00, and an alpha of 0.5*255 =
        // 127.5, truncated to 127 = 7f, giving #7fff0000. The %2s padding turns a one-digit hex
        // such as "a" into "0a". Fewer than four parts, or non-numeric parts, throw and fall
        // through to 1.
        if (TextUtils.isEmpty(color)) return 1;
        try {
            String[] argb = color.split(",");
            String rHex = String.format("%2s", Integer.toHexString(Integer.valueOf(argb[0]))).replace(" ", "0");
            String gHex = String.format("%2s", Integer.toHexString(Integer.valueOf(argb[1]))).replace(" ", "0");
            String bHex = String.format("%2s", Integer.toHexString(Integer.valueOf(argb[2]))).replace(" ", "0");
            float alpha = Float.valueOf(argb[3]);
            String aHex = String.format("%2s", Integer.toHexString((int) (alpha * 255))).replace(" ", "0");
            return Color.parseColor(String.format("#%s%s%s%s", aHex, rHex, gHex, bHex));
        } catch (Exception ex) {
            Logger.error("title", ex.getMessage());
        }
        return 1;
    }

    /**
     * Serializes a ThemeBean with only backButtonVisible set to 0, giving JSON that hides the back
     * and cancel buttons once passed to applyTheme. The other fields hold whatever the bean holds
     * by default.
     */
    public static String hiddenBackThemeJson() {
        ThemeBean themeBean = new ThemeBean();
        themeBean.backButtonVisible = 0;
        Gson gson = new Gson();
        return gson.toJson(themeBean);
    }
}
