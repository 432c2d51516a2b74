package com.epson.epos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;

import standin.Devices;

/** What the device tests share. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A call that may throw an Epos2Exception. */
    public interface Call {
        void run() throws Epos2Exception;
    }

    /** Asserts that the call throws an Epos2Exception with the status. */
    public static void assertStatus(int status, Call call) {
        try {
            call.run();
            fail("no exception");
        } catch (Epos2Exception e) {
            assertEquals(status, e.getErrorStatus());
        }
    }

    /** What the stand-in device of a target received. */
    public static String output(String target) throws Exception {
        return new String(Files.readAllBytes(Devices.outputFile(target).toPath()));
    }
}
