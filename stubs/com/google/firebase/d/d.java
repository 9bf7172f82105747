// Stand-in for Firebase's global library-version registrar, under its shortened name (no
// registry here serves these internals): one instance, whose set takes the registered versions.
package com.google.firebase.d;

import java.util.LinkedHashSet;
import java.util.Set;

public class d {
   private static final d INSTANCE = new d();

   private final Set<e> a = new LinkedHashSet<>();

   public static d b() {
      return INSTANCE;
   }

   public Set<e> a() {
      return a;
   }
}
