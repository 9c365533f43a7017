/*
 * Copies styleable entries into same-named fields of the runtime subclass; the base fill picks the
 * overload by the R field's type.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Styleable extends BaseComponents<Context> {

    public void fill(View view) {
        fill(view.getContext());
    }

    @Override
    public void fill(Context obj) {
        fill("styleable", obj.getPackageName(),obj);
    }

    protected void set(Field filed, Context obj, final int resId) throws Exception{
        filed.set(this, resId);
    }

    /**
     * Receives the attribute-array entries; the base skips null arrays.
     */
    protected void set(Field filed, Context obj, final int[] resIds) throws Exception{
        filed.set(this, resIds);
    }

}
