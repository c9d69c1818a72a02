/*
 * Any AsyncTask subclass can declare this interface without extra code, because the cancel
 * signature matches.
 */
package com.mivorio.dev65728.app200935;

/**
 * A running track info lookup for the list screen's track info dialog; the screen keeps one so it
 * can stop it. AsyncTask's own cancel(boolean) fulfils it.
 */
interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
