/*
 * Builds a component runtime holding two library versions and DefaultUserAgentPublisher, then
 * checks that getUserAgent joins them and later appends whatever the global registrar holds.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;

import org.junit.Test;

public class UserAgentPublisherTest {

    @Test
    public void publisherJoinsContainerAndRegistrarVersions() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                LibraryVersionComponent.create("x", "1"), LibraryVersionComponent.create("y", "2"),
                DefaultUserAgentPublisher.component());
        UserAgentPublisher publisher = runtime.get(UserAgentPublisher.class);
        // The runtime's set has no order of its own.
        String agent = publisher.getUserAgent();
        assertTrue(agent, agent.equals("x/1 y/2") || agent.equals("y/2 x/1"));

        // The registrar is a process-wide singleton, so "z/3" shows up in this same publisher's
        // string while the container part stays as first built.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("z", "3");
        assertEquals(agent + " z/3", publisher.getUserAgent());
    }
}
