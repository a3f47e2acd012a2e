// Stand-in for solovyev's android-linear-layout-manager (not served by Maven Central): hands on to recyclerview's LinearLayoutManager.
package org.solovyev.android.views.llm;

import android.content.Context;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
