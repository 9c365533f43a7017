package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 监听整个视图层级中子控件的添加与移除<br>
 * 新添加的{@link ViewGroup}会被递归扫描并注册同一个监听器({@link AdapterView}的子控件除外).<br>
 */
public abstract class HierarchyScanner implements ViewGroup.OnHierarchyChangeListener {

    @Override
    public final void onChildViewAdded(final View parent, final View child) {
        // The callback fires before the child's own subtree is scanned, so parents are reported
        // before their descendants.
        onDescendantViewAdded(child);
        scan(child, this);
    }

    @Override
    public final void onChildViewRemoved(final View parent, final View child) {
        // Descendants are reported removed before the child itself, in the reverse order of
        // adding.
        scan(child, null);
        onDescendantViewRemoved(child);
    }

    private void scan(final View view, final ViewGroup.OnHierarchyChangeListener listener) {
        if (view instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view;
            // A null listener unregisters the group, so removed subtrees stop reporting changes.
            parent.setOnHierarchyChangeListener(listener);

            // Children of an AdapterView are not walked, though the AdapterView itself still gets
            // the listener.
            if (!(parent instanceof AdapterView)) {
                final int childCount = parent.getChildCount();
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = parent.getChildAt(i);
                    if (listener != null) {
                        onChildViewAdded(parent, child);
                    } else {
                        onChildViewRemoved(parent, child);
                    }
                }
            }
        }
    }

    /**
     * Called when a new descendant view will be attached to the hierarchy.
     * 
     * @param view
     *                A new descendant view
     */
    public abstract void onDescendantViewAdded(View view);

    /**
     * Called when a descendant view will be removed from the hierarchy.
     * 
     * @param view
     *                An existing descendant view
     */
    public abstract void onDescendantViewRemoved(View view);
}
