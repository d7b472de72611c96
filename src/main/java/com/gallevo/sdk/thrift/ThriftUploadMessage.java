/*
 * Holds one upload message of seven optional fields and converts it to and from a Thrift protocol
 * stream. A reference field counts as present when it is non-null, while the primitive version
 * keeps its presence in a bit field. Equals, hashCode, compareTo and the writer all consult these
 * presence checks rather than the raw values. read and write look up a scheme factory by the
 * protocol's scheme class. The static block registers only the standard scheme, whose reader walks
 * field headers until the stop marker and whose writer emits the present fields in id order.
 */
package com.gallevo.sdk.thrift;

import java.io.Serializable;
import java.nio.ByteBuffer;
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
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;

/**
 * One batch of data points of a type, as uploaded to the queue.
 */
public class ThriftUploadMessage implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Each descriptor pairs a wire name with its type code and field id. The writer passes these
     * to writeFieldBegin, so the ids must stay in step with _Fields and with the reader's switch.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ThriftUploadMessage");
    private static final TField DATA_TYPE_FIELD_DESC = new TField("data_type", (byte)8, (short)1);
    private static final TField DRIVER_ID_FIELD_DESC = new TField("driver_id", (byte)11, (short)2);
    private static final TField PAYLOAD_FIELD_DESC = new TField("payload", (byte)11, (short)3);
    private static final TField CLIENT_TYPE_FIELD_DESC = new TField("client_type", (byte)8, (short)4);
    /**
     * Type code 6 is the one the reader accepts with readI16 for id 5. The other descriptors use 8
     * for the enum fields, which are read with readI32, and 11 for the strings and the binary
     * payload.
     */
    private static final TField VERSION_FIELD_DESC = new TField("version", (byte)6, (short)5);
    private static final TField APPLICATION_ID_FIELD_DESC = new TField("application_id", (byte)11, (short)6);
    private static final TField USER_ID_FIELD_DESC = new TField("user_id", (byte)11, (short)7);
    /**
     * Maps a scheme class to the factory that builds its reader and writer. It is filled once in
     * the static block below and consulted by read and write.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
    public ZDRDataType dataType;
    public String driverId;
    public ByteBuffer payload;
    public ZDRClientType clientType;
    /**
     * A primitive cannot be null, so its presence is tracked separately in bit 0 of
     * __isset_bitfield. A version of 0 may therefore be present or absent, depending on that bit.
     */
    public short version;
    public String applicationId;
    public String userId;
    private static final int __VERSION_ISSET_ID = 0;
    /**
     * Holds one presence bit per primitive field, and only the version bit is used here. The copy
     * constructor copies it as a whole.
     */
    private byte __isset_bitfield = 0;

    /**
     * Leaves every field absent: all references are null and the version bit is clear.
     */
    public ThriftUploadMessage() {
    }

    public ThriftUploadMessage(ZDRDataType dataType, String driverId, ByteBuffer payload) {
        this();
        this.dataType = dataType;
        this.driverId = driverId;
        // Stores a copy of the buffer, so later changes to the caller's buffer do not reach this
        // message. Version, client type, application id and user id stay absent.
        this.payload = TBaseHelper.copyBinary(payload);
    }

    public ThriftUploadMessage(ThriftUploadMessage other) {
        // The bit field is copied first so that the copy keeps the version's presence along with
        // its value.
        this.__isset_bitfield = other.__isset_bitfield;
        // Enum and String values are shared rather than duplicated. Only the payload goes through
        // copyBinary below, so the copy does not use the source's buffer.
        this.dataType = other.dataType;
        if (other.isSetDriverId()) {
            this.driverId = other.driverId;
        }
        if (other.isSetPayload()) {
            this.payload = TBaseHelper.copyBinary(other.payload);
        }
        this.clientType = other.clientType;
        this.version = other.version;
        if (other.isSetApplicationId()) {
            this.applicationId = other.applicationId;
        }
        if (other.isSetUserId()) {
            this.userId = other.userId;
        }
    }

    /**
     * Returns a new message built by the copy constructor, with its own payload bytes.
     */
    public TBase deepCopy() {
        return new ThriftUploadMessage(this);
    }

    @Override
    public void clear() {
        this.dataType = null;
        this.driverId = null;
        this.payload = null;
        this.clientType = null;
        // Clearing the bit is what marks version as absent. The number is also reset to 0, so
        // toString no longer shows the old value.
        this.setVersionIsSet(false);
        this.version = 0;
        this.applicationId = null;
        this.userId = null;
    }

    public boolean isSetDataType() {
        return this.dataType != null;
    }

    public boolean isSetDriverId() {
        return this.driverId != null;
    }

    public boolean isSetPayload() {
        return this.payload != null;
    }

    public boolean isSetClientType() {
        return this.clientType != null;
    }

    /**
     * Sets the value and marks it present, then returns this so that calls can be chained.
     */
    public ThriftUploadMessage setVersion(short version) {
        this.version = version;
        this.setVersionIsSet(true);
        return this;
    }

    public boolean isSetVersion() {
        return EncodingUtils.testBit(this.__isset_bitfield, __VERSION_ISSET_ID);
    }

    /**
     * Changing the bit leaves the stored number untouched. With false, the writer omits the field,
     * and equals, hashCode and compareTo ignore the number.
     */
    public void setVersionIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __VERSION_ISSET_ID, value);
    }

    public boolean isSetApplicationId() {
        return this.applicationId != null;
    }

    public boolean isSetUserId() {
        return this.userId != null;
    }

    /**
     * Assigns by field id with a cast, so a value of the wrong type throws ClassCastException.
     * Unlike the three-argument constructor, this stores the payload buffer as given instead of
     * copying it.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((ThriftUploadMessage._Fields)field) {
            case DATA_TYPE:
                this.dataType = (ZDRDataType)value;
                break;
            case DRIVER_ID:
                this.driverId = (String)value;
                break;
            case PAYLOAD:
                this.payload = (ByteBuffer)value;
                break;
            case CLIENT_TYPE:
                this.clientType = (ZDRClientType)value;
                break;
            case VERSION:
                // A null version clears only the presence bit and keeps the old number, just as
                // setVersionIsSet(false) does.
                if (value == null) {
                    this.setVersionIsSet(false);
                } else {
                    // Unboxes the Short and marks version present through setVersion.
                    this.setVersion((Short)value);
                }
                break;
            case APPLICATION_ID:
                this.applicationId = (String)value;
                break;
            case USER_ID:
                this.userId = (String)value;
                break;
            default:
        }
    }

    /**
     * Returns the stored value whether or not the field is present. For an absent version this
     * still yields the boxed number, which is 0 after clear.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((ThriftUploadMessage._Fields)field) {
            case DATA_TYPE:
                return this.dataType;
            case DRIVER_ID:
                return this.driverId;
            case PAYLOAD:
                return this.payload;
            case CLIENT_TYPE:
                return this.clientType;
            case VERSION:
                return this.version;
            case APPLICATION_ID:
                return this.applicationId;
            case USER_ID:
                return this.userId;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Rejects a null field id here. Every other id defers to the matching presence check.
     */
    public boolean isSet(TFieldIdEnum field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch ((ThriftUploadMessage._Fields)field) {
            case DATA_TYPE:
                return this.isSetDataType();
            case DRIVER_ID:
                return this.isSetDriverId();
            case PAYLOAD:
                return this.isSetPayload();
            case CLIENT_TYPE:
                return this.isSetClientType();
            case VERSION:
                return this.isSetVersion();
            case APPLICATION_ID:
                return this.isSetApplicationId();
            case USER_ID:
                return this.isSetUserId();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        // Anything that is not a ThriftUploadMessage, including null, is unequal.
        return that instanceof ThriftUploadMessage && this.equals((ThriftUploadMessage)that);
    }

    /**
     * Walks the fields in id order. Presence must match first, and values are compared only when
     * both sides have the field. Two messages that both lack version are therefore equal there,
     * whatever numbers they store.
     */
    public boolean equals(ThriftUploadMessage that) {
        if (that == null) {
            return false;
        }
        if (this.isSetDataType() != that.isSetDataType()) {
            return false;
        }
        if (this.isSetDataType() && !this.dataType.equals(that.dataType)) {
            return false;
        }
        if (this.isSetDriverId() != that.isSetDriverId()) {
            return false;
        }
        if (this.isSetDriverId() && !this.driverId.equals(that.driverId)) {
            return false;
        }
        if (this.isSetPayload() != that.isSetPayload()) {
            return false;
        }
        // ByteBuffer.equals compares only the bytes between position and limit. Two buffers with
        // the same remaining bytes are equal even if their capacities or earlier bytes differ.
        if (this.isSetPayload() && !this.payload.equals(that.payload)) {
            return false;
        }
        if (this.isSetClientType() != that.isSetClientType()) {
            return false;
        }
        if (this.isSetClientType() && !this.clientType.equals(that.clientType)) {
            return false;
        }
        if (this.isSetVersion() != that.isSetVersion()) {
            return false;
        }
        // Version compares as a primitive, so only the presence bit and the short value matter.
        if (this.isSetVersion() && this.version != that.version) {
            return false;
        }
        if (this.isSetApplicationId() != that.isSetApplicationId()) {
            return false;
        }
        if (this.isSetApplicationId() && !this.applicationId.equals(that.applicationId)) {
            return false;
        }
        if (this.isSetUserId() != that.isSetUserId()) {
            return false;
        }
        if (this.isSetUserId() && !this.userId.equals(that.userId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Builds a list holding each field's presence flag, followed by its value when present,
        // which matches what equals looks at. An absent field adds only false, so an empty message
        // hashes a list of seven false entries.
        List<Object> list = new ArrayList();
        list.add(this.isSetDataType());
        if (this.isSetDataType()) {
            list.add(this.dataType);
        }
        list.add(this.isSetDriverId());
        if (this.isSetDriverId()) {
            list.add(this.driverId);
        }
        list.add(this.isSetPayload());
        if (this.isSetPayload()) {
            // A ByteBuffer's hash depends on its remaining bytes, so moving the payload's position
            // changes this message's hash.
            list.add(this.payload);
        }
        list.add(this.isSetClientType());
        if (this.isSetClientType()) {
            list.add(this.clientType);
        }
        list.add(this.isSetVersion());
        if (this.isSetVersion()) {
            list.add(this.version);
        }
        list.add(this.isSetApplicationId());
        if (this.isSetApplicationId()) {
            list.add(this.applicationId);
        }
        list.add(this.isSetUserId());
        if (this.isSetUserId()) {
            list.add(this.userId);
        }
        return list.hashCode();
    }

    /**
     * Orders the messages field by field in id order. For each field, a message lacking it sorts
     * before one that has it, because false compares below true, and values are compared only when
     * both have it. The first difference decides, and 0 means every field matches. An argument
     * that is not a ThriftUploadMessage fails the cast.
     */
    public int compareTo(Object other) {
        ThriftUploadMessage typedOther = (ThriftUploadMessage)other;
        int lastComparison;
        lastComparison = Boolean.valueOf(this.isSetDataType()).compareTo(typedOther.isSetDataType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetDataType()) {
            // The enum-typed fields are cast to Comparable so that TBaseHelper can compare them.
            lastComparison = TBaseHelper.compareTo((Comparable)this.dataType, (Comparable)typedOther.dataType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetDriverId()).compareTo(typedOther.isSetDriverId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetDriverId()) {
            lastComparison = TBaseHelper.compareTo(this.driverId, typedOther.driverId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetPayload()).compareTo(typedOther.isSetPayload());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetPayload()) {
            lastComparison = TBaseHelper.compareTo(this.payload, typedOther.payload);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetClientType()).compareTo(typedOther.isSetClientType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetClientType()) {
            lastComparison = TBaseHelper.compareTo((Comparable)this.clientType, (Comparable)typedOther.clientType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetVersion()).compareTo(typedOther.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetVersion()) {
            lastComparison = TBaseHelper.compareTo(this.version, typedOther.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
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
        lastComparison = Boolean.valueOf(this.isSetUserId()).compareTo(typedOther.isSetUserId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetUserId()) {
            lastComparison = TBaseHelper.compareTo(this.userId, typedOther.userId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for any id outside 1 to 7.
     */
    public ThriftUploadMessage._Fields fieldForId(int fieldId) {
        return ThriftUploadMessage._Fields.findByThriftId(fieldId);
    }

    /**
     * Dispatches to the scheme registered for the protocol's scheme class, and only StandardScheme
     * has an entry in SCHEMES. Fields missing from the input keep whatever values this object
     * already held, so call clear first when reusing a message.
     */
    public void read(TProtocol iprot) throws TException {
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Uses the same lookup as read, so the protocol passed in decides the stream format.
     */
    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Prints every field, present or not. An absent reference shows as null, and an absent
        // version shows its stored number. The payload goes through ByteBuffer.toString, which
        // gives position, limit and capacity rather than the bytes.
        StringBuilder sb = new StringBuilder("ThriftUploadMessage(");
        sb.append("data_type:").append(this.dataType);
        sb.append(", driver_id:").append(this.driverId);
        sb.append(", payload:").append(this.payload);
        sb.append(", client_type:").append(this.clientType);
        sb.append(", version:").append(this.version);
        sb.append(", application_id:").append(this.applicationId);
        sb.append(", user_id:").append(this.userId);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks nothing, so no field is required, although both the reader and the writer call it.
     */
    public static void validate() {
    }

    static {
        // Runs when the class is initialised, so that read and write can find the standard
        // scheme's factory.
        SCHEMES.put(StandardScheme.class, new ThriftUploadMessage.ThriftUploadMessageStandardSchemeFactory());
    }

    /**
     * Names each field with the same short id and wire name as the descriptors above. The reader
     * matches on these ids.
     */
    public static enum _Fields implements TFieldIdEnum {
        DATA_TYPE((short)1, "data_type"),
        DRIVER_ID((short)2, "driver_id"),
        PAYLOAD((short)3, "payload"),
        CLIENT_TYPE((short)4, "client_type"),
        VERSION((short)5, "version"),
        APPLICATION_ID((short)6, "application_id"),
        USER_ID((short)7, "user_id");

        /**
         * Filled in the static block below from every constant, keyed by wire name.
         */
        private static final Map<String, ThriftUploadMessage._Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        /**
         * Maps an id to its constant with a fixed switch, so adding a field needs a new case here
         * as well as a new constant.
         */
        public static ThriftUploadMessage._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return DATA_TYPE;
                case 2:
                    return DRIVER_ID;
                case 3:
                    return PAYLOAD;
                case 4:
                    return CLIENT_TYPE;
                case 5:
                    return VERSION;
                case 6:
                    return APPLICATION_ID;
                case 7:
                    return USER_ID;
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
            for (ThriftUploadMessage._Fields field : EnumSet.allOf(ThriftUploadMessage._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }

    private static class ThriftUploadMessageStandardScheme extends StandardScheme {
        private ThriftUploadMessageStandardScheme() {
        }

        /**
         * Reads field headers until the stop marker of type 0, then ends the struct and calls
         * validate. A known id is accepted only when its wire type matches the one the writer
         * uses. A known id with another type, or an unknown id, is skipped whole, so extra fields
         * from another sender do not break the read.
         */
        public void read(TProtocol iprot, TBase base) throws TException {
            ThriftUploadMessage struct = (ThriftUploadMessage)base;
            iprot.readStructBegin();

            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    ThriftUploadMessage.validate();
                    return;
                }

                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == 8) {
                            // The i32 goes through ZDRDataType.findByValue, and that type decides
                            // what comes back for a number it does not know.
                            struct.dataType = ZDRDataType.findByValue(iprot.readI32());
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 11) {
                            struct.driverId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 11) {
                            struct.payload = iprot.readBinary();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == 8) {
                            struct.clientType = ZDRClientType.findByValue(iprot.readI32());
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5:
                        if (schemeField.type == 6) {
                            struct.version = iprot.readI16();
                            // Unlike the reference fields, version needs its presence bit set
                            // explicitly, or the value just read would count as absent.
                            struct.setVersionIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6:
                        if (schemeField.type == 11) {
                            struct.applicationId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 7:
                        if (schemeField.type == 11) {
                            struct.userId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                // Closes each field, including skipped ones, before the next header is read.
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes only the present fields, in id order, then the stop marker that the reader's loop
         * waits for. Absent fields are left out entirely, so a reader keeps whatever it already
         * holds for them.
         */
        public void write(TProtocol oprot, TBase base) throws TException {
            ThriftUploadMessage struct = (ThriftUploadMessage)base;
            ThriftUploadMessage.validate();
            oprot.writeStructBegin(ThriftUploadMessage.STRUCT_DESC);
            if (struct.isSetDataType()) {
                oprot.writeFieldBegin(ThriftUploadMessage.DATA_TYPE_FIELD_DESC);
                // Enums go on the wire as their getValue number, which the reader turns back into
                // a value with findByValue.
                oprot.writeI32(struct.dataType.getValue());
                oprot.writeFieldEnd();
            }
            if (struct.isSetDriverId()) {
                oprot.writeFieldBegin(ThriftUploadMessage.DRIVER_ID_FIELD_DESC);
                oprot.writeString(struct.driverId);
                oprot.writeFieldEnd();
            }
            if (struct.isSetPayload()) {
                oprot.writeFieldBegin(ThriftUploadMessage.PAYLOAD_FIELD_DESC);
                oprot.writeBinary(struct.payload);
                oprot.writeFieldEnd();
            }
            if (struct.isSetClientType()) {
                oprot.writeFieldBegin(ThriftUploadMessage.CLIENT_TYPE_FIELD_DESC);
                oprot.writeI32(struct.clientType.getValue());
                oprot.writeFieldEnd();
            }
            if (struct.isSetVersion()) {
                oprot.writeFieldBegin(ThriftUploadMessage.VERSION_FIELD_DESC);
                oprot.writeI16(struct.version);
                oprot.writeFieldEnd();
            }
            if (struct.isSetApplicationId()) {
                oprot.writeFieldBegin(ThriftUploadMessage.APPLICATION_ID_FIELD_DESC);
                oprot.writeString(struct.applicationId);
                oprot.writeFieldEnd();
            }
            if (struct.isSetUserId()) {
                oprot.writeFieldBegin(ThriftUploadMessage.USER_ID_FIELD_DESC);
                oprot.writeString(struct.userId);
                oprot.writeFieldEnd();
            }
            // Without this marker the reader's loop would keep reading headers past the end of
            // this struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class ThriftUploadMessageStandardSchemeFactory implements SchemeFactory {
        private ThriftUploadMessageStandardSchemeFactory() {
        }

        /**
         * Builds a new scheme on every call. The scheme has no fields, so each read and write gets
         * a fresh, stateless instance.
         */
        public IScheme getScheme() {
            return new ThriftUploadMessage.ThriftUploadMessageStandardScheme();
        }
    }
}
