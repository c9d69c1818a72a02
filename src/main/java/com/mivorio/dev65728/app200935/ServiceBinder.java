/*
 * Generic binder keeping one service instance; getService returns that same instance to the bound
 * client.
 */
package com.mivorio.dev65728.app200935;

/**
 * The LocalBinder a service returns from onBind, holding that service.
 */
class ServiceBinder<T> extends LocalBinder {
    private final T service;

    ServiceBinder(T service) {
        this.service = service;
    }

    @Override
    T getService() {
        return service;
    }
}
