// Stand-in for a Firebase component, under its shortened name (no registry here serves these
// internals): the type it provides, its dependencies and the factory that makes it from a
// container.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class b<T> {
   private final List<n> a;
   private final Function<e, T> b;

   private b(List<n> dependencies, Function<e, T> factory) {
      this.a = dependencies;
      this.b = factory;
   }

   public static <T> a<T> a(Class<T> type) {
      return new a<>();
   }

   /** Makes the component's instance from the container. */
   public T a(e container) {
      return b.apply(container);
   }

   public static final class a<T> {
      private final List<n> a = new ArrayList<>();
      private Function<e, ? extends T> b;

      public a<T> a(n dependency) {
         a.add(dependency);
         return this;
      }

      public a<T> a(Function<e, ? extends T> factory) {
         b = factory;
         return this;
      }

      public b<T> c() {
         return new b<T>(a, container -> b.apply(container));
      }
   }
}
