/*
 * Logs in with a wrong password against the stub server and checks that the client ends on the
 * authorisation alert (state 7) with its title and text. It also checks that the alert's soft key
 * leads on to state 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WrongPasswordTest {
    @Test
    public void aWrongPasswordEndsOnTheAuthorisationAlert() throws Exception {
        Phone.startServer();
        Phone.start();
        Phone.login("test", "wrong");
        Phone.awaitState(7);
        assertEquals("\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438!", Phone.get("alertTitle"));
        assertTrue(((String) Phone.get("alertText")).startsWith("\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043b\u043e\u0433\u0438\u043d \u0438\u043b\u0438 \u043f\u0430\u0440\u043e\u043b\u044c!"));
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(5);
    }
}
