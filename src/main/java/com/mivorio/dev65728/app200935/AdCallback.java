package com.mivorio.dev65728.app200935;

/**
 * Callback type of AdNetwork.attachAd. No network in this build reports through it.
 */
interface AdCallback {
}
