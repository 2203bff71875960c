package com.google.firebase.g;

/**
 * Single shared factory instance; it holds no state, so one is enough for every container.
 */
final class b_2 implements com.google.firebase.components.g_2 {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static com.google.firebase.components.g_2 a() {
        return a;
    }

    @Override
    public Object a(com.google.firebase.components.e_2 container) {
        // Builds the value from every registered e_2 in the container plus the shared d_2
        // registrar.
        return new c_2(container.b(e_2.class), d_2.b());
    }
}
