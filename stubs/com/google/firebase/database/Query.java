// Stand-in for Firebase Realtime Database (not served by any registry here): a path plus ordering and limit.
package com.google.firebase.database;

import java.util.*;

public class Query {
    final String p;
    private final String ob;
    private final int lim;

    Query(String p, String ob, int lim) { this.p = p; this.ob = ob; this.lim = lim; }

    public Query orderByChild(String c) { return new Query(p, c, lim); }

    public Query limitToLast(int n) { return new Query(p, ob, n); }

    public ChildEventListener addChildEventListener(ChildEventListener l) { return FirebaseDatabase.add(this, l); }

    public ValueEventListener addValueEventListener(ValueEventListener l) { return FirebaseDatabase.add(this, l); }

    public void removeEventListener(ChildEventListener l) { FirebaseDatabase.remove(p, l); }

    public void removeEventListener(ValueEventListener l) { FirebaseDatabase.remove(p, l); }

    Map<String, Object> window() {
        Object n = FirebaseDatabase.at(FirebaseDatabase.root, p);
        List<Map.Entry<String, Object>> l = new ArrayList<>();
        if (n instanceof Map) l.addAll(((Map<String, Object>) n).entrySet());
        l.sort(this::cmp);
        Map<String, Object> w = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : l.subList(Math.max(0, l.size() - lim), l.size())) w.put(e.getKey(), e.getValue());
        return w;
    }

    private int cmp(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        Object x = ov(a.getValue()), y = ov(b.getValue());
        int r = Integer.compare(rank(x), rank(y));
        if (r == 0 && x instanceof Number) r = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        else if (r == 0 && x instanceof Comparable) r = ((Comparable<Object>) x).compareTo(y);
        return r != 0 ? r : a.getKey().compareTo(b.getKey());
    }

    private Object ov(Object v) { return ob == null ? null : FirebaseDatabase.at(v, ob); }

    private static int rank(Object x) {
        return x == null ? 0 : x instanceof Boolean ? 1 : x instanceof Number ? 2 : x instanceof String ? 3 : 4;
    }
}
