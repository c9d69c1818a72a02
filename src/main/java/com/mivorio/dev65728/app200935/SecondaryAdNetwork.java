package com.mivorio.dev65728.app200935;

/**
 * Ad slot type of AdWaterfall (secondaryAdapter); uses AdNetwork's no-ad defaults.
 */
final class SecondaryAdNetwork extends AdNetwork {
}
