package com.mivorio.dev65728.app200935;

public final class ConstructorToken {
   private ConstructorToken() {
   }

   /**
    * Package-private route to the private constructor. The byte argument is ignored.
    */
   ConstructorToken(byte unused) {
      this();
   }
}
