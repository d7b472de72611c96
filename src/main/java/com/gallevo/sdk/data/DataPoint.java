/*
 * Base for timestamped records: it holds the timestamp that equals and hashCode compare, and
 * requires each subclass to estimate its upload size. It also turns the persisted fields into a
 * name-to-value map by reflection for upload.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.utilities.DataPointFields;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.GallevoParcelable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class DataPoint extends GallevoParcelable implements Timestamped {

    public long timestamp;

    public DataPoint() {
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public DataPoint(DataPoint dataPoint) {
        this.timestamp = dataPoint.timestamp;
    }

    public abstract int uploadSizeBytes();

    /**
     * Compares only the timestamp; subclasses AND this result with checks on their own fields.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DataPoint)) {
            return false;
        }
        DataPoint otherDataPoint = (DataPoint) other;
        return timestamp == otherDataPoint.timestamp;
    }

    @Override
    public int hashCode() {
        return ((Long) timestamp).hashCode();
    }

    /**
     * Walks the fields DataPointFields returns for the runtime class. String and primitive fields
     * go in as values, with Field.get boxing the primitives. Enum fields go in as their constant
     * name, and any other type is left out. On IllegalAccessException the error is logged at debug
     * level, and the map holds only the fields read before it.
     */
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> map = new HashMap<>();
        Field[] fields = DataPointFields.getPersistedFields(getClass());
        try {
            for (Field field : fields) {
                Class<?> type = field.getType();
                if (String.class.isAssignableFrom(type) || type.isPrimitive()) {
                    map.put(field.getName(), field.get(this));
                } else if (type.isEnum()) {
                    map.put(field.getName(), ((Enum)field.get(this)).name());
                }
            }
        } catch (IllegalAccessException e) {
            SdkLogger.debug(e.toString());
        }
        return map;
    }
}
