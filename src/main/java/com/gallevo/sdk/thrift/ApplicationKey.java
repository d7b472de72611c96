/*
 * Holds four optional string fields, the application id, upload id, access key id and secret key,
 * and serialises them with Apache Thrift as a struct with field ids 1 to 4. A field counts as
 * unset when it is null, and that test decides copying, equality, hashing, ordering and which
 * fields are written. read and write look up a scheme in SCHEMES by the protocol's scheme class.
 * Its only entry, registered in a static block, hands out ApplicationKeyStandardScheme. The
 * _Fields enum ties each field to its id and name for the generic TBase accessors.
 */
package com.gallevo.sdk.thrift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;

/**
 * Credentials of an application for the upload queue, issued by the server.
 */
public class ApplicationKey implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Descriptors used by write: the struct name and, for each field, its name, wire type 11
     * (Thrift's string type) and id.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ApplicationKey");
    private static final TField APPLICATION_ID_FIELD_DESC = new TField("application_id", (byte)11, (short)1);
    private static final TField UPLOAD_ID_FIELD_DESC = new TField("upload_id", (byte)11, (short)2);
    private static final TField ACCESS_KEY_ID_FIELD_DESC = new TField("access_key_id", (byte)11, (short)3);
    private static final TField SECRET_KEY_FIELD_DESC = new TField("secret_key", (byte)11, (short)4);
    /**
     * Keyed by scheme class and filled only in the static block below, so read and write with any
     * other scheme class find no entry.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
    public String applicationId;
    public String uploadId;
    public String accessKeyId;
    public String secretKey;

    public ApplicationKey() {
    }

    /**
     * Copies only set fields, so unset ones stay null; the strings themselves are shared
     * references.
     */
    public ApplicationKey(ApplicationKey other) {
        if (other.isSetApplicationId()) {
            this.applicationId = other.applicationId;
        }
        if (other.isSetUploadId()) {
            this.uploadId = other.uploadId;
        }
        if (other.isSetAccessKeyId()) {
            this.accessKeyId = other.accessKeyId;
        }
        if (other.isSetSecretKey()) {
            this.secretKey = other.secretKey;
        }
    }

    /**
     * Builds the copy through the copy constructor; the shared strings are immutable, so they need
     * no copying of their own.
     */
    public TBase deepCopy() {
        return new ApplicationKey(this);
    }

    @Override
    public void clear() {
        this.applicationId = null;
        // Unsets every field, since unset means null.
        this.uploadId = null;
        this.accessKeyId = null;
        this.secretKey = null;
    }

    /**
     * Only null means unset, so an empty string counts as set and is written.
     */
    public boolean isSetApplicationId() {
        return this.applicationId != null;
    }

    public boolean isSetUploadId() {
        return this.uploadId != null;
    }

    public boolean isSetAccessKeyId() {
        return this.accessKeyId != null;
    }

    public boolean isSetSecretKey() {
        return this.secretKey != null;
    }

    /**
     * Casts the value to String; passing null unsets the field.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((ApplicationKey._Fields)field) {
            case APPLICATION_ID:
                this.applicationId = (String)value;
                break;
            case UPLOAD_ID:
                this.uploadId = (String)value;
                break;
            case ACCESS_KEY_ID:
                this.accessKeyId = (String)value;
                break;
            case SECRET_KEY:
                this.secretKey = (String)value;
                break;
            default:
        }
    }

    /**
     * An unset field comes back as null, matching isSet reporting false for it.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((ApplicationKey._Fields)field) {
            case APPLICATION_ID:
                return this.applicationId;
            case UPLOAD_ID:
                return this.uploadId;
            case ACCESS_KEY_ID:
                return this.accessKeyId;
            case SECRET_KEY:
                return this.secretKey;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field is rejected with IllegalArgumentException before the switch can fail on it.
     */
    public boolean isSet(TFieldIdEnum field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch ((ApplicationKey._Fields)field) {
            case APPLICATION_ID:
                return this.isSetApplicationId();
            case UPLOAD_ID:
                return this.isSetUploadId();
            case ACCESS_KEY_ID:
                return this.isSetAccessKeyId();
            case SECRET_KEY:
                return this.isSetSecretKey();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        // null and objects of other classes give false at the instanceof, before the typed
        // overload runs.
        return that instanceof ApplicationKey && this.equals((ApplicationKey)that);
    }

    /**
     * For each field in id order, presence must match first and only then the values; e.g. a key
     * whose uploadId is null never equals one whose uploadId is set, even to an empty string.
     */
    public boolean equals(ApplicationKey that) {
        if (that == null) {
            return false;
        }
        if (this.isSetApplicationId() != that.isSetApplicationId()) {
            return false;
        }
        if (this.isSetApplicationId() && !this.applicationId.equals(that.applicationId)) {
            return false;
        }
        if (this.isSetUploadId() != that.isSetUploadId()) {
            return false;
        }
        if (this.isSetUploadId() && !this.uploadId.equals(that.uploadId)) {
            return false;
        }
        if (this.isSetAccessKeyId() != that.isSetAccessKeyId()) {
            return false;
        }
        if (this.isSetAccessKeyId() && !this.accessKeyId.equals(that.accessKeyId)) {
            return false;
        }
        if (this.isSetSecretKey() != that.isSetSecretKey()) {
            return false;
        }
        if (this.isSetSecretKey() && !this.secretKey.equals(that.secretKey)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each field adds its presence flag and, when set, its value; e.g. a key
        // with only applicationId set to "a" hashes the list true, "a", false, false, false.
        List<Object> list = new ArrayList();
        list.add(this.isSetApplicationId());
        if (this.isSetApplicationId()) {
            list.add(this.applicationId);
        }
        list.add(this.isSetUploadId());
        if (this.isSetUploadId()) {
            list.add(this.uploadId);
        }
        list.add(this.isSetAccessKeyId());
        if (this.isSetAccessKeyId()) {
            list.add(this.accessKeyId);
        }
        list.add(this.isSetSecretKey());
        if (this.isSetSecretKey()) {
            list.add(this.secretKey);
        }
        return list.hashCode();
    }

    /**
     * Fields are compared in id order. Within a field an unset value sorts before a set one (false
     * before true), and set values are then compared through TBaseHelper. The first difference
     * decides, and a non-ApplicationKey argument fails the cast with ClassCastException.
     */
    public int compareTo(Object other) {
        ApplicationKey typedOther = (ApplicationKey)other;
        int lastComparison;
        lastComparison = Boolean.valueOf(this.isSetApplicationId()).compareTo(typedOther.isSetApplicationId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetApplicationId()) {
            lastComparison = TBaseHelper.compareTo(this.applicationId, typedOther.applicationId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetUploadId()).compareTo(typedOther.isSetUploadId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetUploadId()) {
            lastComparison = TBaseHelper.compareTo(this.uploadId, typedOther.uploadId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetAccessKeyId()).compareTo(typedOther.isSetAccessKeyId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetAccessKeyId()) {
            lastComparison = TBaseHelper.compareTo(this.accessKeyId, typedOther.accessKeyId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetSecretKey()).compareTo(typedOther.isSetSecretKey());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetSecretKey()) {
            lastComparison = TBaseHelper.compareTo(this.secretKey, typedOther.secretKey);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for any id other than 1 to 4.
     */
    public ApplicationKey._Fields fieldForId(int fieldId) {
        return ApplicationKey._Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        // The scheme is chosen by the protocol's getScheme(), and the factory creates a new scheme
        // object for every call.
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Unset fields print as null.
        StringBuilder sb = new StringBuilder("ApplicationKey(");
        sb.append("application_id:").append(this.applicationId);
        sb.append(", upload_id:").append(this.uploadId);
        sb.append(", access_key_id:").append(this.accessKeyId);
        sb.append(", secret_key:").append(this.secretKey);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks nothing, so any combination of set and unset fields is accepted on read and on write.
     */
    public static void validate() {
    }

    static {
        // Runs when the class loads, before any read or write can look up the map.
        SCHEMES.put(StandardScheme.class, new ApplicationKey.ApplicationKeyStandardSchemeFactory());
    }

    public static enum _Fields implements TFieldIdEnum {
        APPLICATION_ID((short)1, "application_id"),
        UPLOAD_ID((short)2, "upload_id"),
        ACCESS_KEY_ID((short)3, "access_key_id"),
        SECRET_KEY((short)4, "secret_key");

        /**
         * Filled from every constant by the enum's static block.
         */
        private static final Map<String, ApplicationKey._Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        /**
         * Ids 1 to 4 map to their constants; any other id gives null.
         */
        public static ApplicationKey._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return APPLICATION_ID;
                case 2:
                    return UPLOAD_ID;
                case 3:
                    return ACCESS_KEY_ID;
                case 4:
                    return SECRET_KEY;
                default:
                    return null;
            }
        }

        private _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        /**
         * The id this field carries on the wire.
         */
        public short getThriftFieldId() {
            return this.thriftId;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        static {
            for (ApplicationKey._Fields field : EnumSet.allOf(ApplicationKey._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }

    /**
     * Reads and writes the struct field by field in the standard Thrift encoding.
     */
    private static class ApplicationKeyStandardScheme extends StandardScheme {
        private ApplicationKeyStandardScheme() {
        }

        public void read(TProtocol iprot, TBase base) throws TException {
            ApplicationKey struct = (ApplicationKey)base;
            // read never clears the struct first, so a field absent from the input keeps whatever
            // value it already had.
            iprot.readStructBegin();

            // Reads fields until the stop marker (type 0); fields may arrive in any order, and a
            // repeated id keeps the last value read.
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // validate runs only after the whole struct has been read.
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    ApplicationKey.validate();
                    return;
                }

                switch (schemeField.id) {
                    case 1:
                        // A known id carrying a type other than 11 (string) is skipped rather than
                        // read, which leaves that field as it was.
                        if (schemeField.type == 11) {
                            struct.applicationId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 11) {
                            struct.uploadId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 11) {
                            struct.accessKeyId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == 11) {
                            struct.secretKey = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Unknown ids are skipped whole, so input that carries extra fields still
                    // reads.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot, TBase base) throws TException {
            ApplicationKey struct = (ApplicationKey)base;
            ApplicationKey.validate();
            oprot.writeStructBegin(ApplicationKey.STRUCT_DESC);
            // Unset fields are left out entirely rather than written as empty, so after a round
            // trip into a new struct they are still null.
            if (struct.isSetApplicationId()) {
                oprot.writeFieldBegin(ApplicationKey.APPLICATION_ID_FIELD_DESC);
                oprot.writeString(struct.applicationId);
                oprot.writeFieldEnd();
            }
            if (struct.isSetUploadId()) {
                oprot.writeFieldBegin(ApplicationKey.UPLOAD_ID_FIELD_DESC);
                oprot.writeString(struct.uploadId);
                oprot.writeFieldEnd();
            }
            if (struct.isSetAccessKeyId()) {
                oprot.writeFieldBegin(ApplicationKey.ACCESS_KEY_ID_FIELD_DESC);
                oprot.writeString(struct.accessKeyId);
                oprot.writeFieldEnd();
            }
            if (struct.isSetSecretKey()) {
                oprot.writeFieldBegin(ApplicationKey.SECRET_KEY_FIELD_DESC);
                oprot.writeString(struct.secretKey);
                oprot.writeFieldEnd();
            }
            // The stop marker ends the struct, and it is what read's loop waits for.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class ApplicationKeyStandardSchemeFactory implements SchemeFactory {
        private ApplicationKeyStandardSchemeFactory() {
        }

        /**
         * Returns a new scheme object on every call; the scheme holds no state.
         */
        public IScheme getScheme() {
            return new ApplicationKey.ApplicationKeyStandardScheme();
        }
    }
}
