package com.axhive.utils;

/**
 * Stand-in for the axhive utility library: a Runnable that is handed a value, keeps it and runs;
 * run() reads it back with getParam().
 */
public abstract class RunnableWithParams<T> implements Runnable {
    private T param;

    public void setAndRun(T param) {
        this.param = param;
        run();
    }

    public T getParam() {
        return param;
    }
}
