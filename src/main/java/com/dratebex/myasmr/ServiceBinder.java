/*
 * Returns the service object it was built with, so a client in the same process calls it directly.
 */
package com.dratebex.myasmr;

import android.os.Binder;

/** Hands a service to the clients that bind it in this process. */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
