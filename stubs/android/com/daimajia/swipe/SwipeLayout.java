// Stand-in for daimajia's SwipeLayout (not served by Maven Central): a FrameLayout that records its swipe settings; no drag, children stay visible and clickable.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    private ShowMode mShowMode = ShowMode.PullOut;
    private final Map<DragEdge, View> mDragViews = new HashMap<DragEdge, View>();
    private boolean mLeftSwipeEnabled = true;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
    }

    /**
     * Only records the view; the library's SwipeLayout lays it out as the hidden view that a swipe
     * from that edge reveals.
     */
    public void addDrag(DragEdge dragEdge, View child) {
        mDragViews.put(dragEdge, child);
    }

    public void setLeftSwipeEnabled(boolean leftSwipeEnabled) {
        mLeftSwipeEnabled = leftSwipeEnabled;
    }
}
