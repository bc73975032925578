/*
 * Checks the spam complaint reached from the message menu. complain() focuses a message and opens
 * the complaint dialog (state 28), checking that the BOX checkbox starts unticked. It ticks the
 * box only when asked, then continues back to state 11. Without the tick the message stays in the
 * Inbox, even after a refresh. With the tick it leaves the Inbox and shows up in the spam folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpamTest {
    static final String BOX = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u0430 \u0441\u043e \u0441\u043f\u0430\u043c\u043e\u043c";

    static void complain(String id, boolean tick) throws Exception {
        Phone.focus(id);
        Phone.menu("\u041f\u0438\u0441\u044c\u043c\u043e", 26);
        Phone.choose("\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c");
        Phone.awaitState(28);
        assertEquals(Boolean.FALSE, Phone.value(BOX));
        if (tick) Phone.choose(BOX);
        assertEquals(tick, Phone.value(BOX));
        Phone.soft("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c");
        Phone.awaitState(11);
    }

    @Test
    public void aComplaintWithTheBoxTickedMovesTheMessageToSpam() throws Exception {
        Phone.inbox();
        complain("m1014", false);
        assertTrue(Phone.texts().contains("m1014"));
        // The refresh shows that the server kept the message as well, not just the client's list.
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        Phone.awaitState(11);
        assertTrue(Phone.texts().contains("m1014"));
        complain("m1014", true);
        assertFalse(Phone.texts().contains("m1014"));
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 0/#28 13#53 ", Phone.header());
        Phone.openFolder("\u0421\u043f\u0430\u043c");
        // The spam folder lists the moved message beside one it already held.
        assertEquals("[\u0421\u043f\u0430\u043c , m1014, m1301]", Phone.texts().toString());
    }
}
