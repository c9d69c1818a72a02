/*
 * Empty marker whose package-private constructor limits creation to this package.
 */
package com.mivorio.dev65728.app200935;

public final class ConstructorToken {
   ConstructorToken() {
   }
}
