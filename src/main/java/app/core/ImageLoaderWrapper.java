package app.core;

public final class ImageLoaderWrapper implements h.u.a.b.d {
    public final j.j.a.c_2 target;

    public ImageLoaderWrapper(j.j.a.c_2 target) {
        this.target = target;
    }
}
