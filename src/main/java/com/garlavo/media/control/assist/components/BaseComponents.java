package com.garlavo.media.control.assist.components;

import java.lang.reflect.Field;

/**
 * Fills the declared fields of a subclass from the matching entries of the application's generated R class.
 */
public abstract class BaseComponents<T> {

    /**
     * Fields whose resource id equals this value are skipped rather than passed to set().
     */
    public static final int RES_NONE = -1;

    /**
     * Each subclass picks the R inner class to read and calls fill(typeName, packageName, obj)
     * with it.
     */
    public abstract void fill(T obj);

    protected void set(Field filed, T obj, final int resId) throws Exception{}

    protected void set(Field filed, T obj, final int[] resIds) throws Exception{}

    // Looks up packageName.R$typeName and passes each resource whose name matches a declared field to set().
    protected final void fill(final String typeName, final String packageName, T obj){
        Class<?> cls = null;
        try {
            // The nested class is named with '$', so "anim" becomes packageName.R$anim.
            cls = Class.forName(packageName + ".R$"+typeName);
        }catch (ClassNotFoundException e){}

        if(cls == null){
            // Without the R class there is nothing to match, so every field keeps its current
            // value.
            return;
        }
        // Only fields declared directly on the concrete subclass are matched; inherited fields are
        // not.
        Field[] componentFields = getClass().getDeclaredFields();
        for (Field field : componentFields){
            try {
                Field resField = cls.getField(field.getName());
                Class<?> type = resField.getType();
                if(type == int.class){
                    int resId = resField.getInt(null);
                    if(resId != RES_NONE){
                        set(field, obj, resId);
                    }
                }else if(type == int[].class){
                    int[] resIds = (int[])resField.get(null);
                    if(resIds != null){
                        set(field, obj, resIds);
                    }
                }
            }catch (Exception e){
                // A field with no matching resource throws here, is logged, and the loop moves on
                // to the next field.
                e.printStackTrace();
            }
        }
    }

}
