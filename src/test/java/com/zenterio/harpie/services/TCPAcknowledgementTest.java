/*
 * Replaces the run's TCP server with a ScriptedServer on the same loopback port, queues one
 * location line in SQLite, starts TCPBackgroundService and records what reaches the server. The
 * @Before hook configures DLV101, takes the port from the fake server's "host:port" address, stops
 * that server and binds the scripted one in its place. The @After hook stops the run before
 * closing the scripted socket. ScriptedServer handles each connection on its own thread and
 * answers every line with the next scripted reply, or else with the line's sequence number.
 */
package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * TCPBackgroundService's acknowledgement and retry rules, against a TCP server that answers what
 * each test scripts, at the address the fleet's configuration gives.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPAcknowledgementTest {

    private AppRun run;
    private ScriptedServer server;

    @Before
    public void configure() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
        // tcpAddress is "host:port", so element 1 is the port the app was configured to use.
        int tcpPort = Integer.parseInt(run.server.tcpAddress().split(":")[1]);
        run.server.stop();
        // The scripted server must bind the exact port the stopped server just released, which is
        // why creation goes through whenPortFree.
        server = TCPBackgroundServiceTest.whenPortFree(() -> new ScriptedServer(tcpPort));
    }

    @After
    public void stop() throws IOException, InterruptedException {
        LocationServiceTest.Tracking.stop(run);
        server.close();
    }

    @Test
    public void aLineAnsweredWithAnotherNumberStaysQueuedAndIsSentAgain() {
        // Queues one fix at latitude 43.0 and reads back the stored line, so the server's view can
        // be compared with it exactly.
        SqliteController.getInstance().upsertTCPEvent(TCPBackgroundServiceTest.fix(43.0), 1, 1);
        String line = SqliteController.getInstance().getAllTCPEvent().get(0);
        // The first send is answered with 999, which is not the line's number, so the line stays
        // queued. The resend gets its own number back and leaves the queue empty, so the line
        // arrives exactly twice.
        server.replies.add("999");
        run.app.startForegroundService(new Intent(run.app, TCPBackgroundService.class));
        run.settle();

        assertTrue(TCPBackgroundServiceTest.passTime(() -> SqliteController.getInstance().getAllTCPEvent().isEmpty()));
        assertEquals(Arrays.asList(line, line), server.received);
    }

    @Test
    public void aFailedSendIsRetriedAfterTenThenTwentySeconds() {
        SqliteController.getInstance().upsertTCPEvent(TCPBackgroundServiceTest.fix(43.0), 1, 1);
        // a reply that is not a number fails the pass, as a dropped connection does
        server.replies.addAll(Arrays.asList("ERROR", "ERROR"));
        run.app.startForegroundService(new Intent(run.app, TCPBackgroundService.class));
        run.settle();

        assertTrue(TCPBackgroundServiceTest.passTime(() -> SqliteController.getInstance().getAllTCPEvent().isEmpty()));
        assertEquals(3, server.times.size());
        long firstWait = server.times.get(1) - server.times.get(0);
        long secondWait = server.times.get(2) - server.times.get(1);
        // The waits are measured on SystemClock.uptimeMillis, the device clock that passTime
        // advances, not wall time.
        assertTrue("first wait " + firstWait, firstWait >= 10000 && firstWait < 12000);
        assertTrue("second wait " + secondWait, secondWait >= 20000 && secondWait < 22000);
    }

    /**
     * Answers each line with the next scripted reply, then with the line's own sequence number,
     * and notes what came and when (the device's clock).
     */
    static class ScriptedServer {
        /**
         * Replies are consumed in order by poll. Once the queue is empty, poll returns null and
         * the echo rule takes over.
         */
        final Deque<String> replies = new ArrayDeque<>();
        /**
         * Synchronized because per-connection threads append while the test thread reads.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        final List<Long> times = Collections.synchronizedList(new ArrayList<>());
        private final ServerSocket socket;

        ScriptedServer(int port) throws IOException {
            // Bound to loopback only, with a backlog of 50 pending connections.
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(this::serve, "scripted-tcp");
            // Daemon thread, so a server left open does not keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
        }

        private void serve() {
            // close() makes accept throw; the exception is swallowed and the loop ends on the
            // isClosed check.
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> answer(client)).start();
                } catch (IOException ignored) {
                    // closed
                }
            }
        }

        private void answer(Socket client) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                 PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
                String line;
                while ((line = in.readLine()) != null) {
                    // The arrival time is noted before the reply, so the retry gaps measure sends
                    // rather than answers.
                    times.add(SystemClock.uptimeMillis());
                    received.add(line);
                    String reply = replies.poll();
                    // Field 1 of the comma-separated line is echoed as the acknowledgement number.
                    out.println(reply != null ? reply : line.split(",")[1]);
                }
            } catch (IOException ignored) {
                // the client went away
            }
        }

        /**
         * Only the listening socket is closed. Each connection thread ends when its client
         * disconnects.
         */
        void close() throws IOException {
            socket.close();
        }
    }
}
