/*
 * Checks that batch commands on the inbox affect exactly the checked messages. Each round marks
 * two messages, opens the checked entry from the actions menu, and applies one command: mark
 * unread, mark read, clear marks, move, delete to trash, or report spam. After each round it
 * checks the unread flags, the header counts and the rows. Finally it refreshes and confirms that
 * the same eight messages remain, so the changes held on the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckBatchTest {
    static final String ACTIONS = "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", CHECKED = "\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435";

    /**
     * Marks each message from the menu, expects its row to start with the #14 marker, then opens
     * the checked-messages entry (state 25). The entry must show the count in parentheses, for
     * example (2).
     */
    static void check(String... ids) throws Exception {
        for (String id : ids) {
            Phone.focus(id);
            Phone.menu("\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c", 11);
            assertTrue(Phone.shown(id), Phone.shown(id).startsWith("#14 "));
        }
        Phone.soft(ACTIONS);
        Phone.awaitState(13);
        assertEquals("#14 " + CHECKED + "(" + ids.length + ")#52 ", Phone.shown(CHECKED));
        Phone.choose(CHECKED);
        Phone.awaitState(25);
    }

    @Test
    public void batchCommandsActOnExactlyTheCheckedMessages() throws Exception {
        Phone.inbox();
        check("m1013", "m1012");
        Phone.choose("\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043d\u0435\u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u044b\u0435");
        Phone.awaitState(11);
        // Two messages were marked unread and the other one stayed read.
        assertTrue(Phone.unread("m1013") && Phone.unread("m1012") && !Phone.unread("m1011"));
        assertFalse(Phone.shown("m1013").startsWith("#14 "));
        // The header goes from 1 unread of 14 to 3 of 14.
        assertTrue(Phone.header(), Phone.header().contains(" 3/#28 14"));
        check("m1013", "m1011");
        Phone.choose("\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u044b\u0435");
        Phone.awaitState(11);
        // Only one of the two checked messages was unread, so the unread count drops from 3 to 2.
        assertTrue(Phone.unread("m1014") && !Phone.unread("m1013") && Phone.unread("m1012") && !Phone.unread("m1011"));
        assertTrue(Phone.header(), Phone.header().contains(" 2/#28 14"));
        check("m1011", "m1010");
        Phone.choose("\u0421\u043d\u044f\u0442\u044c \u043e\u0442\u043c\u0435\u0442\u043a\u0438");
        Phone.awaitState(11);
        assertFalse(Phone.shown("m1011").startsWith("#14 ") || Phone.shown("m1010").startsWith("#14 "));
        Phone.soft(ACTIONS);
        Phone.awaitState(13);
        // Once the marks are cleared, the actions menu no longer offers the checked entry.
        assertFalse(Phone.texts().contains(CHECKED));
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
        check("m1012", "m1010");
        Phone.choose("\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438");
        Phone.awaitState(9);
        Phone.choose("\u0427\u0435\u0440\u043d\u043e\u0432\u0438\u043a\u0438");
        Phone.awaitState(11);
        // Moving two messages out leaves 12 in the folder, and the unread one that moved takes the
        // count from 2 to 1.
        assertTrue(Phone.header(), Phone.header().contains(" 1/#28 12"));
        check("m1014", "m1007");
        Phone.choose("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443");
        Phone.awaitState(11);
        check("m1006", "m1005");
        Phone.choose("\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c");
        // Reporting spam opens a dialog (state 28) that needs a fire press and a continue before
        // the list returns.
        Phone.awaitState(28);
        Phone.fire();
        Phone.soft("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c");
        Phone.awaitState(11);
        String left = "[\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 , m1013, m1011, m1009, m1008, m1004, m1003, m1002, m1001]";
        assertEquals(left, Phone.texts().toString());
        // Two deleted and two reported messages leave 8, and the last unread one was deleted, so
        // the header reads 0 of 8.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 0/#28 8#53 ", Phone.header());
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        Phone.awaitState(11);
        // The same rows and counts after refresh show the server applied every batch change.
        assertEquals(left, Phone.texts().toString());
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 0/#28 8#53 ", Phone.header());
    }
}
