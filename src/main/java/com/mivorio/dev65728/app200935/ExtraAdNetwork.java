package com.mivorio.dev65728.app200935;

/**
 * Ad slot type of AdWaterfall (extraAdapter); uses AdNetwork's no-ad defaults.
 */
final class ExtraAdNetwork extends AdNetwork {
}
