/*
 * Holds a single shared ConstructorToken, created when this class loads.
 */
package com.mivorio.dev65728.app200935;

final class TokenHolder {
   public static final ConstructorToken tokenInstance = new ConstructorToken();
}
