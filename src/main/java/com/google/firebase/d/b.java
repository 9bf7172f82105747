package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins each e as "a()/b()" with single spaces between entries. In a(), d's entries are appended
 * in the same form when there are any.
 */
public class b implements g {
   private final String a;
   private final d b;

   b(Set<e> libraryVersions, d sdkVersions) {
      // The string is built once, here. Later changes to the set do not show up in a().
      this.a = a(libraryVersions);
      this.b = sdkVersions;
   }

   public static com.google.firebase.components.b<g> b() {
      return com.google.firebase.components.b.a(g.class).a(n.b(e.class)).a(c.a()).c();
   }

   static g access$2200(com.google.firebase.components.e container) {
      return new b(container.b(e.class), d.b());
   }

   /**
    * Entries come in the set's iteration order. Two entries give "x/1 y/2", with no trailing
    * space. An empty set gives "".
    */
   private static String a(Set<e> set) {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = set.iterator();

      while(iterator.hasNext()) {
         e entry = (e)iterator.next();
         builder.append(entry.a()).append('/').append(entry.b());
         if(iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   @Override
   public String a() {
      // With no d entries, the cached string is returned alone, so no separator space is added.
      if(this.b.a().isEmpty()) {
         return this.a;
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(this.a);
         builder.append(' ');
         builder.append(a(this.b.a()));
         return builder.toString();
      }
   }
}
