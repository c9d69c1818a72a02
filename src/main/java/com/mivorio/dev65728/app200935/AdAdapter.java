package com.mivorio.dev65728.app200935;

/**
 * Ad slot type of AdWaterfall (mainAdapter); uses AdNetwork's no-ad defaults.
 */
final class AdAdapter extends AdNetwork {
}
