/*
 * Holds the server's upload settings: three flags and two minute counts kept as primitives, plus a
 * list of data types. Primitives cannot be null, so whether each scalar was set is tracked in one
 * bit of __isset_bitfield, while the list counts as set when it is non-null. Each typed setter
 * stores its value and then turns its bit on. equals, hashCode, compareTo and write all read those
 * bits, so a value stored without its bit behaves as absent. Read and write go through the single
 * standard scheme that the static block puts in SCHEMES.
 */
package com.gallevo.sdk.thrift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;

/**
 * Upload settings sent by the server.
 */
public class Settings implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("Settings");
    /**
     * Type code 2 is Thrift's BOOL and code 8 is its I32. The read scheme checks each field's
     * incoming type against these same codes.
     */
    private static final TField UPLOAD_ENABLED_FIELD_DESC = new TField("upload_enabled", (byte)2, (short)1);
    private static final TField UPLOAD_INTERVAL_MINUTES_FIELD_DESC = new TField("upload_interval_minutes", (byte)8, (short)2);
    private static final TField RESTRICT_CELLULAR_UPLOADS_FIELD_DESC = new TField("restrict_cellular_uploads", (byte)2, (short)3);
    /**
     * Code 15 is LIST. The write scheme's list header declares I32 elements, one per data type.
     */
    private static final TField UPLOAD_DATA_TYPES_FIELD_DESC = new TField("upload_data_types", (byte)15, (short)4);
    private static final TField SUMMARY_ONLY_FIELD_DESC = new TField("summary_only", (byte)2, (short)5);
    private static final TField CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES_FIELD_DESC = new TField("check_lame_duck_database_interval_in_minutes", (byte)8, (short)6);
    /**
     * Only the static block fills this, with one entry for StandardScheme.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
    /**
     * Reads false until set; only isSetUploadEnabled tells a false that was sent apart from one
     * that is merely the default.
     */
    public boolean uploadEnabled;
    /**
     * No range is enforced anywhere in this class, so zero or negative minutes are stored and sent
     * as they are.
     */
    public int uploadIntervalMinutes;
    public boolean restrictCellularUploads;
    /**
     * Null means unset. This field has no presence bit.
     */
    public List<ZDRDataType> uploadDataTypes;
    public boolean summaryOnly;
    public int checkLameDuckDatabaseIntervalInminutes;
    /**
     * Bit positions in __isset_bitfield, one for each scalar field, running from 0 through 4 in
     * field order.
     */
    private static final int __UPLOAD_ENABLED_ISSET_ID = 0;
    private static final int __UPLOAD_INTERVAL_MINUTES_ISSET_ID = 1;
    private static final int __RESTRICT_CELLULAR_UPLOADS_ISSET_ID = 2;
    private static final int __SUMMARY_ONLY_ISSET_ID = 3;
    private static final int __CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES_ISSET_ID = 4;
    /**
     * One byte of presence bits. For example, with uploadEnabled and summaryOnly set, bits 0 and 3
     * are on and the byte holds 9.
     */
    private byte __isset_bitfield = 0;

    public Settings() {
    }

    public Settings(Settings other) {
        // The bitfield is copied together with the values, so the copy reports exactly the same
        // fields as set.
        this.__isset_bitfield = other.__isset_bitfield;
        this.uploadEnabled = other.uploadEnabled;
        this.uploadIntervalMinutes = other.uploadIntervalMinutes;
        this.restrictCellularUploads = other.restrictCellularUploads;
        if (other.isSetUploadDataTypes()) {
            // A new list with the same elements, so adding or removing entries in the copy leaves
            // other's list untouched.
            this.uploadDataTypes = new ArrayList(other.uploadDataTypes);
        }
        this.summaryOnly = other.summaryOnly;
        this.checkLameDuckDatabaseIntervalInminutes = other.checkLameDuckDatabaseIntervalInminutes;
    }

    public TBase deepCopy() {
        return new Settings(this);
    }

    @Override
    public void clear() {
        // Each bit is cleared along with its value, so isSet reports false and write omits the
        // field.
        this.setUploadEnabledIsSet(false);
        this.uploadEnabled = false;
        this.setUploadIntervalMinutesIsSet(false);
        this.uploadIntervalMinutes = 0;
        this.setRestrictCellularUploadsIsSet(false);
        this.restrictCellularUploads = false;
        this.uploadDataTypes = null;
        this.setSummaryOnlyIsSet(false);
        this.summaryOnly = false;
        this.setCheckLameDuckDatabaseIntervalInminutesIsSet(false);
        this.checkLameDuckDatabaseIntervalInminutes = 0;
    }

    /**
     * Stores the value and then marks it set. It returns this so calls can chain: new
     * Settings().setUploadEnabled(true).setSummaryOnly(false) leaves bits 0 and 3 on.
     */
    public Settings setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
        this.setUploadEnabledIsSet(true);
        return this;
    }

    public boolean isSetUploadEnabled() {
        // Tests bit 0 only; the stored boolean plays no part, so a false that was set still counts
        // as present.
        return EncodingUtils.testBit(this.__isset_bitfield, __UPLOAD_ENABLED_ISSET_ID);
    }

    public void setUploadEnabledIsSet(boolean value) {
        // Turning the bit off leaves uploadEnabled holding its old value. Only the bit decides
        // presence from then on.
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __UPLOAD_ENABLED_ISSET_ID, value);
    }

    /**
     * Any int is accepted and marked set, including 0.
     */
    public Settings setUploadIntervalMinutes(int uploadIntervalMinutes) {
        this.uploadIntervalMinutes = uploadIntervalMinutes;
        this.setUploadIntervalMinutesIsSet(true);
        return this;
    }

    public boolean isSetUploadIntervalMinutes() {
        return EncodingUtils.testBit(this.__isset_bitfield, __UPLOAD_INTERVAL_MINUTES_ISSET_ID);
    }

    public void setUploadIntervalMinutesIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __UPLOAD_INTERVAL_MINUTES_ISSET_ID, value);
    }

    /**
     * Same pattern as the other scalar setters: store the value, then turn on bit 2.
     */
    public Settings setRestrictCellularUploads(boolean restrictCellularUploads) {
        this.restrictCellularUploads = restrictCellularUploads;
        this.setRestrictCellularUploadsIsSet(true);
        return this;
    }

    public boolean isSetRestrictCellularUploads() {
        return EncodingUtils.testBit(this.__isset_bitfield, __RESTRICT_CELLULAR_UPLOADS_ISSET_ID);
    }

    public void setRestrictCellularUploadsIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __RESTRICT_CELLULAR_UPLOADS_ISSET_ID, value);
    }

    /**
     * The list has no bit; presence is a null test alone. An empty list therefore counts as set
     * and is written with size 0.
     */
    public boolean isSetUploadDataTypes() {
        return this.uploadDataTypes != null;
    }

    /**
     * Marks bit 3 even when the value is false, so write will send an explicit false.
     */
    public Settings setSummaryOnly(boolean summaryOnly) {
        this.summaryOnly = summaryOnly;
        this.setSummaryOnlyIsSet(true);
        return this;
    }

    public boolean isSetSummaryOnly() {
        return EncodingUtils.testBit(this.__isset_bitfield, __SUMMARY_ONLY_ISSET_ID);
    }

    public void setSummaryOnlyIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __SUMMARY_ONLY_ISSET_ID, value);
    }

    /**
     * Stores the value and turns on bit 4; it returns this for chaining like the other setters.
     */
    public Settings setCheckLameDuckDatabaseIntervalInminutes(int checkLameDuckDatabaseIntervalInminutes) {
        this.checkLameDuckDatabaseIntervalInminutes = checkLameDuckDatabaseIntervalInminutes;
        this.setCheckLameDuckDatabaseIntervalInminutesIsSet(true);
        return this;
    }

    public boolean isSetCheckLameDuckDatabaseIntervalInminutes() {
        return EncodingUtils.testBit(this.__isset_bitfield, __CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES_ISSET_ID);
    }

    public void setCheckLameDuckDatabaseIntervalInminutesIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES_ISSET_ID, value);
    }

    /**
     * For the scalar fields, null clears the bit but keeps the old primitive value. Non-null
     * values are unboxed through the typed setters, so a wrong wrapper type fails the cast. The
     * list is stored as given, without a copy, and null unsets it.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((Settings._Fields)field) {
            case UPLOAD_ENABLED:
                if (value == null) {
                    this.setUploadEnabledIsSet(false);
                } else {
                    this.setUploadEnabled((Boolean)value);
                }
                break;
            case UPLOAD_INTERVAL_MINUTES:
                if (value == null) {
                    this.setUploadIntervalMinutesIsSet(false);
                } else {
                    this.setUploadIntervalMinutes((Integer)value);
                }
                break;
            case RESTRICT_CELLULAR_UPLOADS:
                if (value == null) {
                    this.setRestrictCellularUploadsIsSet(false);
                } else {
                    this.setRestrictCellularUploads((Boolean)value);
                }
                break;
            case UPLOAD_DATA_TYPES:
                this.uploadDataTypes = (List)value;
                break;
            case SUMMARY_ONLY:
                if (value == null) {
                    this.setSummaryOnlyIsSet(false);
                } else {
                    this.setSummaryOnly((Boolean)value);
                }
                break;
            case CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES:
                if (value == null) {
                    this.setCheckLameDuckDatabaseIntervalInminutesIsSet(false);
                } else {
                    this.setCheckLameDuckDatabaseIntervalInminutes((Integer)value);
                }
                break;
            default:
        }
    }

    /**
     * Returns boxed primitives whether or not their bits are on, so an unset minute count comes
     * back as 0. Call isSet to tell the two cases apart.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((Settings._Fields)field) {
            case UPLOAD_ENABLED:
                return this.uploadEnabled;
            case UPLOAD_INTERVAL_MINUTES:
                return this.uploadIntervalMinutes;
            case RESTRICT_CELLULAR_UPLOADS:
                return this.restrictCellularUploads;
            case UPLOAD_DATA_TYPES:
                return this.uploadDataTypes;
            case SUMMARY_ONLY:
                return this.summaryOnly;
            case CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES:
                return this.checkLameDuckDatabaseIntervalInminutes;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Scalars answer from their bits and the list answers from its null test. A null field
     * argument is rejected before the switch.
     */
    public boolean isSet(TFieldIdEnum field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch ((Settings._Fields)field) {
            case UPLOAD_ENABLED:
                return this.isSetUploadEnabled();
            case UPLOAD_INTERVAL_MINUTES:
                return this.isSetUploadIntervalMinutes();
            case RESTRICT_CELLULAR_UPLOADS:
                return this.isSetRestrictCellularUploads();
            case UPLOAD_DATA_TYPES:
                return this.isSetUploadDataTypes();
            case SUMMARY_ONLY:
                return this.isSetSummaryOnly();
            case CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES:
                return this.isSetCheckLameDuckDatabaseIntervalInminutes();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof Settings && this.equals((Settings)that);
    }

    /**
     * Scalar values are compared only when both bits are on. Two structs with the same bits and
     * the same set values are equal even if their unset primitives differ.
     */
    public boolean equals(Settings that) {
        if (that == null) {
            return false;
        }
        if (this.isSetUploadEnabled() != that.isSetUploadEnabled()) {
            return false;
        }
        if (this.isSetUploadEnabled() && this.uploadEnabled != that.uploadEnabled) {
            return false;
        }
        if (this.isSetUploadIntervalMinutes() != that.isSetUploadIntervalMinutes()) {
            return false;
        }
        if (this.isSetUploadIntervalMinutes() && this.uploadIntervalMinutes != that.uploadIntervalMinutes) {
            return false;
        }
        if (this.isSetRestrictCellularUploads() != that.isSetRestrictCellularUploads()) {
            return false;
        }
        if (this.isSetRestrictCellularUploads() && this.restrictCellularUploads != that.restrictCellularUploads) {
            return false;
        }
        if (this.isSetUploadDataTypes() != that.isSetUploadDataTypes()) {
            return false;
        }
        // List equality is element by element and order matters, so [A, B] and [B, A] are not
        // equal.
        if (this.isSetUploadDataTypes() && !this.uploadDataTypes.equals(that.uploadDataTypes)) {
            return false;
        }
        if (this.isSetSummaryOnly() != that.isSetSummaryOnly()) {
            return false;
        }
        if (this.isSetSummaryOnly() && this.summaryOnly != that.summaryOnly) {
            return false;
        }
        if (this.isSetCheckLameDuckDatabaseIntervalInminutes() != that.isSetCheckLameDuckDatabaseIntervalInminutes()) {
            return false;
        }
        if (this.isSetCheckLameDuckDatabaseIntervalInminutes() && this.checkLameDuckDatabaseIntervalInminutes != that.checkLameDuckDatabaseIntervalInminutes) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<Object> list = new ArrayList();
        // Unset values are left out, which keeps hashCode in step with equals: two structs that
        // equals accepts always build the same list.
        list.add(this.isSetUploadEnabled());
        if (this.isSetUploadEnabled()) {
            list.add(this.uploadEnabled);
        }
        list.add(this.isSetUploadIntervalMinutes());
        if (this.isSetUploadIntervalMinutes()) {
            list.add(this.uploadIntervalMinutes);
        }
        list.add(this.isSetRestrictCellularUploads());
        if (this.isSetRestrictCellularUploads()) {
            list.add(this.restrictCellularUploads);
        }
        list.add(this.isSetUploadDataTypes());
        if (this.isSetUploadDataTypes()) {
            list.add(this.uploadDataTypes);
        }
        list.add(this.isSetSummaryOnly());
        if (this.isSetSummaryOnly()) {
            list.add(this.summaryOnly);
        }
        list.add(this.isSetCheckLameDuckDatabaseIntervalInminutes());
        if (this.isSetCheckLameDuckDatabaseIntervalInminutes()) {
            list.add(this.checkLameDuckDatabaseIntervalInminutes);
        }
        return list.hashCode();
    }

    /**
     * Compares fields in id order and returns the first nonzero result. Within a field, unset
     * sorts before set, and set values are compared only when both sides have them.
     */
    public int compareTo(Object other) {
        Settings typedOther = (Settings)other;
        int lastComparison;
        lastComparison = Boolean.valueOf(this.isSetUploadEnabled()).compareTo(typedOther.isSetUploadEnabled());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetUploadEnabled()) {
            // Booleans order false before true, so an uploadEnabled of false against true gives a
            // negative result.
            lastComparison = TBaseHelper.compareTo(this.uploadEnabled, typedOther.uploadEnabled);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetUploadIntervalMinutes()).compareTo(typedOther.isSetUploadIntervalMinutes());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetUploadIntervalMinutes()) {
            // Ints compare numerically: 5 minutes against 15 gives a negative result.
            lastComparison = TBaseHelper.compareTo(this.uploadIntervalMinutes, typedOther.uploadIntervalMinutes);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetRestrictCellularUploads()).compareTo(typedOther.isSetRestrictCellularUploads());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetRestrictCellularUploads()) {
            lastComparison = TBaseHelper.compareTo(this.restrictCellularUploads, typedOther.restrictCellularUploads);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetUploadDataTypes()).compareTo(typedOther.isSetUploadDataTypes());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetUploadDataTypes()) {
            // Both lists are non-null here, because the presence check above already returned on
            // any mismatch.
            lastComparison = TBaseHelper.compareTo(this.uploadDataTypes, typedOther.uploadDataTypes);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetSummaryOnly()).compareTo(typedOther.isSetSummaryOnly());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetSummaryOnly()) {
            lastComparison = TBaseHelper.compareTo(this.summaryOnly, typedOther.summaryOnly);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetCheckLameDuckDatabaseIntervalInminutes()).compareTo(typedOther.isSetCheckLameDuckDatabaseIntervalInminutes());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetCheckLameDuckDatabaseIntervalInminutes()) {
            lastComparison = TBaseHelper.compareTo(this.checkLameDuckDatabaseIntervalInminutes, typedOther.checkLameDuckDatabaseIntervalInminutes);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public Settings._Fields fieldForId(int fieldId) {
        return Settings._Fields.findByThriftId(fieldId);
    }

    /**
     * Fields absent from the input keep their current values and bits, because read never calls
     * clear first.
     */
    public void read(TProtocol iprot) throws TException {
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Prints the raw values whatever their bits, so an unset flag shows false and an unset
        // count shows 0.
        StringBuilder sb = new StringBuilder("Settings(");
        sb.append("upload_enabled:").append(this.uploadEnabled);
        sb.append(", upload_interval_minutes:").append(this.uploadIntervalMinutes);
        sb.append(", restrict_cellular_uploads:").append(this.restrictCellularUploads);
        sb.append(", upload_data_types:").append(this.uploadDataTypes);
        sb.append(", summary_only:").append(this.summaryOnly);
        sb.append(", check_lame_duck_database_interval_in_minutes:").append(this.checkLameDuckDatabaseIntervalInminutes);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so a struct with any fields unset is accepted on both read and write.
     */
    public static void validate() {
    }

    static {
        // Must run before any read or write, since both fetch their scheme from this map.
        SCHEMES.put(StandardScheme.class, new Settings.SettingsStandardSchemeFactory());
    }

    public static enum _Fields implements TFieldIdEnum {
        UPLOAD_ENABLED((short)1, "upload_enabled"),
        UPLOAD_INTERVAL_MINUTES((short)2, "upload_interval_minutes"),
        RESTRICT_CELLULAR_UPLOADS((short)3, "restrict_cellular_uploads"),
        UPLOAD_DATA_TYPES((short)4, "upload_data_types"),
        SUMMARY_ONLY((short)5, "summary_only"),
        CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES((short)6, "check_lame_duck_database_interval_in_minutes");

        private static final Map<String, Settings._Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        /**
         * Ids 1 to 6 map to fields. Any other id, such as 7, returns null.
         */
        public static Settings._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return UPLOAD_ENABLED;
                case 2:
                    return UPLOAD_INTERVAL_MINUTES;
                case 3:
                    return RESTRICT_CELLULAR_UPLOADS;
                case 4:
                    return UPLOAD_DATA_TYPES;
                case 5:
                    return SUMMARY_ONLY;
                case 6:
                    return CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES;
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
            // Indexes the constants by wire name, for example "summary_only" to SUMMARY_ONLY.
            for (Settings._Fields field : EnumSet.allOf(Settings._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }

    private static class SettingsStandardScheme extends StandardScheme {
        private SettingsStandardScheme() {
        }

        public void read(TProtocol iprot, TBase base) throws TException {
            Settings struct = (Settings)base;
            iprot.readStructBegin();

            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // Type 0 is the stop marker that write emits last, and it ends the loop.
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    Settings.validate();
                    return;
                }

                switch (schemeField.id) {
                    case 1:
                        // Each scalar is decoded only when its wire type matches its descriptor.
                        // The bit is turned on right after the value is stored, so presence
                        // reflects what was received. A mismatched type is skipped and leaves both
                        // value and bit as they were.
                        if (schemeField.type == 2) {
                            struct.uploadEnabled = iprot.readBool();
                            struct.setUploadEnabledIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 8) {
                            // Same pattern as id 1: store the int, then turn on its bit so write
                            // and equals treat it as present.
                            struct.uploadIntervalMinutes = iprot.readI32();
                            struct.setUploadIntervalMinutesIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 2) {
                            struct.restrictCellularUploads = iprot.readBool();
                            struct.setRestrictCellularUploadsIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == 15) {
                            TList listHeader = iprot.readListBegin();
                            // The capacity comes from the list header. Each i32 is passed through
                            // ZDRDataType.findByValue in wire order, and each result is appended.
                            // A repeated id 4 replaces the earlier list rather than adding to it.
                            struct.uploadDataTypes = new ArrayList(listHeader.size);
                            for (int i = 0; i < listHeader.size; ++i) {
                                struct.uploadDataTypes.add(ZDRDataType.findByValue(iprot.readI32()));
                            }
                            // The list is closed before the field is closed, matching the nesting
                            // that write produces.
                            iprot.readListEnd();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5:
                        if (schemeField.type == 2) {
                            // The bit is set even when false arrives, so a sent false stays
                            // distinct from an absent field.
                            struct.summaryOnly = iprot.readBool();
                            struct.setSummaryOnlyIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6:
                        if (schemeField.type == 8) {
                            // Same pattern as id 2: store the int, then turn on bit 4.
                            struct.checkLameDuckDatabaseIntervalInminutes = iprot.readI32();
                            struct.setCheckLameDuckDatabaseIntervalInminutesIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        // Unknown ids are skipped whole, so input with extra fields still reads.
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                // Runs after every field, including skipped ones, before the next header is read.
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot, TBase base) throws TException {
            Settings struct = (Settings)base;
            Settings.validate();
            oprot.writeStructBegin(Settings.STRUCT_DESC);
            // Only fields whose bits are on, or whose list is non-null, are written, in id order 1
            // to 6. A fresh Settings writes just the struct frame and the stop marker.
            if (struct.isSetUploadEnabled()) {
                oprot.writeFieldBegin(Settings.UPLOAD_ENABLED_FIELD_DESC);
                oprot.writeBool(struct.uploadEnabled);
                oprot.writeFieldEnd();
            }
            if (struct.isSetUploadIntervalMinutes()) {
                oprot.writeFieldBegin(Settings.UPLOAD_INTERVAL_MINUTES_FIELD_DESC);
                oprot.writeI32(struct.uploadIntervalMinutes);
                oprot.writeFieldEnd();
            }
            if (struct.isSetRestrictCellularUploads()) {
                oprot.writeFieldBegin(Settings.RESTRICT_CELLULAR_UPLOADS_FIELD_DESC);
                oprot.writeBool(struct.restrictCellularUploads);
                oprot.writeFieldEnd();
            }
            if (struct.isSetUploadDataTypes()) {
                oprot.writeFieldBegin(Settings.UPLOAD_DATA_TYPES_FIELD_DESC);
                // The header gives element type 8 and the element count, which lets a reader size
                // its list before reading the elements, as read does.
                oprot.writeListBegin(new TList((byte)8, struct.uploadDataTypes.size()));
                for (ZDRDataType element : struct.uploadDataTypes) {
                    // Each element is sent as its integer value, in list order.
                    oprot.writeI32(element.getValue());
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (struct.isSetSummaryOnly()) {
                oprot.writeFieldBegin(Settings.SUMMARY_ONLY_FIELD_DESC);
                oprot.writeBool(struct.summaryOnly);
                oprot.writeFieldEnd();
            }
            if (struct.isSetCheckLameDuckDatabaseIntervalInminutes()) {
                oprot.writeFieldBegin(Settings.CHECK_LAME_DUCK_DATABASE_INTERVAL_INMINUTES_FIELD_DESC);
                oprot.writeI32(struct.checkLameDuckDatabaseIntervalInminutes);
                oprot.writeFieldEnd();
            }
            // The stop marker ends the field sequence; the read loop returns when it meets it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class SettingsStandardSchemeFactory implements SchemeFactory {
        private SettingsStandardSchemeFactory() {
        }

        public IScheme getScheme() {
            return new Settings.SettingsStandardScheme();
        }
    }
}
