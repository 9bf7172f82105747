// Stand-in for Firebase's user-agent publisher interface, under its shortened name (no registry
// here serves these internals).
package com.google.firebase.d;

public interface g {
   String a();
}
