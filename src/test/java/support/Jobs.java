package support;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helper: starts the server stand-in and runs the main looper until a job is done. */
public final class Jobs {

    private Jobs() {
    }

    /**
     * Starts server.ApiServer once per JVM: it is loaded through the system class loader, because each
     * Robolectric sandbox loads its own copy of the project's classes and port 80 can be bound only once.
     */
    public static void server() {
        callServer("start");
    }

    /** Calls a static method of server.ApiServer, as the system class loader holds it. */
    private static Object callServer(String method) {
        try {
            return ClassLoader.getSystemClassLoader().loadClass("server.ApiServer").getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles the main looper and waits until the condition holds; fails the test after 30 s, or when a request
     * has carried a password or token over plain http.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 30 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        noCleartextCredentials();
    }

    /** Fails the test when a request has carried a password or token over plain http. */
    public static void noCleartextCredentials() {
        List<?> cleartext = (List<?>) callServer("takeCleartextCredentials");
        assertTrue("password or token sent over plain http: " + cleartext, cleartext.isEmpty());
    }
}
