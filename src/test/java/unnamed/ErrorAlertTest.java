/*
 * Drives two failing replies into the client and checks that each ends on the same error alert,
 * with no left command, and that its right key returns to state 11. The first failure comes from
 * restarting the server, so the session is forgotten. The second comes from a one-shot socket that
 * sends a reply cut off inside a JSON string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ErrorAlertTest {
    /**
     * Shared check for both failures. The return press must land on state 11 before the test goes
     * on.
     */
    static void awaitErrorAndGoBack() throws Exception {
        Phone.awaitState(7);
        assertEquals("\u041e\u0448\u0438\u0431\u043a\u0430!", Phone.get("alertTitle"));
        assertEquals(null, Phone.softKey("leftCommand"));
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
    }

    @Test
    public void aReplyThatIsNotOkGivesTheErrorAlertAndBackReturns() throws Exception {
        Phone.inbox();
        // a new start of the service forgets the session: its replies are ["AjaxResponse","NOAUTH",...]
        Phone.startServer();
        Phone.choose("m1014");
        awaitErrorAndGoBack();
        // A failed open leaves m1014 selected in the list.
        assertEquals("m1014", Phone.call(Phone.form(), "getSelectedValue"));
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        awaitErrorAndGoBack();

        // a reply that ends inside a string
        ServerSocket cut = new ServerSocket(0);
        new Thread(() -> {
            try (Socket socket = cut.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Consumes request headers up to the blank line so the reply is written only after
                // the whole request was read.
                while (!request.readLine().isEmpty()) { }
                // Content-Length 18 matches the 18 bytes sent, so the HTTP layer sees a complete
                // body and only the JSON inside it is broken.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 18\r\n\r\n[\"AjaxResponse\",\"O".getBytes());
            } catch (Exception e) {
            }
        }).start();
        // Sends the client's next request, the refresh below, to the one-shot socket.
        Phone.proxy(cut.getLocalPort());
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        awaitErrorAndGoBack();
    }
}
