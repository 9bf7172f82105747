package com.google.firebase.d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UserAgentPublisherTest {

    @Test
    public void publisherJoinsContainerAndRegistrarVersions() {
        com.google.firebase.components.e container =
                new com.google.firebase.components.e(new e("x", "1"), "not a version", new e("y", "2"));
        g publisher = b.b().a(container);
        assertEquals("x/1 y/2", publisher.a());

        e registered = new e("z", "3");
        d.b().a().add(registered);
        try {
            assertEquals("x/1 y/2 z/3", publisher.a());
        } finally {
            d.b().a().remove(registered);
        }
    }
}
