/*
 * Asks to exit from the list and declines, which must restore the eleven list texts. It then asks
 * again and confirms, which must end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    /**
     * Picks the exit menu entry (Phone.menu with 6) and checks that the confirmation question is
     * among the shown texts.
     */
    static void askToExit() throws Exception {
        Phone.menu("\u0412\u044b\u0445\u043e\u0434", 6);
        assertTrue(Phone.texts().contains("\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b?"));
    }

    @Test
    public void exitAsksAndEndsOnYesOnly() throws Exception {
        Phone.inbox();
        askToExit();
        Phone.choose("\u041d\u0435\u0442");
        Phone.awaitState(11);
        // Header plus ten message rows, so declining changed nothing.
        assertEquals(11, Phone.texts().size());
        askToExit();
        Phone.focus("\u0414\u0430");
        Phone.fire();
        Phone.awaitExit();
    }
}
