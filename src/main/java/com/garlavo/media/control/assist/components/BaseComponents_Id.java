/*
 * Stores in each field declared by the runtime subclass the same-named id resource value of the
 * context's package; a View supplies its context.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Id extends BaseComponents<Context> {

    public void fill(View view) {
        fill(view.getContext());
    }

    @Override
    public void fill(Context obj) {
        fill("id", obj.getPackageName(),obj);
    }

    protected void set(Field filed, Context obj, final int resId) throws Exception{
        filed.set(this, resId);
    }

}
