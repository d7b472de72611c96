/*
 * Holds the single optional log-level value that a Message can carry, and moves it to and from a
 * Thrift protocol. A null logLevel means unset. That one presence test drives isSet, equals,
 * hashCode, compareTo and write, so an unset level is never compared by value and never sent.
 * Reading and writing both look up SCHEMES by the protocol's scheme class and hand this instance
 * to the nested standard scheme. The static block must therefore fill SCHEMES before any read or
 * write.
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
 * Logging settings sent by the server.
 */
public class LogSettings implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("LogSettings");
    /**
     * Wire descriptor for field id 1 with type code 8, Thrift's I32: the level travels as its
     * integer value, and the read scheme checks for this same code before decoding.
     */
    private static final TField LOG_LEVEL_FIELD_DESC = new TField("log_level", (byte)8, (short)1);
    /**
     * Keyed by scheme class. Only the static block puts an entry here, for StandardScheme, and
     * both read and write look up that entry.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
    /**
     * Null means unset; this field has no separate presence flag.
     */
    public ZDRClientLogLevel logLevel;

    public LogSettings() {
    }

    public LogSettings(LogSettings other) {
        // Shares other's logLevel reference rather than building a new one; a null other throws
        // NullPointerException here.
        this.logLevel = other.logLevel;
    }

    public TBase deepCopy() {
        return new LogSettings(this);
    }

    @Override
    public void clear() {
        this.logLevel = null;
    }

    public boolean isSetLogLevel() {
        return this.logLevel != null;
    }

    public void setFieldValue(TFieldIdEnum field, Object value) {
        // A value of another type fails the cast with ClassCastException, and a null value unsets
        // the field.
        switch ((LogSettings._Fields)field) {
            case LOG_LEVEL:
                this.logLevel = (ZDRClientLogLevel)value;
                break;
            default:
        }
    }

    public Object getFieldValue(TFieldIdEnum field) {
        switch ((LogSettings._Fields)field) {
            case LOG_LEVEL:
                return this.logLevel;
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSet(TFieldIdEnum field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch ((LogSettings._Fields)field) {
            case LOG_LEVEL:
                return this.isSetLogLevel();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof LogSettings && this.equals((LogSettings)that);
    }

    /**
     * Presence is compared first, so set against unset is false. Values are compared only when
     * both sides are set, which means two unset structs are equal.
     */
    public boolean equals(LogSettings that) {
        if (that == null) {
            return false;
        }
        if (this.isSetLogLevel() != that.isSetLogLevel()) {
            return false;
        }
        if (this.isSetLogLevel() && !this.logLevel.equals(that.logLevel)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<Object> list = new ArrayList();
        // The presence flag goes in before the value, so an unset struct hashes the list [false]
        // and a set one hashes [true, level], matching what equals looks at.
        list.add(this.isSetLogLevel());
        if (this.isSetLogLevel()) {
            list.add(this.logLevel);
        }
        return list.hashCode();
    }

    public int compareTo(Object other) {
        LogSettings typedOther = (LogSettings)other;
        int lastComparison;
        // Boolean order puts unset before set: an unset this against a set other gives -1, and the
        // reverse gives 1.
        lastComparison = Boolean.valueOf(this.isSetLogLevel()).compareTo(typedOther.isSetLogLevel());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetLogLevel()) {
            // Reached only when both sides are set, because the presence check above already
            // returned on a mismatch.
            lastComparison = TBaseHelper.compareTo((Comparable)this.logLevel, (Comparable)typedOther.logLevel);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public LogSettings._Fields fieldForId(int fieldId) {
        return LogSettings._Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        // Fields absent from the input keep whatever value this instance already held, because
        // reading never clears first.
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LogSettings(");
        sb.append("log_level:").append(this.logLevel);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so a struct with logLevel unset is both read and written without error.
     */
    public static void validate() {
    }

    static {
        // Runs once when the class loads; read and write depend on this entry being present.
        SCHEMES.put(StandardScheme.class, new LogSettings.LogSettingsStandardSchemeFactory());
    }

    public static enum _Fields implements TFieldIdEnum {
        LOG_LEVEL((short)1, "log_level");

        private static final Map<String, LogSettings._Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        /**
         * Maps a wire field id to its constant. Any id other than 1 yields null, which fieldForId
         * returns unchanged.
         */
        public static LogSettings._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return LOG_LEVEL;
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
            for (LogSettings._Fields field : EnumSet.allOf(LogSettings._Fields.class)) {
                // Indexes the constants by wire name, so "log_level" maps to LOG_LEVEL.
                byName.put(field.getFieldName(), field);
            }
        }
    }

    private static class LogSettingsStandardScheme extends StandardScheme {
        private LogSettingsStandardScheme() {
        }

        public void read(TProtocol iprot, TBase base) throws TException {
            LogSettings struct = (LogSettings)base;
            iprot.readStructBegin();

            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // Type 0 is the stop marker that write emits through writeFieldStop, and it ends
                // the loop.
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    LogSettings.validate();
                    return;
                }

                switch (schemeField.id) {
                    case 1:
                        // Decodes only when the wire type matches the descriptor's code 8. Any
                        // other type is skipped and logLevel keeps its earlier value. If id 1
                        // appears twice, the later value replaces the first.
                        if (schemeField.type == 8) {
                            struct.logLevel = ZDRClientLogLevel.findByValue(iprot.readI32());
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        // Unknown ids are skipped whole, so input that carries extra fields still
                        // reads.
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot, TBase base) throws TException {
            LogSettings struct = (LogSettings)base;
            LogSettings.validate();
            oprot.writeStructBegin(LogSettings.STRUCT_DESC);
            // An unset level writes no field at all, so a reader sees only the stop marker and
            // leaves its own level as it was.
            if (struct.isSetLogLevel()) {
                oprot.writeFieldBegin(LogSettings.LOG_LEVEL_FIELD_DESC);
                oprot.writeI32(struct.logLevel.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class LogSettingsStandardSchemeFactory implements SchemeFactory {
        private LogSettingsStandardSchemeFactory() {
        }

        public IScheme getScheme() {
            return new LogSettings.LogSettingsStandardScheme();
        }
    }
}
