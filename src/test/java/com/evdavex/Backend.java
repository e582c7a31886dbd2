/*
 * Starts a node server script as a child process before a test class and stops it afterwards,
 * turning the JSON lines it prints into state that tests can poll. A daemon reader thread parses
 * the output: the listening line releases before(), state-server connection lines raise a client
 * count, and events-server lines are appended to a locked record list. Tests post state over HTTP
 * and then wait for records or clients through waitFor. waitFor keeps the Robolectric main looper
 * running, so app callbacks can fire while the test waits.
 */
package com.evdavex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/** Runs the backend stand-in (stubs/backend/server.js) around a test and keeps the records it logs. */
public final class Backend extends ExternalResource {
    private final int statePort;
    private final int eventsPort;
    private Process process;
    /**
     * Guarded by its own monitor, because the reader thread adds to it while test threads copy and
     * clear it.
     */
    private final List<JSONObject> records = new ArrayList<>();
    /**
     * Volatile so that test threads see the reader thread's increments. Only the reader thread
     * writes it.
     */
    private volatile int clients;

    public Backend(int statePort, int eventsPort) {
        this.statePort = statePort;
        this.eventsPort = eventsPort;
    }

    @Override
    protected void before() throws Exception {
        // Stderr is merged into stdout so that the one reader thread drains all output and the
        // server's errors appear in the test log.
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/backend/server.js").redirectErrorStream(true);
        builder.environment().put("STATE_PORT", String.valueOf(statePort));
        builder.environment().put("EVENTS_PORT", String.valueOf(eventsPort));
        process = builder.start();
        CountDownLatch listening = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("backend: " + line);
                    // Lines are matched by their exact opening text, so the key order in the
                    // server's JSON matters. Only events-server lines are parsed and kept as
                    // records.
                    if (line.startsWith("{\"listening\"")) listening.countDown();
                    else if (line.startsWith("{\"server\":\"state\",\"connected\"")) clients++;
                    else if (line.startsWith("{\"server\":\"events\"")) synchronized (records) {
                        records.add(new JSONObject(line));
                    }
                }
            } catch (Exception ignored) {
                // the process ended
            }
        });
        // A daemon thread, so a reader still blocked on the pipe does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Fails the class setup if no listening line appears within 20 s, for example when the
        // process exits first.
        assertTrue("backend stand-in did not start", listening.await(20, TimeUnit.SECONDS));
    }

    public void postState(String json) throws Exception {
        // Posts to the state server's /state path on the loopback address. Reading the response
        // code after the body stream is closed is what completes the request.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + statePort + "/state").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("content-type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() == 200);
    }

    /** The records of the events server that match, in the order received. */
    public List<JSONObject> received(Predicate<JSONObject> match) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (records) {
            // Matches are copied while the lock is held, so the caller gets a snapshot that later
            // records cannot change.
            for (JSONObject record : records) if (match.test(record)) found.add(record);
        }
        return found;
    }

    /** Waits for count matching records, running the main looper meanwhile. */
    public List<JSONObject> await(int count, Predicate<JSONObject> match) {
        // The count is checked on each poll and the list is built again afterwards, so it can hold
        // more than count records if more arrived.
        waitFor(() -> received(match).size() >= count);
        return received(match);
    }

    /** Waits until count Socket.IO clients have connected to the state server since it started. */
    public void awaitClients(int count) {
        waitFor(() -> clients >= count);
    }

    /** An event's payload (its type and data), or null for a frame. */
    public static JSONObject payload(JSONObject record) {
        JSONObject body = record.optJSONObject("body");
        // optJSONObject gives null for a missing or non-object field, so a record without a body
        // and a body without a payload both return null.
        return body == null ? null : body.optJSONObject("payload");
    }

    public void clear() {
        synchronized (records) {
            // Called before each test so that records from an earlier test cannot satisfy a later
            // await.
            records.clear();
        }
    }

    /** Runs the main looper until condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms and idles the main looper on each turn, running posted callbacks the
        // condition may depend on. For example, a condition that becomes true on the third poll
        // returns after about 60 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a condition that becomes true on
        // the last turn still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Override
    protected void after() {
        // The process is destroyed and then waited for, so its ports are released before the next
        // class starts a new server. If the wait is interrupted, the interrupt flag is restored.
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
