// Stand-in for solovyev's DividerItemDecoration (not served by Maven Central): recyclerview's vertical divider, with an optional drawable.
package org.solovyev.android.views.llm;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, Drawable divider) {
        super(context, VERTICAL);
        if (divider != null) {
            setDrawable(divider);
        }
    }
}
