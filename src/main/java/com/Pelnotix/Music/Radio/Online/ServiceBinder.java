package com.Pelnotix.Music.Radio.Online;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the local service itself. */
public class ServiceBinder<T extends Service> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    /**
     * Returns the service object itself, so a client in the same process calls it directly.
     */
    public T getService() {
        return service;
    }
}
