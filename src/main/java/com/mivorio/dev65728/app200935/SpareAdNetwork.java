package com.mivorio.dev65728.app200935;

/**
 * Ad slot type of AdWaterfall (spareAdapter); uses AdNetwork's no-ad defaults.
 */
final class SpareAdNetwork extends AdNetwork {
}
