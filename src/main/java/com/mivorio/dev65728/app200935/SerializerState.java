/*
 * Five constants whose declared order PENDING, RUNNING, DONE, CANCELLED, ERROR sets ordinal().
 */
package com.mivorio.dev65728.app200935;

/**
 * Progress of a playlist load or save.
 */
enum SerializerState {
    PENDING,
    RUNNING,
    DONE,
    CANCELLED,
    ERROR
}
