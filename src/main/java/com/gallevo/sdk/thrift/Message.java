/*
 * Carries the server's reply to the SDK: an encoded key string and three nested structs holding
 * upload settings, event-detection config and log settings. Each field is optional and counts as
 * unset when null. Reading walks the protocol field by field; for each struct field it builds a
 * fresh nested object and hands the protocol to that object's own read. Writing emits the set
 * fields in id order 1 to 4 and lets each nested struct write itself. The same null test drives
 * equals, hashCode, compareTo and the copy constructor, and the static block must fill SCHEMES
 * before read or write.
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
 * Message that the server sends to the SDK in answer to its authentication.
 */
public class Message implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("Message");
    /**
     * Id 1 uses type code 11, Thrift's STRING. Ids 2 to 4 below use code 12, STRUCT. The read
     * scheme checks for these same codes before decoding each field.
     */
    private static final TField ENCODED_SDK_KEY_FIELD_DESC = new TField("encoded_sdk_key", (byte)11, (short)1);
    private static final TField SETTINGS_FIELD_DESC = new TField("settings", (byte)12, (short)2);
    private static final TField EVENT_INFO_FIELD_DESC = new TField("event_info", (byte)12, (short)3);
    private static final TField LOG_SETTINGS_FIELD_DESC = new TField("log_settings", (byte)12, (short)4);
    /**
     * Only the static block fills this, with one entry for StandardScheme.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
    /**
     * Null means unset for this field and for the three struct fields below.
     */
    public String encodedSdkKey;
    public Settings settings;
    public EventDetectionSdkConfig eventInfo;
    public LogSettings logSettings;

    public Message() {
    }

    /**
     * A null other throws NullPointerException. The key string is shared, since Java strings are
     * immutable. Settings and LogSettings are rebuilt through their own copy constructors, and
     * eventInfo is a new EventDetectionSdkConfig built from other's.
     */
    public Message(Message other) {
        if (other.isSetEncodedSdkKey()) {
            this.encodedSdkKey = other.encodedSdkKey;
        }
        if (other.isSetSettings()) {
            this.settings = new Settings(other.settings);
        }
        if (other.isSetEventInfo()) {
            this.eventInfo = new EventDetectionSdkConfig(other.eventInfo);
        }
        if (other.isSetLogSettings()) {
            this.logSettings = new LogSettings(other.logSettings);
        }
    }

    /**
     * How deep the copy goes depends on the nested copy constructors called by the constructor
     * above.
     */
    public TBase deepCopy() {
        return new Message(this);
    }

    @Override
    public void clear() {
        // Nested objects are dropped by nulling their references, not cleared in place, so other
        // holders of them see no change.
        this.encodedSdkKey = null;
        this.settings = null;
        this.eventInfo = null;
        this.logSettings = null;
    }

    public boolean isSetEncodedSdkKey() {
        return this.encodedSdkKey != null;
    }

    public boolean isSetSettings() {
        return this.settings != null;
    }

    public boolean isSetEventInfo() {
        return this.eventInfo != null;
    }

    public boolean isSetLogSettings() {
        return this.logSettings != null;
    }

    /**
     * Stores the value as given, with no copy. Null unsets the field, and a value of another type
     * fails the cast.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((Message._Fields)field) {
            case ENCODED_SDK_KEY:
                this.encodedSdkKey = (String)value;
                break;
            case SETTINGS:
                this.settings = (Settings)value;
                break;
            case EVENT_INFO:
                this.eventInfo = (EventDetectionSdkConfig)value;
                break;
            case LOG_SETTINGS:
                this.logSettings = (LogSettings)value;
                break;
            default:
        }
    }

    /**
     * An unset field comes back as null, following the null-means-unset rule.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((Message._Fields)field) {
            case ENCODED_SDK_KEY:
                return this.encodedSdkKey;
            case SETTINGS:
                return this.settings;
            case EVENT_INFO:
                return this.eventInfo;
            case LOG_SETTINGS:
                return this.logSettings;
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSet(TFieldIdEnum field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch ((Message._Fields)field) {
            case ENCODED_SDK_KEY:
                return this.isSetEncodedSdkKey();
            case SETTINGS:
                return this.isSetSettings();
            case EVENT_INFO:
                return this.isSetEventInfo();
            case LOG_SETTINGS:
                return this.isSetLogSettings();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof Message && this.equals((Message)that);
    }

    /**
     * Walks the fields in id order and returns false at the first presence mismatch or at the
     * first pair of set values that differ. Nested structs compare through their own equals.
     */
    public boolean equals(Message that) {
        if (that == null) {
            return false;
        }
        if (this.isSetEncodedSdkKey() != that.isSetEncodedSdkKey()) {
            return false;
        }
        if (this.isSetEncodedSdkKey() && !this.encodedSdkKey.equals(that.encodedSdkKey)) {
            return false;
        }
        if (this.isSetSettings() != that.isSetSettings()) {
            return false;
        }
        if (this.isSetSettings() && !this.settings.equals(that.settings)) {
            return false;
        }
        if (this.isSetEventInfo() != that.isSetEventInfo()) {
            return false;
        }
        if (this.isSetEventInfo() && !this.eventInfo.equals(that.eventInfo)) {
            return false;
        }
        if (this.isSetLogSettings() != that.isSetLogSettings()) {
            return false;
        }
        if (this.isSetLogSettings() && !this.logSettings.equals(that.logSettings)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Builds a list of each field's presence flag, followed by its value when set, so equal
        // messages produce equal lists. For example, a message with only logSettings set hashes
        // [false, false, false, true, logSettings].
        List<Object> list = new ArrayList();
        list.add(this.isSetEncodedSdkKey());
        if (this.isSetEncodedSdkKey()) {
            list.add(this.encodedSdkKey);
        }
        list.add(this.isSetSettings());
        if (this.isSetSettings()) {
            list.add(this.settings);
        }
        list.add(this.isSetEventInfo());
        if (this.isSetEventInfo()) {
            list.add(this.eventInfo);
        }
        list.add(this.isSetLogSettings());
        if (this.isSetLogSettings()) {
            list.add(this.logSettings);
        }
        return list.hashCode();
    }

    /**
     * Orders by field id. For each field, unset sorts before set; when both are set, their values
     * decide. The first nonzero result is returned. Nested fields are cast to Comparable, so a
     * nested class that does not implement it fails with ClassCastException.
     */
    public int compareTo(Object other) {
        Message typedOther = (Message)other;
        int lastComparison;
        lastComparison = Boolean.valueOf(this.isSetEncodedSdkKey()).compareTo(typedOther.isSetEncodedSdkKey());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetEncodedSdkKey()) {
            // Compares the key strings themselves; this runs only when both keys are set.
            lastComparison = TBaseHelper.compareTo(this.encodedSdkKey, typedOther.encodedSdkKey);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetSettings()).compareTo(typedOther.isSetSettings());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetSettings()) {
            lastComparison = TBaseHelper.compareTo((Comparable)this.settings, (Comparable)typedOther.settings);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetEventInfo()).compareTo(typedOther.isSetEventInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetEventInfo()) {
            lastComparison = TBaseHelper.compareTo((Comparable)this.eventInfo, (Comparable)typedOther.eventInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetLogSettings()).compareTo(typedOther.isSetLogSettings());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetLogSettings()) {
            lastComparison = TBaseHelper.compareTo((Comparable)this.logSettings, (Comparable)typedOther.logSettings);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public Message._Fields fieldForId(int fieldId) {
        return Message._Fields.findByThriftId(fieldId);
    }

    /**
     * Fields absent from the input keep their current values, because read never clears the
     * message first.
     */
    public void read(TProtocol iprot) throws TException {
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Prints every field, with unset ones shown as null, and lets each nested struct print
        // itself through its own toString.
        StringBuilder sb = new StringBuilder("Message(");
        sb.append("encoded_sdk_key:").append(this.encodedSdkKey);
        sb.append(", settings:").append(this.settings);
        sb.append(", event_info:").append(this.eventInfo);
        sb.append(", log_settings:").append(this.logSettings);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so a message with any or all fields unset is accepted on both read and
     * write.
     */
    public static void validate() {
    }

    static {
        // Must run before any read or write, since both dereference the factory looked up here.
        SCHEMES.put(StandardScheme.class, new Message.MessageStandardSchemeFactory());
    }

    public static enum _Fields implements TFieldIdEnum {
        ENCODED_SDK_KEY((short)1, "encoded_sdk_key"),
        SETTINGS((short)2, "settings"),
        EVENT_INFO((short)3, "event_info"),
        LOG_SETTINGS((short)4, "log_settings");

        private static final Map<String, Message._Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        /**
         * Ids 1 to 4 map to fields. Any other id, for example 5, returns null.
         */
        public static Message._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return ENCODED_SDK_KEY;
                case 2:
                    return SETTINGS;
                case 3:
                    return EVENT_INFO;
                case 4:
                    return LOG_SETTINGS;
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
            // Indexes the constants by wire name, for example "log_settings" to LOG_SETTINGS.
            for (Message._Fields field : EnumSet.allOf(Message._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }

    private static class MessageStandardScheme extends StandardScheme {
        private MessageStandardScheme() {
        }

        public void read(TProtocol iprot, TBase base) throws TException {
            Message struct = (Message)base;
            iprot.readStructBegin();

            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // Type 0 is the stop marker that write emits last, and it ends the loop.
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    Message.validate();
                    return;
                }

                switch (schemeField.id) {
                    case 1:
                        // Reads the key only when the wire type is 11. Any other type is skipped,
                        // and the key keeps its earlier value.
                        if (schemeField.type == 11) {
                            struct.encodedSdkKey = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 12) {
                            // A fresh Settings replaces any earlier one and then reads its own
                            // fields up to its own stop marker, which leaves the protocol at this
                            // struct's next field header. If id 2 repeats, only the last copy
                            // survives.
                            struct.settings = new Settings();
                            struct.settings.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 12) {
                            // Same pattern as id 2: a new object, filled by its own read, replaces
                            // any earlier value.
                            struct.eventInfo = new EventDetectionSdkConfig();
                            struct.eventInfo.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == 12) {
                            // A mismatched type for id 4 leaves logSettings unchanged, including
                            // null when it was never received.
                            struct.logSettings = new LogSettings();
                            struct.logSettings.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        // Unknown ids are skipped whole, so replies that carry extra fields still
                        // read.
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                // Runs after every field, including skipped ones, before the next header is read.
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot, TBase base) throws TException {
            Message struct = (Message)base;
            // validate runs before anything is written, just as read calls it after the stop
            // marker.
            Message.validate();
            oprot.writeStructBegin(Message.STRUCT_DESC);
            // Only set fields are written, in id order. A message with every field null writes
            // just the struct frame and the stop marker.
            if (struct.isSetEncodedSdkKey()) {
                oprot.writeFieldBegin(Message.ENCODED_SDK_KEY_FIELD_DESC);
                oprot.writeString(struct.encodedSdkKey);
                oprot.writeFieldEnd();
            }
            if (struct.isSetSettings()) {
                oprot.writeFieldBegin(Message.SETTINGS_FIELD_DESC);
                // The nested struct writes its own begin, fields, stop marker and end inside this
                // field's frame.
                struct.settings.write(oprot);
                oprot.writeFieldEnd();
            }
            if (struct.isSetEventInfo()) {
                oprot.writeFieldBegin(Message.EVENT_INFO_FIELD_DESC);
                struct.eventInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            if (struct.isSetLogSettings()) {
                oprot.writeFieldBegin(Message.LOG_SETTINGS_FIELD_DESC);
                struct.logSettings.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class MessageStandardSchemeFactory implements SchemeFactory {
        private MessageStandardSchemeFactory() {
        }

        public IScheme getScheme() {
            return new Message.MessageStandardScheme();
        }
    }
}
