package com.google.firebase.g;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements g_2 {
    private final String a;
    private final d_2 b;

    c_2(Set<e_2> set, d_2 registrar) {
        this.a = a(set);
        this.b = registrar;
    }

    // Joins the entries as "a/b" pairs separated by single spaces
    private static String a(Set<e_2> set) {
        // An empty set yields an empty string; entries keep the set's iteration order.
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<e_2> it = set.iterator();
        while (it.hasNext()) {
            e_2 entry = it.next();
            stringBuilder.append(entry.a());
            stringBuilder.append('/');
            stringBuilder.append(entry.b());
            // The separator goes only between entries, so there is never a trailing space.
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    public static com.google.firebase.components.d_2<g_2> b() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(g_2.class);
        builder.a(n.b(e_2.class));
        builder.a(b_2.a());
        return builder.b();
    }

    @Override
    public String a() {
        // When the registrar has nothing, return the fixed part alone so no stray space is
        // appended.
        if (this.b.a().isEmpty()) {
            return this.a;
        }
        // The registrar's set is read on every call, so entries added after construction still
        // appear, while the constructor's set is joined once.
        return this.a + ' ' + a(this.b.a());
    }
}
