/*
 * Stores in each field declared by the runtime subclass the layout resource id of the same name
 * from the context's package; a View supplies its context.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Layout extends BaseComponents<Context> {

    public void fill(View view) {
        fill(view.getContext());
    }

    @Override
    public void fill(Context obj) {
        fill("layout", obj.getPackageName(),obj);
    }

    protected void set(Field filed, Context obj, final int resId) throws Exception{
        filed.set(this, resId);
    }

}
