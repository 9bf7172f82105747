// Stand-in for a Firebase component dependency, under its shortened name (no registry here
// serves these internals): b(Class) asks for the set of instances of that type.
package com.google.firebase.components;

public final class n {
   private final Class<?> a;

   private n(Class<?> type) {
      this.a = type;
   }

   public static n b(Class<?> type) {
      return new n(type);
   }
}
