/*
 * Starts with no saved account and expects state 16 with the name, domain and password fields and
 * both soft keys. It checks that typed text lands in the name field, then exits from the right
 * key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstRunTest {
    @Test
    public void firstStartShowsTheAccountFormAndExitEnds() throws Exception {
        Phone.start();
        Phone.awaitState(16);
        assertTrue(Phone.texts().containsAll(java.util.Arrays.asList("name", "domain", "password")));
        assertEquals("\u0412\u043e\u0439\u0442\u0438", Phone.softKey("leftCommand"));
        assertEquals("\u0412\u044b\u0445\u043e\u0434", Phone.softKey("rightCommand"));
        Phone.type("name", "test");
        assertEquals("test", Phone.value("name"));
        Phone.soft("\u0412\u044b\u0445\u043e\u0434");
        Phone.awaitExit();
    }
}
