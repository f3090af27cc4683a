/*
 * A RadioGroup of non-clickable dots marking the banner's current item. Dot size, spacing and
 * selector drawable come from layout attributes. addItems appends one dot per item, and setSelect
 * checks one dot by index, letting the RadioGroup uncheck the others.
 */
package com.arcsoft.flybanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import tosee.tocoding.com.en.R;

public class FlyIndicator extends RadioGroup {

    private int itemSize;
    private int itemMargin;
    private int selectorRes;

    public FlyIndicator(Context context) {
        this(context, null);
    }

    public FlyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.FlyIndicator);
        itemSize=(int) ta.getDimension(R.styleable.FlyIndicator_size,0);
        itemMargin=(int) ta.getDimension(R.styleable.FlyIndicator_itemMargin,0);
        selectorRes=ta.getResourceId(R.styleable.FlyIndicator_selector,0);
        ta.recycle();
    }


    public void addItems(int count) {

        for (int i = 0; i < count; i++) {
            RadioButton button = new RadioButton(getContext());
            MarginLayoutParams params = new MarginLayoutParams(itemSize, itemSize);
            // Spacing goes only between dots along the group's orientation, so the last dot gets
            // no margin.
            if (getOrientation() == HORIZONTAL)
                params.rightMargin = (i == count - 1 ? 0 : itemMargin);
            else
                params.bottomMargin = (i == count - 1 ? 0 : itemMargin);
            button.setLayoutParams(params);
            button.setBackgroundResource(selectorRes);
            // With no button drawable and zero text size, only the background selector shows as
            // the dot.
            button.setButtonDrawable(null);
            button.setTextSize(0);
            // Dots ignore taps, so only the banner changes the selection.
            button.setClickable(false);
            button.setMinWidth(itemSize);
            button.setMinHeight(itemSize);

            addView(button);
        }

    }


    public void setSelect(int position) {
        // getChildAt returns null for an out-of-range index, so the instanceof test fails and
        // nothing changes.
        View view = getChildAt(position);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

}
