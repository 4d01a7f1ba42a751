package app.ui.imageload;

/**
 * Stateless shared instance that defines no methods of its own.
 */
public final class NoOpCallback implements c.e.a.d.h.g_2.c_2 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();
}
