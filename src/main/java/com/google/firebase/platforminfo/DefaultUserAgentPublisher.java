package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins each LibraryVersion as "name/version" with single spaces between entries. In
 * getUserAgent(), the registrar's entries are appended in the same form when there are any.
 */
public class DefaultUserAgentPublisher implements UserAgentPublisher {
   private final String userAgent;
   private final GlobalLibraryVersionRegistrar registrar;

   DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar sdkVersions) {
      // The string is built once, here. Later changes to the set do not show up in
      // getUserAgent().
      this.userAgent = toUserAgent(libraryVersions);
      this.registrar = sdkVersions;
   }

   public static Component<UserAgentPublisher> component() {
      return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(DefaultUserAgentPublisher::create).build();
   }

   static UserAgentPublisher create(ComponentContainer container) {
      return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
   }

   /**
    * Entries come in the set's iteration order. Two entries give "x/1 y/2", with no trailing
    * space. An empty set gives "".
    */
   private static String toUserAgent(Set<LibraryVersion> set) {
      StringBuilder builder = new StringBuilder();
      Iterator<LibraryVersion> iterator = set.iterator();

      while(iterator.hasNext()) {
         LibraryVersion entry = iterator.next();
         builder.append(entry.getLibraryName()).append('/').append(entry.getVersion());
         if(iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   @Override
   public String getUserAgent() {
      // With no registrar entries, the cached string is returned alone, so no separator space is
      // added.
      if(this.registrar.getRegisteredVersions().isEmpty()) {
         return this.userAgent;
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(this.userAgent);
         builder.append(' ');
         builder.append(toUserAgent(this.registrar.getRegisteredVersions()));
         return builder.toString();
      }
   }
}
