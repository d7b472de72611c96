// Stand-in for the binary map encoder that the SDK's upload (PayloadSerializer) uses; its library
// is known only under obfuscated names and no served package has it. EMBEDDED.writer() gives a
// writer that encodes a map as a BSON document into a little-endian buffer: int32 length, then per
// entry a type byte, the key as a C string and the value (double, string, document, array,
// boolean, null, int32, int64), then a 0 byte.
package bson;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public enum BsonEncoder {
    EMBEDDED;

    public Writer writer() {
        return new Writer();
    }

    public static final class Writer {

        public void write(ByteBuffer out, Map<String, ?> document) {
            writeDocument(out, document);
        }

        private static void writeDocument(ByteBuffer out, Map<String, ?> document) {
            int start = out.position();
            out.putInt(0);
            for (Map.Entry<String, ?> entry : document.entrySet()) {
                writeElement(out, entry.getKey(), entry.getValue());
            }
            out.put((byte) 0);
            out.putInt(start, out.position() - start);
        }

        private static void writeElement(ByteBuffer out, String key, Object value) {
            int typePosition = out.position();
            out.put((byte) 0);
            out.put(key.getBytes(StandardCharsets.UTF_8)).put((byte) 0);
            byte type;
            if (value == null) {
                type = 0x0A;
            } else if (value instanceof Double || value instanceof Float) {
                type = 0x01;
                out.putDouble(((Number) value).doubleValue());
            } else if (value instanceof Long) {
                type = 0x12;
                out.putLong((Long) value);
            } else if (value instanceof Number) {
                type = 0x10;
                out.putInt(((Number) value).intValue());
            } else if (value instanceof Boolean) {
                type = 0x08;
                out.put((byte) ((Boolean) value ? 1 : 0));
            } else if (value instanceof Map) {
                type = 0x03;
                writeDocument(out, (Map<String, ?>) value);
            } else if (value instanceof List) {
                type = 0x04;
                int start = out.position();
                out.putInt(0);
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    writeElement(out, Integer.toString(i), list.get(i));
                }
                out.put((byte) 0);
                out.putInt(start, out.position() - start);
            } else {
                type = 0x02;
                byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
                out.putInt(bytes.length + 1);
                out.put(bytes).put((byte) 0);
            }
            out.put(typePosition, type);
        }
    }
}
