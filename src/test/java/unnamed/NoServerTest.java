/*
 * Points the client at a port nothing listens on and checks that each request fails into an alert
 * whose return key goes back to the screen it came from. Login shows an authorization alert and
 * returns to state 5. After a real login, opening a message and refreshing each show the general
 * error alert and return to the list, leaving the row unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class NoServerTest {
    /**
     * Binds port 0 to get a free port and closes it at once, so connections to it are refused
     * while nothing else takes it.
     */
    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Checks an alert's title and text, presses the return key and waits for state back.
     */
    static void alert(String title, String text, int back) throws Exception {
        Phone.awaitState(7);
        assertEquals(title, Phone.get("alertTitle"));
        assertEquals(text, Phone.get("alertText"));
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(back);
    }

    @Test
    public void withoutTheServerEachRequestEndsOnAnAlertAndReturns() throws Exception {
        int closed = closedPort();
        Phone.proxy(closed);
        Phone.start();
        Phone.login("test", "secret");
        Phone.awaitState(7);
        assertEquals("\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438!", Phone.get("alertTitle"));
        String text = (String) Phone.get("alertText");
        // Only the prefix is fixed; the rest carries exception details that vary from run to run.
        assertTrue(text, text.startsWith("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438.\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u043e\u0442\u0432\u0435\u0442\u0430. "
                + "\u0412\u043e\u0437\u043c\u043e\u0436\u043d\u043e, \u043f\u043e\u0441\u043b\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u0431\u044b\u043b\u0430 \u043f\u043e\u0442\u0435\u0440\u044f\u043d\u0430 \u0441\u0432\u044f\u0437\u044c \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c. \u0414\u0435\u0442\u0430\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0438: "));
        // The alert text is the only text on the screen.
        assertEquals("[" + text + "]", Phone.texts().toString());
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(5);

        Phone.startServer();
        // The screen reached on return offers the saved login, and the restarted server lets
        // choosing it log in.
        Phone.choose("test@mail.ru");
        Phone.awaitState(11);
        // Breaks the connection again only after the list has loaded.
        Phone.proxy(closed);
        Phone.focus("m1013");
        Phone.fire();
        alert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", 11);
        // A failed open leaves the row's text, including its unread marker, unchanged.
        assertEquals("04.06.24 [33 \u041a\u0431] #9 \u041e\u0442: \u041e\u043b\u044c\u0433\u0430 \u0421\u043c\u0438\u0440\u043d\u043e\u0432\u0430#28 \u041e\u0442\u0447\u0451\u0442 \u0437\u0430 \u043c\u0430\u0439", Phone.shown("m1013"));
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        // Same title as the open failure, but a different text.
        alert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442 \u0441\u0435\u0440\u0432\u0435\u0440\u0430", 11);
    }
}
