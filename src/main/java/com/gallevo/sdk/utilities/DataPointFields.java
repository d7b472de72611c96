/*
 * Gathers the reflective fields a data point class persists. It walks from the given class up the
 * superclass chain, keeps every declared field that is not transient, and stops after the
 * DataPoint class itself.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.DataPoint;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class DataPointFields {

  public static Field[] getPersistedFields(Class<? extends DataPoint> clazz) {
    ArrayList<Field> allFields = new ArrayList<>();
    Class<?> currClass = clazz;
    try {
      while (currClass != null) {
        Field[] fields = currClass.getDeclaredFields();
        List<Field> dataPointFields = Arrays
            .asList(fields)
            .stream()
            .filter(field -> !Modifier.isTransient(field.getModifiers()))
            .collect(Collectors.toList());
        // Subclass fields come before superclass fields. Static fields are kept, since only the
        // transient modifier is checked.
        allFields.addAll(dataPointFields);
        String name = currClass.getName();
        if (name.equals(DataPoint.class.getName())) {
          break;
        }
        currClass = currClass.getSuperclass();
      }

      Field[] returnVal = new Field[allFields.size()];
      return allFields.toArray(returnVal);
    } catch (SecurityException e1) {
      SdkLogger.debug("Security Exception in " + clazz.getName());
      return null;
    }
  }

}
