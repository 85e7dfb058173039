// Stand-in for Firebase Realtime Database (not served by any registry here): an immutable view of a node.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.lastSegment(path, key), FirebaseDatabase.valueAt(value, path));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        // The indicator is ignored and the node comes back as maps, lists and plain values, unlike
        // Firebase, which converts to the indicated generic type.
        return (T) FirebaseDatabase.copy(value, 0);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class || type == int.class)
                return number.intValue();
            if (type == Long.class || type == long.class)
                return number.longValue();
            if (type == Double.class || type == double.class)
                return number.doubleValue();
        }
        if (!(value instanceof Map) || type.isInstance(value))
            return FirebaseDatabase.copy(value, 0);
        try {
            // A bean: each one-argument setter setXyz gets the child "xyz", converted to its parameter type.
            Object bean = type.getConstructor().newInstance();
            // Only setters are filled, unlike Firebase, which also fills public fields.
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("set") && method.getParameterCount() == 1) {
                    Object child = ((Map<?, ?>) value).get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                    if (child != null)
                        method.invoke(bean, convert(child, method.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString());
        }
    }
}
