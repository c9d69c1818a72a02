package com.mivorio.dev65728.app200935;

/**
 * Ad slot type of AdWaterfall (backupAdapter); uses AdNetwork's no-ad defaults.
 */
final class BackupAdNetwork extends AdNetwork {
}
