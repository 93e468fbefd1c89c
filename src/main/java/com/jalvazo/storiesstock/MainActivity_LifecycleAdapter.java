/*
 * Routes lifecycle events from an observed owner to MainActivity. Only ON_START reaches its star
 * method, and the pass made with onAny set does nothing.
 */
package com.jalvazo.storiesstock;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainActivity_LifecycleAdapter implements GeneratedAdapter {
    final MainActivity mReceiver;

    MainActivity_LifecycleAdapter(MainActivity receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        // When a logger is supplied, it must approve the call first, which lets it suppress a
        // repeated star call for the same event.
        if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("star", 1))) {
            this.mReceiver.star();
        }
    }
}
