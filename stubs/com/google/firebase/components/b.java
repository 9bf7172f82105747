// Stand-in for a Firebase component, under its shortened name (no registry here serves these
// internals): the factory that makes the component's instance from a container.
package com.google.firebase.components;

import java.util.function.Function;

public final class b<T> {
   private final Function<e, ? extends T> a;

   private b(Function<e, ? extends T> factory) {
      this.a = factory;
   }

   public static <T> a<T> a(Class<T> type) {
      return new a<>();
   }

   /** Makes the component's instance from the container. */
   public T a(e container) {
      return a.apply(container);
   }

   public static final class a<T> {
      private Function<e, ? extends T> a;

      /** The container hands out every set a dependency asks for, so nothing is wired here. */
      public a<T> a(n dependency) {
         return this;
      }

      public a<T> a(Function<e, ? extends T> factory) {
         a = factory;
         return this;
      }

      public b<T> c() {
         return new b<T>(a);
      }
   }
}
