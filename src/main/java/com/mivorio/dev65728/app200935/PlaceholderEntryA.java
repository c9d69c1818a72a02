package com.mivorio.dev65728.app200935;

/**
 * Adds no members; every behavior comes from BaseEntry.
 */
public final class PlaceholderEntryA extends BaseEntry{}
