/*
 * Drives the native title bar shown above a bridged web view. bindViews looks up the bar's views
 * and wires their clicks, and applyTheme reads a JSON theme from the page to set bar visibility,
 * colours, texts and the back-button style. A back action goes either straight to a native
 * TitleBarCallback or is first offered to the page, depending on the flag applyTheme stores. When
 * the web view shows its network error page, back goes to the callback. bindViews must run before
 * setTitle or applyTheme, because both use the views it finds.
 */
package com.arcsoft.closeli.hybirdbridge.presenter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adddevice.callback.TitleBarCallback;
import com.arcsoft.closeli.h5.model.ThemeBean;
import com.arcsoft.closeli.hybirdbridge.CLXWebView;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.v2.clsdk.dns.DnsManager;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

/**
 * 顶部bar管理，主要处理返回按钮逻辑及右侧按钮
 */
public class TitleBarController {
    /**
     * Last back-button type a theme set to something other than -1; it is sent to the page on
     * back. It stays 0 until a theme sets it.
     */
    private int backButtonType;
    private HybridController bridge;
    private CLXWebView webView;
    private View barLayout;
    private View barView;
    private TextView titleText;
    private ImageView backButton;
    private TextView cancelButton;
    private TextView rightButton;
    private TitleBarCallback backListener;
    private Context context;
    /**
     * While true, back goes straight to backListener; applyTheme can set it to false so the page
     * is asked first.
     */
    private boolean backToWeb = true;

    public TitleBarController(Context context, HybridController bridge) {
        this.context = context;
        this.bridge = bridge;
    }

    /**
     * 绑定相关view
     * @param webView bridge
     * @param barView bar
     * @param barLayout 标题栏所在的布局
     */
    public void bindViews(CLXWebView webView, View barView, View barLayout) {
        this.barView = barView;
        this.webView = webView;
        this.barLayout = barLayout;
        backButton = (ImageView) barView.findViewById(R.id.iv_jsbridge_activity_back);
        cancelButton = (TextView) barView.findViewById(R.id.iv_jsbridge_activity_cancel);
        rightButton = (TextView) barView.findViewById(R.id.iv_jsbridge_activity_right);
        titleText = (TextView) barView.findViewById(R.id.tv_jsbridge_activity_title);

        // A right-button click only notifies the page; no native action is taken.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bridge != null && bridge.getPlayer() != null && bridge.getPlayer().methods != null) {
                    try {
                        bridge.getPlayer().methods.titleBarRightButtonClick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Both buttons start with backClick. applyTheme only ever switches them to closeClick and
        // does not set backClick back.
        backButton.setOnClickListener(backClick);
        cancelButton.setOnClickListener(backClick);
    }

    public void onBackPressed() {
        // Handles the system back key with the same choice the buttons make, based on the current
        // flag.
        if (backToWeb) {
            if (backListener != null) {
                backListener.onBack();
            }
        } else {
            handleBack();
        }
    }

    /**
     * 处理返回
     */
    private void handleBack() {
        // The page is not asked while the web view shows its network error page; the native
        // callback handles back instead.
        if (webView.isOnNetworkErrorPage()) {
            if (backListener != null) {
                backListener.onBack();
            }
        } else {
            if (bridge != null && bridge.getPlayer() != null && bridge.getPlayer().methods != null) {
                try {
                    // The stored type is sent as a string, for example "1" after a cancel-style
                    // theme.
                    bridge.getPlayer().methods.titleBarBackButtonClick(String.valueOf(backButtonType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backListener != null) {
                backListener.onBack();
            }
        }
    };

    View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBack();
        }
    };

    public void setBackListener(TitleBarCallback backListener) {
        this.backListener = backListener;
    }

    /**
     * 设置工具栏标题
     * @param title
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 应用主题
     * @param source
     * @param backToWebFlag
     */
    public void applyTheme(JSONObject source, final boolean backToWebFlag) {
        backToWeb = backToWebFlag;
        ThemeBean theme = new ThemeBean();
        // Missing numeric keys become -1 and missing strings become "". parseColor treats "" as no
        // colour given.
        theme.theme = source.optInt("theme", -1);
        theme.titleColor = source.optString("titleColor");
        theme.backgroundColor = source.optString("backgroundColor");
        theme.backButtonType = source.optInt("backButtonType", -1);
        theme.backButtonColor = source.optString("backButtonColor");
        theme.backButtonText = source.optString("backButtonText");
        theme.backButtonVisible = source.optInt("backButtonVisible", -1);
        theme.rightButtonText = source.optString("rightButtonText");
        theme.rightButtonColor = source.optString("rightButtonColor");
        theme.rightButtonVisible = source.optInt("rightButtonVisible", -1);
        applyThemeBar(theme);
        applyBackButton(theme);
        applyRightButton(theme);
        // Only a false flag rewires the buttons, so their clicks then go through handleBack.
        if (!backToWebFlag) {
            backButton.setOnClickListener(closeClick);
            cancelButton.setOnClickListener(closeClick);
        }
    }

    /**
     * 处理标题栏的显示及颜色
     * @param theme
     */
    private void applyThemeBar(ThemeBean theme) {
        // Theme 1 hides both views and returns before any colours are applied. Theme 2 hides only
        // the outer layout. Other values, including -1, leave the layout as it was.
        barView.setVisibility(View.VISIBLE);
        if (theme.theme == 0) {
            // default theme
            barLayout.setVisibility(View.VISIBLE);
            barView.setVisibility(View.VISIBLE);
        } else if (1 == theme.theme) {
            // hide bar
            barLayout.setVisibility(View.GONE);
            barView.setVisibility(View.GONE);
            return;
        } else if (2 == theme.theme) {
            // hide bar layout only
            barLayout.setVisibility(View.GONE);
        }
        // 标题颜色
        int titleColor = parseColor(theme.titleColor);
        // A result of 1 means no usable colour, so the current title colour is kept.
        if (titleColor != 1) {
            titleText.setTextColor(titleColor);
        }
        // 背景颜色
        int background = parseColor(theme.backgroundColor);
        if (background != 1) {
            barView.setBackgroundColor(background);
        }
    }

    /**
     * 处理返回按钮
     * @param theme
     */
    private void applyBackButton(ThemeBean theme) {
        final String UTC_URL_PART = "/lecam/service/support/getUtcTime";
        String url = DnsManager.getPurchaseServer() + UTC_URL_PART;
        if (null == backButton) {
            return ;
        }
        // A visibility of 0 hides both back controls. Any other value, including -1, shows them
        // according to the type.
        if (0 == theme.backButtonVisible) {
            backButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        // A type of -1 keeps the earlier type for handleBack. The switch below uses the theme's
        // own value, so -1 changes no icon and leaves the image button shown.
        if(-1 != theme.backButtonType){
            this.backButtonType = theme.backButtonType;
        }
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        // back button type
        if (0 == theme.backButtonType) {
            backButton.setImageResource(R.drawable.ref_nav_back);
        } else if (1 == theme.backButtonType) {
            backButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(theme.backButtonText);
        } else if (2 == theme.backButtonType) {
            backButton.setImageResource(R.drawable.home_drawer);
        }
        // A given colour sets the cancel text for type 1 and tints the image otherwise. Without a
        // colour, the image tint is cleared.
        int backButtonColor = parseColor(theme.backButtonColor);
        if (backButtonColor != 1) {
            if (1 == theme.backButtonType) {
                cancelButton.setTextColor(backButtonColor);
            } else {
                backButton.setColorFilter(backButtonColor);
            }
        } else {
            backButton.clearColorFilter();
        }
    }

    private void applyRightButton(ThemeBean theme) {
        if (null == rightButton) {
            return;
        }
        if (0 == theme.rightButtonVisible) {
            rightButton.setVisibility(View.GONE);
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        // The text is set even when the theme gave none, which leaves the button showing an empty
        // label.
        rightButton.setText(theme.rightButtonText);
        int rightButtonColor = parseColor(theme.rightButtonColor);
        if (rightButtonColor != 1) {
            rightButton.setTextColor(rightButtonColor);
        }
    }

    /**
     * 解析 "r,g,b,a" 格式的颜色，返回1表示未指定或解析失败
     */
    private int parseColor(String data) {
        // Parses "r,g,b,a". For example, "255,0,0,0.5" gives red ff, green 00, blue 00 and alpha
        // (int)(0.5*255)=127, which is 7f, so the result is #7fff0000. Any failure, such as fewer
        // than four parts or text that is not a number, returns 1.
        if (TextUtils.isEmpty(data))
            return 1;

        try{
            String[] colorPiece = data.split(",");
            // "%2s" left-pads a single hex digit with a space, which replace turns into a leading
            // zero; for example 0 becomes "00".
            String red = String.format("%2s",Integer.toHexString(Integer.valueOf(colorPiece[0]))).replace(" ","0");
            String green = String.format("%2s",Integer.toHexString(Integer.valueOf(colorPiece[1]))).replace(" ","0");
            String blue = String.format("%2s",Integer.toHexString(Integer.valueOf(colorPiece[2]))).replace(" ","0");
            String alpha = String.format("%2s", Integer.toHexString((int) (Float.valueOf(colorPiece[3]) * 255))).replace(" ","0");
            return Color.parseColor(String.format("#%s%s%s%s",alpha,red,green,blue));
        }catch (Exception e){
            Logger.error("title", e.getMessage());
        }
        return 1;
    }
}
