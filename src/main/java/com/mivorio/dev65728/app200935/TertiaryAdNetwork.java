package com.mivorio.dev65728.app200935;

/**
 * Ad slot type of AdWaterfall (tertiaryAdapter); uses AdNetwork's no-ad defaults.
 */
final class TertiaryAdNetwork extends AdNetwork {
}
