// Stand-in for Firebase Realtime Database (not served by any registry here): in-memory, one tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private static long pushSequence = System.currentTimeMillis() * 1000;
    static Object root;

    private static final class Registration {

        final Query query;
        final Object listener;
        Map<String, Object> lastWindow = Map.of();

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        String joined = String.join("/", segments(path));
        return new DatabaseReference(joined.isEmpty() ? joined : joined + "/");
    }

    static String[] segments(String path) {
        return Arrays.stream(path.split("/")).filter(segment -> !segment.isEmpty()).toArray(String[]::new);
    }

    static Object valueAt(Object node, String path) {
        for (String segment : segments(path))
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        return node;
    }

    static String lastSegment(String path, String fallback) {
        String[] segments = segments(path);
        return segments.length == 0 ? fallback : segments[segments.length - 1];
    }

    static synchronized String pushKey() {
        // Keys are a dash and a 19-digit counter started from the clock, so each push sorts after
        // the one before; Firebase push ids are 20 characters mixing time and random characters.
        return String.format("-%019d", ++pushSequence);
    }

    static Object copy(Object value, long now) {
        if (value instanceof Map) {
            // The timestamp placeholder takes the local clock at write time, not a server's time
            // as in Firebase.
            if (ServerValue.TIMESTAMP.equals(value))
                return now;
            TreeMap<String, Object> copied = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue(), now);
                if (child != null)
                    copied.put(String.valueOf(entry.getKey()), child);
            }
            return copied.isEmpty() ? null : copied;
        }
        if (value instanceof List) {
            List<Object> copied = new ArrayList<>();
            for (Object item : (List<?>) value)
                copied.add(copy(item, now));
            return copied;
        }
        return value instanceof Integer ? ((Integer) value).longValue() : value;
    }

    private static Object set(Object node, String[] segments, int index, Object value) {
        if (index == segments.length)
            return value;
        if (value == null && !(node instanceof Map))
            return node;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = set(map.get(segments[index]), segments, index + 1, value);
        if (child == null)
            map.remove(segments[index]);
        else
            map.put(segments[index], child);
        return map.isEmpty() ? null : map;
    }

    static synchronized void write(String path, Object value) {
        root = set(root, segments(path), 0, copy(value, System.currentTimeMillis()));
        for (Registration registration : registrations)
            update(registration, path.startsWith(registration.query.path) || registration.query.path.startsWith(path));
    }

    static synchronized <L> L add(Query query, L listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        update(registration, true);
        return listener;
    }

    static synchronized void remove(String path, Object listener) {
        registrations.removeIf(registration ->
                registration.listener == listener && registration.query.path.equals(path));
    }

    private static void update(Registration registration, boolean related) {
        List<Runnable> events = new ArrayList<>();
        if (registration.listener instanceof ValueEventListener) {
            if (related) {
                String path = registration.query.path;
                DataSnapshot snapshot = new DataSnapshot(lastSegment(path, null), valueAt(root, path));
                events.add(() -> ((ValueEventListener) registration.listener).onDataChange(snapshot));
            }
        } else {
            // Diff the query window against the one last delivered: removed keys, then added keys in order.
            ChildEventListener listener = (ChildEventListener) registration.listener;
            Map<String, Object> previous = registration.lastWindow;
            Map<String, Object> current = registration.query.window();
            registration.lastWindow = current;
            for (String key : previous.keySet())
                if (!current.containsKey(key))
                    events.add(() -> listener.onChildRemoved(new DataSnapshot(key, previous.get(key))));
            String previousKey = null;
            // Only added and removed children are reported: a child whose value changes inside the
            // window gets no onChildChanged, unlike Firebase, and onCancelled is never called.
            for (String key : current.keySet()) {
                String keyBefore = previousKey;
                if (!previous.containsKey(key))
                    events.add(() -> listener.onChildAdded(new DataSnapshot(key, current.get(key)), keyBefore));
                previousKey = key;
            }
        }
        // Posted to the main thread; skipped if the listener was removed before they run.
        if (!events.isEmpty())
            new Handler(Looper.getMainLooper()).post(() -> events.forEach(event -> {
                if (registrations.contains(registration))
                    event.run();
            }));
    }
}
