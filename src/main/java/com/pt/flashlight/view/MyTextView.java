/*
 * TextView that can take a custom font from an asset path, given either as the first attribute of
 * the TypefaceEditText styleable in XML or later through setTypeface(String).
 */
package com.pt.flashlight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pt.flashlight.R;

/**
 * @Description: 自定义字体
 */
public class MyTextView extends AppCompatTextView {

    String fontPath = null;
    Context context;

    /**
     * Does not read attributes, so the default typeface stays until setTypeface(String) is called.
     */
    public MyTextView(Context context) {
        super(context, null);
        this.context = context;
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceEditText);
        fontPath = typedArray.getString(0);
        typedArray.recycle();
        // A null or empty path leaves the default typeface.
        if (!TextUtils.isEmpty(fontPath))
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }

    public void setTypeface(String fontPath) {
        // Empty paths are ignored, so the previous fontPath and typeface remain.
        if (!TextUtils.isEmpty(fontPath)) {
            this.fontPath = fontPath;
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        }

    }
}
