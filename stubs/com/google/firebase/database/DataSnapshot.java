// Stand-in for Firebase Realtime Database (not served by any registry here): an immutable view of a node.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object v;

    DataSnapshot(String key, Object v) { this.key = key; this.v = v; }

    public String getKey() { return key; }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.last(path, key), FirebaseDatabase.at(v, path));
    }

    public boolean hasChild(String path) { return child(path).exists(); }

    public boolean exists() { return v != null; }

    public <T> T getValue(Class<T> c) { return (T) conv(v, c); }

    public <T> T getValue(GenericTypeIndicator<T> t) { return (T) FirebaseDatabase.copy(v, 0); }

    public String toString() { return "DataSnapshot { key = " + key + ", value = " + v + " }"; }

    private static Object conv(Object v, Class<?> c) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
        }
        if (!(v instanceof Map) || c.isInstance(v)) return FirebaseDatabase.copy(v, 0);
        try {
            Object o = c.getConstructor().newInstance();
            for (Method m : c.getMethods()) {
                String n = m.getName();
                if (n.length() > 3 && n.startsWith("set") && m.getParameterCount() == 1) {
                    Object x = ((Map<?, ?>) v).get(Character.toLowerCase(n.charAt(3)) + n.substring(4));
                    if (x != null) m.invoke(o, conv(x, m.getParameterTypes()[0]));
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString());
        }
    }
}
