/*
 * A settings row that inflates a fixed layout into this RelativeLayout and sets up a title,
 * subtitles, a switch, an arrow, an update icon and a divider. The constructor first reads XML
 * attributes into fields, then initView inflates the layout and copies those fields into the child
 * views, so every setter that touches a child view relies on initView having run outside edit
 * mode. updateTitleLayout is shared by construction, setStyle and setTitleMarginLeft and
 * rearranges the title block by style. The stored switch listener lets setSwitchCheckedQuietly
 * change the switch without firing it.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.privarex.AppStyleables;
import com.kyleduo.switchbutton.SwitchButton;

import tosee.tocoding.com.en.R;

public class SettingItemView extends RelativeLayout {

    private View rootView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView subtitleRightView;
    private TextView subtitleBottomView;
    private ImageView arrowView;
    private ImageView updateView;
    private SwitchButton switchButton;
    private View divideView;

    private String titleText;
    private String subtitleText;
    private String subtitleTextRight;
    private int arrowResId;

    /**
     * clickable and enabled mirror the last values passed to the overridden setters or read from
     * XML.
     */
    private boolean clickable = true;
    private boolean enabled = true;
    private boolean showSwitch = false;
    private boolean showArrow = false;
    private boolean showUpdate = false;
    private boolean showDivide = false;
    private boolean switchClickable = false;
    /**
     * -1 means unset; the first updateTitleLayout call for style 0 or 1 replaces any negative
     * value with the dimension resource and keeps it.
     */
    private int titleMarginLeft = -1;
	private int dividerMarginLeft;
    private int dividerMarginRight;
	/**
	 * Only 0 and 1 change the title block; for any other value updateTitleLayout does nothing.
	 */
	private int style = 0;

    /**
     * Kept so setSwitchCheckedQuietly can reattach the listener after detaching it.
     */
    private CompoundButton.OnCheckedChangeListener switchCheckedListener;

    public SettingItemView(Context context) {
		this(context, null);
	}
	
	public SettingItemView(Context context,
			AttributeSet attrs) {
		super(context, attrs);

        // With no attributes, as from the one-argument constructor, every field keeps its
        // initializer, so arrowResId stays 0 instead of the drawable default used below.
        if(attrs != null) {
            // Values are read by index, so each index must match the position of its entry in this
            // styleable array.
            TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.GeneralEditTextStyleable.SettingItemView);
            try {
                titleText = a.getString(14);
                subtitleText = a.getString(10);
                subtitleTextRight = a.getString(11);
                clickable = a.getBoolean(1, true);
                enabled = a.getBoolean(4, true);
                showSwitch = a.getBoolean(7, false);
                showArrow = a.getBoolean(5, false);
                arrowResId = a.getResourceId(0, R.drawable.arrow_2);
                showUpdate = a.getBoolean(8, false);
                showDivide = a.getBoolean(6, false);
                // getDimension gives pixels as a float; the cast truncates, so 12.7 px becomes 12.
                dividerMarginLeft = (int) a.getDimension(2, 0);
                dividerMarginRight = (int) a.getDimension(3, 0);
                switchClickable = a.getBoolean(12, false);
                style = a.getInt(9, 0);
            } finally {
                // Recycling in finally releases the TypedArray even when a read throws.
                a.recycle();
            }
        }

        // Must come after the attribute reads, since initView copies those fields into the
        // inflated children.
        initView(context);
	}

    private void initView(Context context ) {
        // In the layout editor nothing is inflated and every child view field stays null.
        if(isInEditMode()) return;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.setting_item_style, this);

        rootView = findViewById(R.id.setting_rl_root);

        titleView = (TextView) findViewById(R.id.setting_tv_title);
        titleView.setText(titleText);

        subtitleRightView = (TextView) findViewById(R.id.setting_tv_subtitle_right);
        subtitleRightView.setText(subtitleTextRight);

        subtitleBottomView = (TextView) findViewById(R.id.setting_tv_subtitle_bottom);
        // Starts hidden; only setSubtitleTextRight with more than 24 characters shows it.
        subtitleBottomView.setVisibility(View.GONE);

        updateTitleLayout();

        switchButton = (SwitchButton) findViewById(R.id.camera_setting_btn_checked);
        switchButton.setVisibility(showSwitch ? VISIBLE : GONE);
        switchButton.setClickable(switchClickable);
        // The starting checked state is the switchClickable flag, so a clickable switch starts
        // checked.
        switchButton.setChecked(switchClickable);

        arrowView = (ImageView) findViewById(R.id.setting_iv_arrow);
        arrowView.setImageResource(arrowResId);
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);

        updateView = (ImageView) findViewById(R.id.setting_iv_update);
        updateView.setVisibility(showUpdate ? VISIBLE : GONE);

        divideView = findViewById(R.id.setting_v_divide);
        divideView.setVisibility(showDivide ? VISIBLE : GONE);

        // Divider margins can only be applied once the divider has been laid out.
        if(showDivide && (dividerMarginLeft!=0 || dividerMarginRight != 0)) {
            divideView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first applies the margins once rather than on every
                    // later layout pass.
                    divideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    MarginLayoutParams params = (MarginLayoutParams)divideView.getLayoutParams();
                    params.leftMargin = dividerMarginLeft;
                    params.rightMargin = dividerMarginRight;
                    divideView.setLayoutParams(params);
                    postInvalidate();
                }
            });
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    /**
     * switchButton is used before any null check, so this needs the inflated children. When
     * enabled, the title gets its colour state list back and the arrow filter is cleared; when
     * disabled, the title and arrow both take the disabled colour.
     */
    @Override
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
        switchButton.setEnabled(enabled);
        if (titleView != null) {
            if (enabled) {
                titleView.setTextColor(titleView.getContext().getResources().getColorStateList(R.color.text_setting_title_style));
                arrowView.clearColorFilter();
            } else {
                final int color = titleView.getContext().getResources().getColor(R.color.theme_txt_disable);
                titleView.setTextColor(color);
                arrowView.setColorFilter(color);
            }
        }
        super.setEnabled(enabled);
    }

    /**
     * Unlike setArrowVisibility, this leaves the showArrow field as it was.
     */
    public void setShowArrow(boolean visible) {
        arrowView.setVisibility(visible?VISIBLE:GONE);
    }

    public void setShowDivide(boolean visible) {
        showDivide = visible;
        divideView.setVisibility(showDivide?VISIBLE:GONE);
    }

    /**
     * Changing to 1 shows the subtitle with the stored subtitleText; changing back to 0 hides it
     * again.
     */
    public void setStyle(int style) {
        this.style = style;
        updateTitleLayout();
    }

    /**
     * A negative value makes updateTitleLayout fall back to the dimension resource.
     */
    public void setTitleMarginLeft(int marginLeft) {
        titleMarginLeft = marginLeft;
        updateTitleLayout();
    }

    private void updateTitleLayout() {
        if(style == 0) {
            findViewById(R.id.setting_tv_subtitle).setVisibility(GONE);
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.setting_ll_title);
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            // 10 dp in pixels: at density 2.0 this pads 20 px above and below, at 1.5 it pads 15.
            int vMargin = (int)(10 * getResources().getDisplayMetrics().density);
            titleLayout.setPadding(0, vMargin, 0, vMargin);
            if(titleMarginLeft < 0) {
                titleMarginLeft = getResources().getDimensionPixelSize(R.dimen.setting_title_margin_left);;
            }
            titleLayoutParams.leftMargin = titleMarginLeft;
            titleLayout.setLayoutParams(titleLayoutParams);
        }
        else if(style == 1) {
            // subtitleView is assigned only here, so it stays null until style has been 1.
            subtitleView = (TextView) findViewById(R.id.setting_tv_subtitle);
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitleText);
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.setting_ll_title);
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            titleLayout.setPadding(0, 0, 0, 0);
            if(titleMarginLeft < 0) {
                titleMarginLeft = getResources().getDimensionPixelSize(R.dimen.setting_title_margin_left);;
            }
            titleLayoutParams.leftMargin = titleMarginLeft;
            titleLayout.setLayoutParams(titleLayoutParams);
        }
    }

    // Clears the root background; the argument is not used.
    public void setBackground(int resid) {
        rootView.setBackgroundResource(0);
    }

	public String getTitleText() {
		return titleText;
	}

	/**
	 * TextUtils.isEmpty catches both null and "", so either throws.
	 */
	public void setTitleText(String title) {
        if(TextUtils.isEmpty(title))
            throw new IllegalArgumentException("title can not been set to null.");
		titleText = title;
		titleView.setText(title);
	}

    public void setSubtitleText(String subtitle) {
        // Ignored unless style is 1, so text passed under style 0 is not kept for a later switch
        // to style 1.
        if(style == 1) {
            subtitleText = subtitle;
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitleTextRight(String text_right) {
        subtitleTextRight = text_right;
        // Over 24 characters the text goes to the bottom view, so a 25-character value shows the
        // bottom view and leaves the right view unchanged; up to 24 characters it replaces the
        // right view's text.
        if(text_right != null && text_right.length() > 24) {
            subtitleBottomView.setText(text_right);
            subtitleBottomView.setVisibility(VISIBLE);
        }
        else {
            subtitleRightView.setText(text_right);
        }
    }

    public void setSwitchVisibility(int visibility) {
        // Only VISIBLE sets the flag; INVISIBLE and GONE both clear it.
        showSwitch = visibility == VISIBLE;
        switchButton.setVisibility(visibility);
    }

    public void setArrowVisibility(int visibility) {
        showArrow = visibility == VISIBLE;
        arrowView.setVisibility(visibility);
    }

	public void setTitleVisiable(boolean visiable) {
		// INVISIBLE keeps the title's space in the layout while hidden.
		titleView.setVisibility(visiable ? VISIBLE : INVISIBLE);
	}

    public void setOnSwitchCheckedChangedListener(final CompoundButton.OnCheckedChangeListener listener) {
        switchCheckedListener = listener;
        switchButton.setOnCheckedChangeListener(listener);
    }

    public void setSwitchCheckedQuietly(boolean checked, boolean perform) {
        // With perform true the stored listener fires as usual; otherwise it is detached around
        // setChecked and then reattached, so it never sees this change.
        if(perform) {
            switchButton.setChecked(checked);
        }
        else {
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(checked);
            switchButton.setOnCheckedChangeListener(switchCheckedListener);
        }
    }

    public void setOnSwitchClickListener(OnClickListener listener) {
        // Sets only the field; the switch's own clickable state is not changed here.
        switchClickable = true;
        switchButton.setOnClickListener(listener);
    }

    public void setSwitchChecked(boolean checked) {
        // Goes through the listener-firing path of setSwitchCheckedQuietly.
        setSwitchCheckedQuietly(checked, true);
    }

    public void setOnUpdateClickListener(OnClickListener listener) {
        updateView.setOnClickListener(listener);
    }

    public void setArrowColorFilter(int color) {
    }

    public void setTitleColor(int color) {
        // Takes a colour resource id and resolves it, not a packed colour value.
        int titleColor = getResources().getColor(color);
        titleView.setTextColor(titleColor);
    }
}
