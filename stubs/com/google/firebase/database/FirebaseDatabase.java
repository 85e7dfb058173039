// Stand-in for Firebase Realtime Database (not served by any registry here): in-memory, one tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase DB = new FirebaseDatabase();
    private static final List<Reg> regs = new CopyOnWriteArrayList<>();
    private static long seq = System.currentTimeMillis() * 1000;
    static Object root;

    private static final class Reg {
        final Query q;
        final Object l;
        Map<String, Object> last = Map.of();
        Reg(Query q, Object l) { this.q = q; this.l = l; }
    }

    public static FirebaseDatabase getInstance() { return DB; }

    public DatabaseReference getReference(String path) {
        String j = String.join("/", segs(path));
        return new DatabaseReference(j.isEmpty() ? j : j + "/");
    }

    static String[] segs(String p) {
        return Arrays.stream(p.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    static Object at(Object n, String p) {
        for (String s : segs(p)) n = n instanceof Map ? ((Map<?, ?>) n).get(s) : null;
        return n;
    }

    static String last(String p, String d) {
        String[] s = segs(p);
        return s.length == 0 ? d : s[s.length - 1];
    }

    static synchronized String pushKey() { return String.format("-%019d", ++seq); }

    static Object copy(Object v, long now) {
        if (v instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(v)) return now;
            TreeMap<String, Object> t = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = copy(e.getValue(), now);
                if (c != null) t.put(String.valueOf(e.getKey()), c);
            }
            return t.isEmpty() ? null : t;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(copy(o, now));
            return l;
        }
        return v instanceof Integer ? (Object) ((Integer) v).longValue() : v;
    }

    private static Object set(Object n, String[] s, int i, Object v) {
        if (i == s.length) return v;
        if (v == null && !(n instanceof Map)) return n;
        TreeMap<String, Object> m = n instanceof Map ? new TreeMap<>((Map<String, Object>) n) : new TreeMap<>();
        Object c = set(m.get(s[i]), s, i + 1, v);
        if (c == null) m.remove(s[i]); else m.put(s[i], c);
        return m.isEmpty() ? null : m;
    }

    static synchronized void write(String p, Object v) {
        root = set(root, segs(p), 0, copy(v, System.currentTimeMillis()));
        for (Reg r : regs) update(r, p.startsWith(r.q.p) || r.q.p.startsWith(p));
    }

    static synchronized <L> L add(Query q, L l) {
        Reg r = new Reg(q, l);
        regs.add(r);
        update(r, true);
        return l;
    }

    static synchronized void remove(String p, Object l) {
        regs.removeIf(r -> r.l == l && r.q.p.equals(p));
    }

    private static void update(Reg r, boolean related) {
        List<Runnable> ev = new ArrayList<>();
        if (r.l instanceof ValueEventListener) {
            DataSnapshot s = new DataSnapshot(last(r.q.p, null), at(root, r.q.p));
            if (related) ev.add(() -> ((ValueEventListener) r.l).onDataChange(s));
        } else {
            ChildEventListener c = (ChildEventListener) r.l;
            Map<String, Object> o = r.last, n = r.q.window();
            r.last = n;
            for (String k : o.keySet())
                if (!n.containsKey(k)) ev.add(() -> c.onChildRemoved(new DataSnapshot(k, o.get(k))));
            String prev = null;
            for (String k : n.keySet()) {
                String pk = prev;
                if (!o.containsKey(k)) ev.add(() -> c.onChildAdded(new DataSnapshot(k, n.get(k)), pk));
                prev = k;
            }
        }
        if (!ev.isEmpty())
            new Handler(Looper.getMainLooper()).post(() -> ev.forEach(x -> { if (regs.contains(r)) x.run(); }));
    }
}
