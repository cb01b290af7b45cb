package com.belderia.viewingtext;

import android.app.Activity;

/**
 * A line between the rows of a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Activity activity) {
        // Always VERTICAL, so this suits only vertically scrolling lists.
        super(activity, VERTICAL);
    }
}
