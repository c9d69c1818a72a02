package com.mivorio.dev65728.app200935;

/**
 * Ad slot type of AdWaterfall (primaryAdapter); uses AdNetwork's no-ad defaults.
 */
final class PrimaryAdNetwork extends AdNetwork {
}
