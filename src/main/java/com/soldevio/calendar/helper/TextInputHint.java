/*
 * Lets the floating hint of a TextInputLayout have its own size, read from the hintSize attribute
 * in layout XML.
 */
package com.soldevio.calendar.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldevio.calendar.R;
import com.google.android.material.textfield.TextInputLayout;

public class TextInputHint extends TextInputLayout {
    private int hintSize = 0;

    public TextInputHint(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextInputHint, 0, 0);
        // Without the attribute, hintSize stays 0 px.
        hintSize = ta.getDimensionPixelSize(R.styleable.TextInputHint_hintSize, 0);
        ta.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            EditText et = (EditText) child;
            float textSize = et.getTextSize();
            // The layout sets up its hint from the EditText's text size while adding it, so
            // hintSize is applied only for super.addView and the typed text size is restored
            // after.
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
            super.addView(child, index, params);
            getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else super.addView(child, index, params);
    }
}
