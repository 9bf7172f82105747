// Stand-in for the factory of Firebase's user-agent publisher, under its shortened name (no
// registry here serves these internals): it builds the publisher from a component container.
package com.google.firebase.d;

import java.util.function.Function;

public class c implements Function<com.google.firebase.components.e, g> {
   private static final c INSTANCE = new c();

   public static c a() {
      return INSTANCE;
   }

   @Override
   public g apply(com.google.firebase.components.e container) {
      return b.access$2200(container);
   }
}
