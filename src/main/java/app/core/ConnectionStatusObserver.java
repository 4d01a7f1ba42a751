/*
 * Reacts to connectivity changes reported through LiveData by starting the connectionStatusChange
 * coroutine on the main dispatcher, using one shared observer instance.
 */
package app.core;

import androidx.lifecycle.Observer;

import app.ui.imageload.ConnectionStatusChangeCoroutineKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;

public final class ConnectionStatusObserver implements Observer<Boolean> {
    public static final ConnectionStatusObserver instance = new ConnectionStatusObserver();

    @Override
    public final void onChanged(Boolean online) {
        // The Boolean is not passed on: every change, online or offline, launches a new coroutine
        // in a fresh main-thread scope.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ConnectionStatusChangeCoroutineKt.connectionStatusChange(continuation));
    }
}
