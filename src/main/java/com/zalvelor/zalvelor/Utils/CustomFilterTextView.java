/*
 * TextView whose three constructors all call init, so views built from XML or in code get the same
 * look.
 */
package com.zalvelor.zalvelor.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFilterTextView extends TextView {

    public CustomFilterTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomFilterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFilterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
       // Loads Montserrat-Bold.otf from the assets again for each view and requests BOLD_ITALIC on
       // top of it.
       Typeface typeFace = Typeface.create(Typeface.createFromAsset(context.getAssets(), "Montserrat-Bold.otf"), Typeface.BOLD_ITALIC);
        setTypeface(typeFace);
    }
}
