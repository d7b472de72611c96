// Stand-in for the Firebase 2.x client (its server cannot be had here): one in-memory tree per
// database URL, shared in the process, so the backend stand-in can write into the tree the app
// listens to. Values are JSON-like (maps, lists, strings, booleans, Long/Double numbers); value
// listeners hear the current value on the main thread, then each change at or below their place.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.firebase.client.core.Path;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Firebase {
    public interface AuthListener {
        void onAuthError(FirebaseError error);

        void onAuthSuccess(Object authData);

        void onAuthRevoked(FirebaseError error);
    }

    public interface AuthResultHandler {
        void onAuthenticated(AuthData authData);

        void onAuthenticationError(FirebaseError error);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(AuthData authData);
    }

    /** The tree of one database URL, its value listeners and its auth state. */
    private static class Root {
        Object data;
        AuthData auth;
        final List<Registration> registrations = new ArrayList<>();
        final List<AuthStateListener> authListeners = new ArrayList<>();
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object lastValue;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private static final Map<String, Root> roots = new HashMap<>();
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private final Root root;
    private final List<String> path;

    public Firebase(String url) {
        URI uri = URI.create(url);
        // Any URL is accepted, and one without an authority is kept whole as the tree key; the
        // real client throws on a URL that is not a Firebase one.
        String base = uri.getRawAuthority() == null ? url : uri.getScheme() + "://" + uri.getRawAuthority();
        synchronized (roots) {
            Root found = roots.get(base);
            if (found == null) {
                found = new Root();
                roots.put(base, found);
            }
            root = found;
        }
        path = append(new ArrayList<String>(), uri.getRawAuthority() == null ? "" : uri.getPath());
    }

    private Firebase(Root root, List<String> path) {
        this.root = root;
        this.path = path;
    }

    /** The tree is kept in this process, so no context is needed. */
    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String pathString) {
        // Path parts are not checked here; the real client throws on keys holding ., #, $, [ or ].
        return new Firebase(root, append(new ArrayList<>(path), pathString));
    }

    public Path getPath() {
        return new Path(path);
    }

    public void setValue(Object value) {
        synchronized (root) {
            root.data = set(root.data, path, 0, normalize(value));
            notifyListeners();
        }
    }

    /** Each key of the map is a path below this place; the other children stay. */
    public void updateChildren(Map<String, Object> children) {
        synchronized (root) {
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                root.data = set(root.data, append(new ArrayList<>(path), entry.getKey()), 0, normalize(entry.getValue()));
            }
            notifyListeners();
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (root) {
            Registration registration = new Registration(path, listener);
            root.registrations.add(registration);
            registration.lastValue = get(root.data, path);
            deliver(registration, registration.lastValue);
        }
        return listener;
    }

    /** Removes the listener where it was added at this place. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (root) {
            Iterator<Registration> it = root.registrations.iterator();
            while (it.hasNext()) {
                Registration registration = it.next();
                if (registration.listener == listener && registration.path.equals(path)) {
                    it.remove();
                }
            }
        }
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (root) {
            root.authListeners.add(listener);
            final AuthData auth = root.auth;
            mainThread.post(() -> listener.onAuthStateChanged(auth));
        }
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (root) {
            root.authListeners.remove(listener);
        }
    }

    public void authAnonymously(AuthResultHandler handler) {
        authenticate(new AuthData(), handler);
    }

    /** A custom token is taken as the user's id; an empty one is refused. */
    public void authWithCustomToken(String token, AuthResultHandler handler) {
        // No signature or expiry is checked here; with the real client the server verifies the
        // token.
        if (token == null || token.isEmpty()) {
            mainThread.post(() -> handler.onAuthenticationError(new FirebaseError("Invalid token in JWT.")));
            return;
        }
        authenticate(new AuthData(), handler);
    }

    public void unauth() {
        synchronized (root) {
            root.auth = null;
            for (AuthStateListener listener : root.authListeners) {
                mainThread.post(() -> listener.onAuthStateChanged(null));
            }
        }
    }

    private void authenticate(AuthData auth, AuthResultHandler handler) {
        synchronized (root) {
            root.auth = auth;
            mainThread.post(() -> handler.onAuthenticated(auth));
            for (AuthStateListener listener : root.authListeners) {
                mainThread.post(() -> listener.onAuthStateChanged(auth));
            }
        }
    }

    private void notifyListeners() {
        for (Registration registration : root.registrations) {
            Object value = get(root.data, registration.path);
            if (value == null ? registration.lastValue != null : !value.equals(registration.lastValue)) {
                registration.lastValue = value;
                deliver(registration, value);
            }
        }
    }

    private void deliver(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        mainThread.post(() -> {
            synchronized (root) {
                if (!root.registrations.contains(registration)) {
                    return;
                }
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    private static List<String> append(List<String> path, String pathString) {
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                path.add(part);
            }
        }
        return path;
    }

    /** The stored value at the path, as a deep copy; null when absent. */
    private static Object get(Object data, List<String> path) {
        for (String key : path) {
            if (!(data instanceof Map)) {
                return null;
            }
            data = ((Map<?, ?>) data).get(key);
        }
        return copy(data);
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object data, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> node = data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<String, Object>();
        Object child = set(node.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            node.remove(path.get(index));
        } else {
            node.put(path.get(index), child);
        }
        return node.isEmpty() ? null : node;
    }

    private static Object copy(Object data) {
        if (!(data instanceof Map)) {
            return data;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            result.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }

    /** Turns a written value into the tree's form: maps for objects and lists, Long or Double numbers. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 9.0e15 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Map) {
            Map<String, Object> node = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    // Map keys are not checked here either, where the real client rejects the same
                    // characters as in paths.
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection) {
            Map<String, Object> node = new LinkedHashMap<>();
            int i = 0;
            for (Object item : (Collection<?>) value) {
                node.put(String.valueOf(i++), item);
            }
            return normalize(node);
        }
        if (value instanceof JsonElement) {
            JsonElement json = (JsonElement) value;
            if (json.isJsonNull()) {
                return null;
            }
            if (json.isJsonPrimitive()) {
                return json.getAsJsonPrimitive().isBoolean() ? (Object) json.getAsBoolean()
                        : json.getAsJsonPrimitive().isNumber() ? normalize(json.getAsDouble()) : json.getAsString();
            }
            return normalize(new Gson().fromJson(json, Object.class));
        }
        // Gson builds the JSON from the object's fields here; the 2.x client used Jackson, which
        // reads getters and public fields.
        return normalize(new Gson().toJsonTree(value));
    }
}
