/*
 * Applies a cursor drawable taken from a custom XML attribute by writing it into TextView's
 * private mCursorDrawableRes field through reflection. Only the constructors that receive
 * attributes call this, so a view built from code keeps the default cursor.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.TextView;

import com.arcsoft.privarex.AppStyleables;

import java.lang.reflect.Field;

public class GeneralEditText extends AppCompatEditText {

    public GeneralEditText(Context context) {
        super(context);
    }

    public GeneralEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCursorStyle(context, attrs);
    }

    public GeneralEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCursorStyle(context, attrs);
    }

    // sets TextView's private cursor drawable through reflection
    private void applyCursorStyle(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.GeneralEditTextStyleable.GeneralEditText);
        // Index 0 is the first attribute in the styleable array, and 0 means the attribute was not
        // set.
        int cursorDrawableResId = typedArray.getResourceId(0, 0);
        if (cursorDrawableResId != 0){
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(this, cursorDrawableResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Recycled on every path, including when no resource was set or reflection failed.
        typedArray.recycle();
    }

}
