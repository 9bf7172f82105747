// Stand-in for Firebase's library version, under its shortened name (no registry here serves
// these internals): a() is the name and b() the version.
package com.google.firebase.d;

public final class e {
   private final String a;
   private final String b;

   public e(String name, String version) {
      this.a = name;
      this.b = version;
   }

   public String a() {
      return a;
   }

   public String b() {
      return b;
   }
}
