package by.solledex.core;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base for presenters. View operations are queued and run on the main thread, in order, only while
 * a view is attached; operations queued while detached wait for the next attach.
 */
public abstract class BasePresenter<V> {

    /**
     * Null while detached.
     */
    protected V view;

    private final Queue<Runnable> viewOperations = new LinkedList<Runnable>();

    /**
     * One shared runnable. Runs scheduled beyond the first find the queue empty, or no view, and
     * return.
     */
    private final Runnable drain = new Runnable() {
        @Override
        public void run() {
            runViewOperations();
        }
    };

    /**
     * Sets the view at once, so it can be used straight after this call, then runs what was queued.
     */
    public void attach(final V view) {
        // Queued operations run on the calling thread, so attach must be called on the main
        // thread.
        this.view = view;
        runViewOperations();
    }

    /**
     * Drops the view; queued operations are kept for the next attach.
     */
    public void detach() {
        view = null;
    }

    /**
     * Can be called from any thread; the operation runs once, on the main thread, when a view is
     * attached.
     */
    protected void enqueueViewOperation(final Runnable operation) {
        // The lock covers only the queue. Operations run outside it, so one can enqueue another
        // without blocking.
        synchronized (viewOperations) {
            viewOperations.add(operation);
        }
        // Scheduled even while detached. The drain then stops at once, and the queue waits for
        // attach.
        MainThreadScheduler.schedule(drain);
    }

    private void runViewOperations() {
        // Polls one at a time, so an operation may queue another while it runs.
        while (view != null) {
            final Runnable operation;
            synchronized (viewOperations) {
                operation = viewOperations.poll();
            }
            if (operation == null) {
                return;
            }
            operation.run();
        }
    }
}
