package by.solledex.core;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadScheduler {

    private MainThreadScheduler() {
    }

    /**
     * Post a Runnable to be run on the main thread.
     */
    public static void schedule(final Runnable task) {
        // Posts even when already on the main thread, so the task never runs inline.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(task);
    }

}
