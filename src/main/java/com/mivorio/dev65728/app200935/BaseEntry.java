package com.mivorio.dev65728.app200935;

/**
 * Common base type of PlaceholderEntryA and PlaceholderEntryB. It has no members.
 */
public class BaseEntry {
}
