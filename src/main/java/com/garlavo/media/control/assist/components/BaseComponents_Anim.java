/*
 * Loads, through the base fill, each animation resource of the context's package whose name
 * matches a field declared by the runtime subclass, storing the Animation in that field.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;

public class BaseComponents_Anim extends BaseComponents<Context> {

    public void fill(View view) {
        fill(view.getContext());
    }

    @Override
    public void fill(Context obj) {
        fill("anim", obj.getPackageName(),obj);
    }

    protected void set(Field filed, Context obj, final int resId) throws Exception{
        Animation animation = AnimationUtils.loadAnimation(obj, resId);
        // A null animation leaves the field as it was.
        if(animation != null) {
            filed.set(this, animation);
        }
    }

}
