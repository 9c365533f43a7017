/*
 * For each field declared by the runtime subclass whose name matches an integer resource, stores
 * the resolved integer value rather than the resource id.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Integer extends BaseComponents<Context> {

    public void fill(View view) {
        fill(view.getContext());
    }

    @Override
    public void fill(Context obj) {
        fill("integer", obj.getPackageName(),obj);
    }

    protected void set(Field filed, Context obj, final int resId) throws Exception{
        int value = obj.getResources().getInteger(resId);
        filed.set(this, value);
    }

}
