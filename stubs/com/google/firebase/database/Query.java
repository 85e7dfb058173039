// Stand-in for Firebase Realtime Database (not served by any registry here): a path plus ordering and limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final String path;
    private final String orderBy;
    private final int limit;

    Query(String path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, limit);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderBy, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return FirebaseDatabase.add(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return FirebaseDatabase.add(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.remove(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.remove(path, listener);
    }

    // The children under the path, sorted by the orderBy child (then by key), keeping the last `limit`.
    Map<String, Object> window() {
        Object node = FirebaseDatabase.valueAt(FirebaseDatabase.root, path);
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (node instanceof Map)
            entries.addAll(((Map<String, Object>) node).entrySet());
        entries.sort(this::compare);
        Map<String, Object> window = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries.subList(Math.max(0, entries.size() - limit), entries.size()))
            window.put(entry.getKey(), entry.getValue());
        return window;
    }

    // Null < booleans < numbers < strings < the rest; equal values fall back to the key.
    private int compare(Map.Entry<String, Object> first, Map.Entry<String, Object> second) {
        Object firstValue = orderValue(first.getValue());
        Object secondValue = orderValue(second.getValue());
        int result = Integer.compare(rank(firstValue), rank(secondValue));
        if (result == 0 && firstValue instanceof Number)
            result = Double.compare(((Number) firstValue).doubleValue(), ((Number) secondValue).doubleValue());
        else if (result == 0 && firstValue instanceof Comparable)
            result = ((Comparable<Object>) firstValue).compareTo(secondValue);
        // Keys are compared as plain strings, unlike Firebase, which puts keys that parse as
        // 32-bit integers first, in numeric order.
        return result != 0 ? result : first.getKey().compareTo(second.getKey());
    }

    private Object orderValue(Object value) {
        return orderBy == null ? null : FirebaseDatabase.valueAt(value, orderBy);
    }

    private static int rank(Object value) {
        return value == null ? 0
                : value instanceof Boolean ? 1
                : value instanceof Number ? 2
                : value instanceof String ? 3
                : 4;
    }
}
