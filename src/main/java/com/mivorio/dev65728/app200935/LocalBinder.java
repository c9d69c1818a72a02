/*
 * Callers cast getService's Object result to the service type they bound.
 */
package com.mivorio.dev65728.app200935;

import android.os.Binder;

/**
 * Binder handed to clients in this process; it gives them the bound service itself.
 */
abstract class LocalBinder extends Binder {
    abstract Object getService();
}
