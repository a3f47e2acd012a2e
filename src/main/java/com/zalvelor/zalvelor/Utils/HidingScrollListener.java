package com.zalvelor.zalvelor.Utils;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onHide once the list has scrolled down more than HIDE_THRESHOLD pixels while shown, and
 * onShow when it scrolls up while hidden.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (controlsVisible) {
            scrolledDistance = dy > 0 ? scrolledDistance + dy : 0;
            if (scrolledDistance > HIDE_THRESHOLD) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            }
        } else if (dy < 0) {
            onShow();
            controlsVisible = true;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
