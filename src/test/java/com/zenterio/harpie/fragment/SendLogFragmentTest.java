package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.HosSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The driver sends the logs to an inspector: the events are dumped to the server, then the
 * request goes to the TCP server with the method the driver chose and the notes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendLogFragmentTest {

    @Test
    public void logsGoToTheInspectorByTheChosenMethod() throws Exception {
        HosSession s = HosSession.start().signIn("501", "pass501");
        s.pickVehicle("Truck 11").tap("send_logs");
        assertTrue(s.waitFor(() -> !s.texts().contains("Loading"), 90));
        assertTrue(s.texts().contains("Data transfer to FMCSA via"));

        s.tap("emailButton").type("notes", "Stopped at the Niagara weigh station");
        s.tap("sendLogButton");
        assertTrue(s.texts().contains("Dashboard"));
        assertTrue(s.waitFor(() -> s.run.server.tcpLines.stream().anyMatch(line -> line.contains("\"method\"")), 60));
        String request = s.run.server.tcpLines.stream().filter(line -> line.contains("\"method\"")).findFirst().get();
        assertTrue(request, request.contains("\"method\":\"usaEmail\""));
        assertTrue(request, request.contains("\"comments\":\"Stopped at the Niagara weigh station\""));
        assertTrue(request, request.contains("\"person\":501") && request.contains("\"vehicle\":11"));
        // The driver's events were dumped to the server first.
        assertFalse(s.run.server.events().isEmpty());
        assertEquals(501, s.run.server.events().get(0).get("person").getAsInt());
        s.stop();
    }
}
