/*
 * TextView whose typeface is loaded from an app asset file, named by the font attribute in layout
 * XML or by the default file when that attribute is missing. The attribute-taking constructors
 * read the name before init applies it; the code-only constructor always uses the default.
 */
package com.valtelin.jp.gum.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;

public class GumFontTextView extends TextView {
    private String mFontType = "Matryoshka-XS.ttf";

    public GumFontTextView(Context context) {
        super(context);
        init();
    }

    public GumFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getFontType(context, attrs);
        init();
    }

    public GumFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getFontType(context, attrs);
        init();
    }

    private void init() {
        // Loads the typeface from assets again for every view instance.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), mFontType));
    }

    private void getFontType(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GumFontTextView);
        String fontType = typedArray.getString(R.styleable.GumFontTextView_font);
        // keep the default font when the attribute is not set
        if (fontType != null) {
            mFontType = fontType;
        }
        typedArray.recycle();
    }
}
