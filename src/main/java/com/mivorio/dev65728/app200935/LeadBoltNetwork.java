package com.mivorio.dev65728.app200935;

/**
 * The LeadBolt network slot of AdWaterfall. Its SDK is not part of this build, so it uses
 * AdNetwork's no-ad defaults.
 */
public final class LeadBoltNetwork extends AdNetwork {
}
