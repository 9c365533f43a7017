/*
 * Finds, via findViewById on the given view, the view for each id named like a field of the
 * runtime subclass; a null result leaves the field unchanged.
 */
package com.garlavo.media.control.assist.components;

import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_View extends BaseComponents<View> {

    @Override
    public void fill(View view) {
        fill("id", view.getContext().getPackageName(), view);
    }

    @Override
    protected void set(Field filed, View obj, int resId) throws Exception {
        View view = obj.findViewById(resId);
        if(view != null) {
            filed.set(this, view);
        }
    }

}
