/*
 * Gives subclasses a Parcelable write side built by reflection, so they need no hand-written
 * writeToParcel. Reading back needs the same sequence: the class name string, then one value per
 * instance field, subclass fields before parent fields.
 */
package com.gallevo.sdk.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Lets data points travel in Bundles and Intents: writes the class name, then every instance
 * field of the class and its parents, in declaration order.
 */
public abstract class GallevoParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        for (Class<?> klass = getClass(); klass != GallevoParcelable.class; klass = klass.getSuperclass()) {
            for (Field field : klass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Enums are written by name as strings, so they must be rebuilt from that name
                    // when read.
                    dest.writeValue(value instanceof Enum ? ((Enum<?>) value).name() : value);
                } catch (IllegalAccessException e) {
                    // A null still takes the field's slot, keeping later fields aligned for
                    // reading.
                    dest.writeValue(null);
                }
            }
        }
    }
}
