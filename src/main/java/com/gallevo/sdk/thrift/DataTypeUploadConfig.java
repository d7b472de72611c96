/*
 * Holds three optional boolean upload conditions and serializes them with Apache Thrift, tracking
 * separately from each value whether that flag has been set. The set-state lives in one byte,
 * issetBitfield: bit 0 is the Wi-Fi flag, bit 1 the charging flag and bit 2 the debug-upload flag.
 * isSet, equals, hashCode, compareTo, toString and both wire schemes consult those bits rather
 * than the raw booleans. read and write pick a scheme from SCHEMES by the protocol's scheme class.
 * The standard scheme writes tagged fields ending in a stop marker, and the tuple scheme writes a
 * 3-bit presence mask followed by only the present values.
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

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class DataTypeUploadConfig implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("DataTypeUploadConfig");
    /**
     * Wire descriptor for field id 1; type byte 2 is Thrift's boolean type, and the id has to
     * match the case labels in findByThriftId and in the standard scheme's read switch.
     */
    private static final TField ONLY_ON_WIFI_FIELD_DESC = new TField("only_on_wifi", (byte) 2, (short) 1);
    private static final TField ONLY_WHEN_CHARGING_FIELD_DESC = new TField("only_when_charging", (byte) 2, (short) 2);
    private static final TField ONLY_ON_DEBUG_UPLOAD_FIELD_DESC = new TField("only_on_debug_upload", (byte) 2, (short) 3);
    /**
     * Maps a protocol's scheme class to this struct's factory for it; read and write index it with
     * getScheme(), so a protocol whose scheme class is neither key gets null back and fails with a
     * NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    /**
     * Filled once in the static initializer, wrapped unmodifiable and also registered globally
     * with FieldMetaData.
     */
    private static Map<DataTypeUploadConfigField, FieldMetaData> metaDataMap;
    /**
     * Presence bits: a flag's boolean is meaningful only when its bit is set, because the boolean
     * alone cannot tell false from never assigned.
     */
    private byte issetBitfield = 0;
    public boolean onlyOnWifi;
    public boolean onlyWhenCharging;
    public boolean onlyOnDebugUpload;

    public DataTypeUploadConfig() {
    }

    /**
     * Orders by class name when classes differ, then field by field in id order. For each field an
     * unset one sorts before a set one (Boolean false before true), and two set fields compare by
     * value. Example: this with only_on_wifi unset against other with it set to false returns a
     * negative number before any value is looked at.
     */
    @Override
    public int compareTo(Object other) {
        int lastComparison = 0;
        DataTypeUploadConfig typedOther = (DataTypeUploadConfig)other;
        if (!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        }
        lastComparison = Boolean.valueOf(this.isSetOnlyOnWifi()).compareTo(typedOther.isSetOnlyOnWifi());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetOnlyOnWifi()) {
            lastComparison = TBaseHelper.compareTo(this.onlyOnWifi, typedOther.onlyOnWifi);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetOnlyWhenCharging()).compareTo(typedOther.isSetOnlyWhenCharging());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetOnlyWhenCharging()) {
            lastComparison = TBaseHelper.compareTo(this.onlyWhenCharging, typedOther.onlyWhenCharging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetOnlyOnDebugUpload()).compareTo(typedOther.isSetOnlyOnDebugUpload());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetOnlyOnDebugUpload()) {
            lastComparison = TBaseHelper.compareTo(this.onlyOnDebugUpload, typedOther.onlyOnDebugUpload);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        return 0;
    }

    /**
     * Goes through the copy constructor, which duplicates the presence byte and all three
     * booleans.
     */
    public TBase deepCopy() {
        return new DataTypeUploadConfig(this);
    }

    /**
     * Returns null for any id other than 1, 2 and 3.
     */
    public TFieldIdEnum fieldForId(int fieldId) {
        return DataTypeUploadConfigField.findByThriftId(fieldId);
    }

    /**
     * Returns the stored boolean boxed even when the field is unset, so a caller must check isSet
     * to tell false from absent.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        DataTypeUploadConfigField typedField = (DataTypeUploadConfigField)field;
        switch (typedField) {
            case ONLY_ON_WIFI:
                return this.onlyOnWifi;
            case ONLY_WHEN_CHARGING:
                return this.onlyWhenCharging;
            case ONLY_ON_DEBUG_UPLOAD:
                return this.onlyOnDebugUpload;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike getFieldValue and setFieldValue, rejects a null field with IllegalArgumentException
     * before reaching the switch.
     */
    public boolean isSet(TFieldIdEnum field) {
        DataTypeUploadConfigField typedField = (DataTypeUploadConfigField)field;
        if (typedField == null) {
            throw new IllegalArgumentException();
        } else {
            switch (typedField) {
                case ONLY_ON_WIFI:
                    return this.isSetOnlyOnWifi();
                case ONLY_WHEN_CHARGING:
                    return this.isSetOnlyWhenCharging();
                case ONLY_ON_DEBUG_UPLOAD:
                    return this.isSetOnlyOnDebugUpload();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * A null value only clears the presence bit and leaves the stored boolean as it was. A
     * non-null value must be a Boolean, is unboxed by the cast and marks the field set.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        DataTypeUploadConfigField typedField = (DataTypeUploadConfigField)field;
        switch (typedField) {
            case ONLY_ON_WIFI:
                if (value == null) {
                    this.issetBitfield = EncodingUtils.clearBit(this.issetBitfield, 0);
                } else {
                    this.onlyOnWifi = (Boolean)value;
                    this.setOnlyOnWifiIsSet(true);
                }
                break;
            case ONLY_WHEN_CHARGING:
                if (value == null) {
                    this.issetBitfield = EncodingUtils.clearBit(this.issetBitfield, 1);
                } else {
                    this.onlyWhenCharging = (Boolean)value;
                    this.setOnlyWhenChargingIsSet(true);
                }
                break;
            case ONLY_ON_DEBUG_UPLOAD:
                if (value == null) {
                    this.issetBitfield = EncodingUtils.clearBit(this.issetBitfield, 2);
                } else {
                    this.onlyOnDebugUpload = (Boolean)value;
                    this.setOnlyOnDebugUploadIsSet(true);
                }
        }
    }

    /**
     * Resets both presence bits and values, so a cleared struct equals a freshly constructed one
     * (issetBitfield 0, all flags false).
     */
    @Override
    public void clear() {
        setOnlyOnWifiIsSet(false);
        onlyOnWifi = false;
        setOnlyWhenChargingIsSet(false);
        onlyWhenCharging = false;
        setOnlyOnDebugUploadIsSet(false);
        onlyOnDebugUpload = false;
    }

    /**
     * Bit 0 of issetBitfield; bits 1 and 2 serve the other two flags, and the tuple scheme uses
     * the same positions in its presence mask.
     */
    public final boolean isSetOnlyOnWifi() {
        return EncodingUtils.testBit(this.issetBitfield, 0);
    }

    /**
     * Only changes the bit; the boolean value itself is left untouched.
     */
    public final void setOnlyOnWifiIsSet(boolean value) {
        this.issetBitfield = EncodingUtils.setBit(this.issetBitfield, 0, value);
    }

    public final boolean isSetOnlyWhenCharging() {
        return EncodingUtils.testBit(this.issetBitfield, 1);
    }

    public final void setOnlyWhenChargingIsSet(boolean value) {
        this.issetBitfield = EncodingUtils.setBit(this.issetBitfield, 1, value);
    }

    public final boolean isSetOnlyOnDebugUpload() {
        return EncodingUtils.testBit(this.issetBitfield, 2);
    }

    public final void setOnlyOnDebugUploadIsSet(boolean value) {
        this.issetBitfield = EncodingUtils.setBit(this.issetBitfield, 2, value);
    }

    /**
     * Copies the presence byte wholesale so the copy reports exactly the same set fields; all
     * state is primitive, so nothing further needs duplicating.
     */
    public DataTypeUploadConfig(DataTypeUploadConfig other) {
        this.issetBitfield = other.issetBitfield;
        this.onlyOnWifi = other.onlyOnWifi;
        this.onlyWhenCharging = other.onlyWhenCharging;
        this.onlyOnDebugUpload = other.onlyOnDebugUpload;
    }

    /**
     * Fields are compared only when present. A field set in one object and unset in the other
     * makes them unequal, and two unset fields match whatever their stored booleans hold. Example:
     * after setFieldValue(ONLY_ON_WIFI, null) on an object whose onlyOnWifi was true, it equals a
     * fresh instance.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof DataTypeUploadConfig)) {
            return false;
        }
        DataTypeUploadConfig other = (DataTypeUploadConfig)that;

        boolean this_present_onlyOnWifi = this.isSetOnlyOnWifi();
        boolean that_present_onlyOnWifi = other.isSetOnlyOnWifi();
        if (this_present_onlyOnWifi || that_present_onlyOnWifi) {
            if (!(this_present_onlyOnWifi && that_present_onlyOnWifi)) {
                return false;
            }

            if (this.onlyOnWifi != other.onlyOnWifi) {
                return false;
            }
        }

        boolean this_present_onlyWhenCharging = this.isSetOnlyWhenCharging();
        boolean that_present_onlyWhenCharging = other.isSetOnlyWhenCharging();
        if (this_present_onlyWhenCharging || that_present_onlyWhenCharging) {
            if (!(this_present_onlyWhenCharging && that_present_onlyWhenCharging)) {
                return false;
            }

            if (this.onlyWhenCharging != other.onlyWhenCharging) {
                return false;
            }
        }

        boolean this_present_onlyOnDebugUpload = this.isSetOnlyOnDebugUpload();
        boolean that_present_onlyOnDebugUpload = other.isSetOnlyOnDebugUpload();
        if (this_present_onlyOnDebugUpload || that_present_onlyOnDebugUpload) {
            if (!(this_present_onlyOnDebugUpload && that_present_onlyOnDebugUpload)) {
                return false;
            }

            if (this.onlyOnDebugUpload != other.onlyOnDebugUpload) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a list of each presence flag followed by its value only when present, mirroring
     * equals so unset values never affect the hash; only onlyWhenCharging=true gives [false, true,
     * true, false].
     */
    @Override
    public int hashCode() {
        List<Object> list = new ArrayList<Object>();
        boolean present_onlyOnWifi = this.isSetOnlyOnWifi();
        list.add(present_onlyOnWifi);

        if (present_onlyOnWifi) {
            list.add(this.onlyOnWifi);
        }

        boolean present_onlyWhenCharging = this.isSetOnlyWhenCharging();
        list.add(present_onlyWhenCharging);

        if (present_onlyWhenCharging) {
            list.add(this.onlyWhenCharging);
        }

        boolean present_onlyOnDebugUpload = this.isSetOnlyOnDebugUpload();
        list.add(present_onlyOnDebugUpload);

        if (present_onlyOnDebugUpload) {
            list.add(this.onlyOnDebugUpload);
        }

        return list.hashCode();
    }

    /**
     * Fields absent from the input keep their current values and presence bits, because neither
     * scheme clears anything before reading.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Lists only set fields, with a separator once the first has been written; charging and debug
     * both true gives DataTypeUploadConfig(only_when_charging:true, only_on_debug_upload:true).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataTypeUploadConfig(");
        boolean first = true;
        if (this.isSetOnlyOnWifi()) {
            sb.append("only_on_wifi:");
            sb.append(this.onlyOnWifi);
            first = false;
        }

        if (this.isSetOnlyWhenCharging()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("only_when_charging:");
            sb.append(this.onlyWhenCharging);
            first = false;
        }

        if (this.isSetOnlyOnDebugUpload()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("only_on_debug_upload:");
            sb.append(this.onlyOnDebugUpload);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required, so there is nothing to check, though both standard-scheme paths still
     * call it.
     */
    public static void validate() {
    }

    static {
        // Keys are the scheme classes that TProtocol.getScheme() returns, which is what read and
        // write look up.
        SCHEMES.put(StandardScheme.class, new DataTypeUploadConfig.DataTypeUploadConfigStandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new DataTypeUploadConfig.DataTypeUploadConfigTupleSchemeFactory());
        Map<DataTypeUploadConfigField, FieldMetaData> tmpMap = new EnumMap(DataTypeUploadConfigField.class);
        // In Thrift's codes the requirement 2 marks the field optional and the value type 2 is
        // boolean.
        tmpMap.put(DataTypeUploadConfigField.ONLY_ON_WIFI, new FieldMetaData("only_on_wifi", (byte)2, new FieldValueMetaData((byte)2)));
        tmpMap.put(DataTypeUploadConfigField.ONLY_WHEN_CHARGING, new FieldMetaData("only_when_charging", (byte)2, new FieldValueMetaData((byte)2)));
        tmpMap.put(DataTypeUploadConfigField.ONLY_ON_DEBUG_UPLOAD, new FieldMetaData("only_on_debug_upload", (byte)2, new FieldValueMetaData((byte)2)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map globally so Thrift's metadata lookup by class finds these fields.
        FieldMetaData.addStructMetaDataMap(DataTypeUploadConfig.class, metaDataMap);
    }

    /**
     * Ids here must match the TField descriptors and the case labels in the standard scheme's
     * read.
     */
    public static enum DataTypeUploadConfigField implements TFieldIdEnum {
        ONLY_ON_WIFI((short)1, "only_on_wifi"),
        ONLY_WHEN_CHARGING((short)2, "only_when_charging"),
        ONLY_ON_DEBUG_UPLOAD((short)3, "only_on_debug_upload");

        /**
         * Name-to-constant index, filled by the static block below from each constant's field
         * name.
         */
        private static final Map<String, DataTypeUploadConfigField> BY_NAME = new HashMap();
        private final short thriftFieldId;
        private final String fieldName;

        public static DataTypeUploadConfigField findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return ONLY_ON_WIFI;
                case 2:
                    return ONLY_WHEN_CHARGING;
                case 3:
                    return ONLY_ON_DEBUG_UPLOAD;
                default:
                    return null;
            }
        }

        private DataTypeUploadConfigField(short thriftId, String fieldName) {
            this.thriftFieldId = thriftId;
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this.thriftFieldId;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        static {
            for (DataTypeUploadConfigField field : EnumSet.allOf(DataTypeUploadConfigField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }

        }
    }

    /**
     * Compact form for TTupleProtocol with no field headers, so writer and reader must agree on
     * field order and on the 3-bit mask width.
     */
    private static class DataTypeUploadConfigTupleScheme extends TupleScheme {
        private DataTypeUploadConfigTupleScheme() {
        }

        @Override
        public void write(TProtocol prot, TBase struct) throws TException {
            DataTypeUploadConfig struct1 = (DataTypeUploadConfig)struct;
            TTupleProtocol oprot = (TTupleProtocol)prot;
            // Bit i set means field i+1 follows; with only Wi-Fi and debug set, bits 0 and 2 are
            // written, then two booleans.
            BitSet optionals = new BitSet();
            if (struct1.isSetOnlyOnWifi()) {
                optionals.set(0);
            }

            if (struct1.isSetOnlyWhenCharging()) {
                optionals.set(1);
            }

            if (struct1.isSetOnlyOnDebugUpload()) {
                optionals.set(2);
            }

            // Width 3 must equal the readBitSet(3) in read, or the values that follow would be
            // misaligned.
            oprot.writeBitSet(optionals, 3);
            if (struct1.isSetOnlyOnWifi()) {
                oprot.writeBool(struct1.onlyOnWifi);
            }

            if (struct1.isSetOnlyWhenCharging()) {
                oprot.writeBool(struct1.onlyWhenCharging);
            }

            if (struct1.isSetOnlyOnDebugUpload()) {
                oprot.writeBool(struct1.onlyOnDebugUpload);
            }

        }

        @Override
        public void read(TProtocol prot, TBase struct) throws TException {
            DataTypeUploadConfig struct1 = (DataTypeUploadConfig)struct;
            TTupleProtocol iprot = (TTupleProtocol)prot;
            // Values are read in the order write emitted them; a clear bit leaves that field
            // untouched.
            BitSet incoming = iprot.readBitSet(3);
            if (incoming.get(0)) {
                struct1.onlyOnWifi = iprot.readBool();
                struct1.setOnlyOnWifiIsSet(true);
            }

            if (incoming.get(1)) {
                struct1.onlyWhenCharging = iprot.readBool();
                struct1.setOnlyWhenChargingIsSet(true);
            }

            if (incoming.get(2)) {
                struct1.onlyOnDebugUpload = iprot.readBool();
                struct1.setOnlyOnDebugUploadIsSet(true);
            }

        }
    }

    /**
     * Hands out a new scheme object on each call.
     */
    private static class DataTypeUploadConfigTupleSchemeFactory implements SchemeFactory {
        private DataTypeUploadConfigTupleSchemeFactory() {
        }

        @Override
        public IScheme getScheme() {
            return new DataTypeUploadConfig.DataTypeUploadConfigTupleScheme();
        }
    }

    /**
     * Tagged encoding: each present field carries its type and id, and the reader dispatches by
     * id, so unknown or mistyped fields are skipped.
     */
    private static class DataTypeUploadConfigStandardScheme extends StandardScheme {
        private DataTypeUploadConfigStandardScheme() {
        }

        @Override
        public void read(TProtocol iprot, TBase struct) throws TException {
            DataTypeUploadConfig struct1 = (DataTypeUploadConfig)struct;

            iprot.readStructBegin();

            while(true) {
                TField schemeField = iprot.readFieldBegin();
                // Type 0 is Thrift's stop marker that ends the struct.
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    DataTypeUploadConfig.validate();
                    return;
                }

                switch(schemeField.id) {
                    case 1:
                        // Only a boolean-typed field 1 is taken; any other type is skipped so the
                        // stream stays aligned.
                        if (schemeField.type == 2) {
                            struct1.onlyOnWifi = iprot.readBool();
                            struct1.setOnlyOnWifiIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 2) {
                            struct1.onlyWhenCharging = iprot.readBool();
                            struct1.setOnlyWhenChargingIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 2) {
                            struct1.onlyOnDebugUpload = iprot.readBool();
                            struct1.setOnlyOnDebugUploadIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Unknown ids are skipped, so input carrying extra fields still parses.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }
        }

        @Override
        public void write(TProtocol oprot, TBase struct) throws TException {
            DataTypeUploadConfig struct1 = (DataTypeUploadConfig)struct;
            DataTypeUploadConfig.validate();
            oprot.writeStructBegin(DataTypeUploadConfig.STRUCT_DESC);
            // Unset fields are omitted entirely, which leaves their presence bits clear on the
            // reading side.
            if (struct1.isSetOnlyOnWifi()) {
                oprot.writeFieldBegin(DataTypeUploadConfig.ONLY_ON_WIFI_FIELD_DESC);
                oprot.writeBool(struct1.onlyOnWifi);
                oprot.writeFieldEnd();
            }

            if (struct1.isSetOnlyWhenCharging()) {
                oprot.writeFieldBegin(DataTypeUploadConfig.ONLY_WHEN_CHARGING_FIELD_DESC);
                oprot.writeBool(struct1.onlyWhenCharging);
                oprot.writeFieldEnd();
            }

            if (struct1.isSetOnlyOnDebugUpload()) {
                oprot.writeFieldBegin(DataTypeUploadConfig.ONLY_ON_DEBUG_UPLOAD_FIELD_DESC);
                oprot.writeBool(struct1.onlyOnDebugUpload);
                oprot.writeFieldEnd();
            }

            // The stop marker is what ends the reader's loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class DataTypeUploadConfigStandardSchemeFactory implements SchemeFactory {
        private DataTypeUploadConfigStandardSchemeFactory() {
        }

        @Override
        public IScheme getScheme() {
            return new DataTypeUploadConfig.DataTypeUploadConfigStandardScheme();
        }
    }
}
