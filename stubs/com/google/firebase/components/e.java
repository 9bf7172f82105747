// Stand-in for a Firebase component container, under its shortened name (no registry here serves
// these internals): it holds instances and hands out those of a type.
package com.google.firebase.components;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class e {
   private final List<Object> a;

   public e(Object... instances) {
      this.a = Arrays.asList(instances);
   }

   public <T> Set<T> b(Class<T> type) {
      Set<T> set = new LinkedHashSet<>();
      for (Object instance : a) {
         if (type.isInstance(instance)) {
            set.add(type.cast(instance));
         }
      }
      return set;
   }
}
