package by.solledex.core;

/**
 * A generic callback with a completion result and an optional failure notification.
 */
public abstract class Callback<T> {

    public abstract void onCompleted(T object);

    /**
     * Does nothing by default. Override it to react to failures.
     */
    public void onFailure() {
    }

}
