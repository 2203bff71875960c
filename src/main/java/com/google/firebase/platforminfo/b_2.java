package com.google.firebase.platforminfo;

/**
 * Single shared factory instance; it holds no state, so one is enough for every container.
 */
final class b_2 implements com.google.firebase.components.ComponentFactory<UserAgentPublisher> {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static com.google.firebase.components.ComponentFactory<UserAgentPublisher> a() {
        return a;
    }

    @Override
    public UserAgentPublisher create(com.google.firebase.components.ComponentContainer container) {
        // Builds the value from every registered LibraryVersion in the container plus the shared
        // GlobalLibraryVersionRegistrar.
        return new c_2(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }
}
