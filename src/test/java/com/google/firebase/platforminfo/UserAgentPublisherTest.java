package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;
import java.util.Collections;
import org.junit.Test;

public class UserAgentPublisherTest {

    @Test
    public void userAgentJoinsTheRegisteredLibraryVersions() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                c_2.b(), LibraryVersionComponent.create("fire-core", "20.0.0"));
        UserAgentPublisher publisher = runtime.get(UserAgentPublisher.class);
        // nothing in the global registrar yet: the container's versions alone, with no trailing space
        assertEquals("fire-core/20.0.0", publisher.getUserAgent());

        // the global registrar is read on every call, after the container's versions
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("fire-ess", "1.0");
        assertEquals("fire-core/20.0.0 fire-ess/1.0", publisher.getUserAgent());
    }
}
