package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements UserAgentPublisher {
    private final String a;
    private final GlobalLibraryVersionRegistrar b;

    c_2(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registrar) {
        this.a = a(set);
        this.b = registrar;
    }

    // Joins the entries as "a/b" pairs separated by single spaces
    private static String a(Set<LibraryVersion> set) {
        // An empty set yields an empty string; entries keep the set's iteration order.
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion entry = it.next();
            stringBuilder.append(entry.getLibraryName());
            stringBuilder.append('/');
            stringBuilder.append(entry.getVersion());
            // The separator goes only between entries, so there is never a trailing space.
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    public static Component<UserAgentPublisher> b() {
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(b_2.a());
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // When the registrar has nothing, return the fixed part alone so no stray space is
        // appended.
        if (this.b.getRegisteredVersions().isEmpty()) {
            return this.a;
        }
        // The registrar's set is read on every call, so entries added after construction still
        // appear, while the constructor's set is joined once.
        return this.a + ' ' + a(this.b.getRegisteredVersions());
    }
}
