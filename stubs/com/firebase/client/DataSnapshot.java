// Stand-in for the Firebase 2.x client's snapshot (see Firebase.java): an immutable copy of the
// value at one place of the tree.
package com.firebase.client;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Null, a String, Boolean, Long or Double, a Map, or a List where the keys are the numbers 0..n
     * with fewer than half missing, as the real client gives them.
     */
    public Object getValue() {
        return plain(value);
    }

    public <T> T getValue(Class<T> type) {
        Object plain = plain(value);
        if (plain == null || type.isInstance(plain)) {
            return type.cast(plain);
        }
        // Gson maps here and skips fields the class lacks; the 2.x client maps with Jackson, which
        // fails on them.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(plain), type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            // Insertion order here; the real client orders children by priority, then by key.
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    private static Object plain(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> node = (Map<?, ?>) value;
        int max = -1;
        for (Object key : node.keySet()) {
            String name = (String) key;
            if (!name.matches("0|[1-9][0-9]{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt(name));
        }
        if (max < 2 * node.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(plain(node.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            map.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return map;
    }
}
