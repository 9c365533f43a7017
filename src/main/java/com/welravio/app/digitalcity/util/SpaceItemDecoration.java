/*
 * Adds horizontal gaps to RecyclerView items: every item gets space on its right, and only adapter
 * position 0 also gets it on its left.
 */
package com.welravio.app.digitalcity.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView Item间显示的界限
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With space 16, item 0 gets left 16 and right 16 and the others right 16, so gaps are
        // even.
        outRect.right = space;

        // 仅列表第一个添加左侧间距
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = space;
        }
    }
}
