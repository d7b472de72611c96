/*
 * Holds a single optional map from ZDREventType keys to string values and serializes it with
 * Apache Thrift. Presence is tracked by nullness rather than by a bit, so a null map means unset.
 * The no-argument constructor and clear both install an empty HashMap, so a new or cleared
 * instance reports the field as set with zero entries. read and write pick the standard or tuple
 * scheme from SCHEMES by the protocol's scheme class. Both schemes encode each key as its 32-bit
 * getValue() and decode it with ZDREventType.findByValue.
 */
package com.gallevo.sdk.thrift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class EventDetectionSdkConfig implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("EventDetectionSdkConfig");
    private static final TField ENABLED_EVENTS_FIELD_DESC = new TField("enabled_events", (byte)13, (short)1);
    /**
     * Keyed by the class that TProtocol.getScheme() returns; both entries are added in the static
     * block.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
    private static Map<EventDetectionSdkConfig._Fields, FieldMetaData> metaDataMap;
    /**
     * Null means unset; a caller assigning this public field directly changes what
     * isSetEnabledEvents reports at once.
     */
    public Map<ZDREventType, String> enabledEvents;

    public EventDetectionSdkConfig() {
        this.enabledEvents = new HashMap();
    }

    /**
     * Copies entries into a new HashMap, so later puts on either map do not reach the other, while
     * the keys and string values themselves are shared. When the source map is null the copy's
     * field stays null, unlike the empty map the no-argument constructor installs.
     */
    public EventDetectionSdkConfig(EventDetectionSdkConfig other) {
        if (other.isSetEnabledEvents()) {
            Map<ZDREventType, String> copiedEnabledEvents = new HashMap(other.enabledEvents.size());
            for (Map.Entry<ZDREventType, String> otherElement : other.enabledEvents.entrySet()) {
                copiedEnabledEvents.put(otherElement.getKey(), otherElement.getValue());
            }

            this.enabledEvents = copiedEnabledEvents;
        }
    }

    public TBase deepCopy() {
        return new EventDetectionSdkConfig(this);
    }

    /**
     * Installs a fresh empty map rather than null, so after clear the field still counts as set.
     */
    @Override
    public void clear() {
        this.enabledEvents = new HashMap();
    }

    public boolean isSetEnabledEvents() {
        return this.enabledEvents != null;
    }

    /**
     * A null value unsets the field; otherwise the object is stored as given without copying, so
     * later changes the caller makes to that map show through here.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        EventDetectionSdkConfig._Fields typedField = (EventDetectionSdkConfig._Fields)field;
        switch (typedField) {
            case ENABLED_EVENTS:
                if (value == null) {
                    this.enabledEvents = null;
                } else {
                    this.enabledEvents = (Map)value;
                }
            default:
        }
    }

    public Object getFieldValue(TFieldIdEnum field) {
        EventDetectionSdkConfig._Fields typedField = (EventDetectionSdkConfig._Fields)field;
        switch (typedField) {
            case ENABLED_EVENTS:
                return this.enabledEvents;
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSet(TFieldIdEnum field) {
        EventDetectionSdkConfig._Fields typedField = (EventDetectionSdkConfig._Fields)field;
        if (typedField == null) {
            throw new IllegalArgumentException();
        } else {
            switch (typedField) {
                case ENABLED_EVENTS:
                    return this.isSetEnabledEvents();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof EventDetectionSdkConfig ? this.equals((EventDetectionSdkConfig)that) : false;
        }
    }

    /**
     * Two unset maps are equal, and one set with one unset are not; otherwise map equality
     * decides, so an empty map and a null map differ.
     */
    public boolean equals(EventDetectionSdkConfig that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_enabledEvents = this.isSetEnabledEvents();
            boolean that_present_enabledEvents = that.isSetEnabledEvents();
            if (!this_present_enabledEvents && !that_present_enabledEvents) {
                return true;
            } else {
                return this_present_enabledEvents && that_present_enabledEvents && this.enabledEvents.equals(that.enabledEvents);
            }
        }
    }

    /**
     * Presence flag then map, matching equals: a set empty map hashes from [true, {}] while an
     * unset one hashes from [false].
     */
    @Override
    public int hashCode() {
        List<Object> list = new ArrayList();
        boolean present_enabledEvents = this.isSetEnabledEvents();
        list.add(present_enabledEvents);
        if (present_enabledEvents) {
            list.add(this.enabledEvents);
        }

        return list.hashCode();
    }

    /**
     * Unset sorts before set, and two set maps are ordered by TBaseHelper.compareTo for maps.
     */
    public int compareTo(Object other) {
        EventDetectionSdkConfig typedOther = (EventDetectionSdkConfig)other;
        if (!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        } else {
            int lastComparison = Boolean.valueOf(this.isSetEnabledEvents()).compareTo(typedOther.isSetEnabledEvents());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetEnabledEvents()) {
                    lastComparison = TBaseHelper.compareTo(this.enabledEvents, typedOther.enabledEvents);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                return 0;
            }
        }
    }

    /**
     * Returns null for any id other than 1.
     */
    public EventDetectionSdkConfig._Fields fieldForId(int fieldId) {
        return EventDetectionSdkConfig._Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * An unset field is omitted, giving EventDetectionSdkConfig(), while a set empty map prints as
     * enabled_events:{}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EventDetectionSdkConfig(");
        if (this.isSetEnabledEvents()) {
            sb.append("enabled_events:");
            if (this.enabledEvents == null) {
                sb.append("null");
            } else {
                sb.append(this.enabledEvents);
            }
        }

        sb.append(")");
        return sb.toString();
    }

    public static void validate() {
    }

    static {
        SCHEMES.put(StandardScheme.class, new EventDetectionSdkConfig.EventDetectionSdkConfigStandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new EventDetectionSdkConfig.EventDetectionSdkConfigTupleSchemeFactory());
        Map<EventDetectionSdkConfig._Fields, FieldMetaData> tmpMap = new EnumMap(EventDetectionSdkConfig._Fields.class);
        // Describes an optional map (type 13) with ZDREventType enum keys and string values.
        tmpMap.put(EventDetectionSdkConfig._Fields.ENABLED_EVENTS, new FieldMetaData("enabled_events", (byte)2, new MapMetaData((byte)13, new EnumMetaData((byte)16, ZDREventType.class), new FieldValueMetaData((byte)11))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(EventDetectionSdkConfig.class, metaDataMap);
    }

    public static enum _Fields implements TFieldIdEnum {
        ENABLED_EVENTS((short)1, "enabled_events");

        private static final Map<String, EventDetectionSdkConfig._Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        public static EventDetectionSdkConfig._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return ENABLED_EVENTS;
                default:
                    return null;
            }
        }

        private _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this.thriftId;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        static {
            for (EventDetectionSdkConfig._Fields field : EnumSet.allOf(EventDetectionSdkConfig._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }

        }
    }

    /**
     * Reads tagged fields until the stop marker, accepting field 1 only when it arrives with the
     * map type and skipping everything else.
     */
    private static class EventDetectionSdkConfigStandardScheme extends StandardScheme {
        private EventDetectionSdkConfigStandardScheme() {
        }

        public void read(TProtocol iprot, TBase base) throws TException {
            EventDetectionSdkConfig struct = (EventDetectionSdkConfig)base;
            iprot.readStructBegin();

            while(true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    EventDetectionSdkConfig.validate();
                    return;
                }

                switch(schemeField.id) {
                    case 1:
                        if (schemeField.type == 13) {
                            TMap mapHeader = iprot.readMapBegin();
                            // Capacity is twice the declared entry count, and the new map replaces
                            // any existing one rather than merging into it.
                            struct.enabledEvents = new HashMap(2 * mapHeader.size);

                            for(int i = 0; i < mapHeader.size; ++i) {
                                // Each key is read as an i32 and converted by findByValue; because
                                // put overwrites, input that yields the same key twice keeps the
                                // later value.
                                ZDREventType key = ZDREventType.findByValue(iprot.readI32());
                                String val = iprot.readString();
                                struct.enabledEvents.put(key, val);
                            }

                            iprot.readMapEnd();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot, TBase base) throws TException {
            EventDetectionSdkConfig struct = (EventDetectionSdkConfig)base;
            EventDetectionSdkConfig.validate();
            oprot.writeStructBegin(EventDetectionSdkConfig.STRUCT_DESC);
            // Nothing is written for an unset map, so the reader leaves its own map as it was.
            if (struct.enabledEvents != null && struct.isSetEnabledEvents()) {
                oprot.writeFieldBegin(EventDetectionSdkConfig.ENABLED_EVENTS_FIELD_DESC);
                // The header declares i32 keys, string values and the current size, and the loop
                // below writes exactly that many pairs.
                oprot.writeMapBegin(new TMap((byte)8, (byte)11, struct.enabledEvents.size()));
                for (Map.Entry<ZDREventType, String> entry : struct.enabledEvents.entrySet()) {
                    // getKey() is dereferenced here, so a null key in the map throws
                    // NullPointerException during write.
                    oprot.writeI32(entry.getKey().getValue());
                    oprot.writeString(entry.getValue());
                }

                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class EventDetectionSdkConfigStandardSchemeFactory implements SchemeFactory {
        private EventDetectionSdkConfigStandardSchemeFactory() {
        }

        public IScheme getScheme() {
            return new EventDetectionSdkConfig.EventDetectionSdkConfigStandardScheme();
        }
    }

    /**
     * Writes a 1-bit presence mask, then the entry count and the pairs with no map header; read
     * uses the same width and rebuilds the header from the count.
     */
    private static class EventDetectionSdkConfigTupleScheme extends TupleScheme {
        private EventDetectionSdkConfigTupleScheme() {
        }

        public void write(TProtocol prot, TBase base) throws TException {
            EventDetectionSdkConfig struct = (EventDetectionSdkConfig)base;
            TTupleProtocol oprot = (TTupleProtocol)prot;
            BitSet optionals = new BitSet();
            if (struct.isSetEnabledEvents()) {
                optionals.set(0);
            }

            oprot.writeBitSet(optionals, 1);
            if (struct.isSetEnabledEvents()) {
                oprot.writeI32(struct.enabledEvents.size());
                for (Map.Entry<ZDREventType, String> entry : struct.enabledEvents.entrySet()) {
                    oprot.writeI32(entry.getKey().getValue());
                    oprot.writeString(entry.getValue());
                }
            }

        }

        public void read(TProtocol prot, TBase base) throws TException {
            EventDetectionSdkConfig struct = (EventDetectionSdkConfig)base;
            TTupleProtocol iprot = (TTupleProtocol)prot;
            BitSet incoming = iprot.readBitSet(1);
            if (incoming.get(0)) {
                // The type bytes are fixed here because the tuple form carries only the count.
                TMap mapHeader = new TMap((byte)8, (byte)11, iprot.readI32());
                struct.enabledEvents = new HashMap(2 * mapHeader.size);

                for(int i = 0; i < mapHeader.size; ++i) {
                    ZDREventType key = ZDREventType.findByValue(iprot.readI32());
                    String val = iprot.readString();
                    struct.enabledEvents.put(key, val);
                }
            }

        }
    }

    private static class EventDetectionSdkConfigTupleSchemeFactory implements SchemeFactory {
        private EventDetectionSdkConfigTupleSchemeFactory() {
        }

        public IScheme getScheme() {
            return new EventDetectionSdkConfig.EventDetectionSdkConfigTupleScheme();
        }
    }
}
