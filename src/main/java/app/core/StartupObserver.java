package app.core;

import androidx.lifecycle.Observer;

import app.ui.navigation.LoadContentStatusTask;

public final class StartupObserver implements Observer<Boolean> {
    public static final StartupObserver instance = new StartupObserver();

    @Override
    public final void onChanged(Boolean started) {
        c.e.a.d.a.Z(c.e.a.d.a.a(f.a.a.m.b), null, 0, new LoadContentStatusTask(null), 3, null);
    }
}
