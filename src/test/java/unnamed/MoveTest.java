/*
 * Moves the unread m1014 to a chosen folder through the message menu. It checks that the message
 * leaves the inbox, whose header drops to 0 unread of 13. It then checks that the message lands
 * unread in the target folder, raising that folder's counts from 0/1 to 1/2, and stays gone when
 * the inbox is reopened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest {
    /**
     * Label of the list's left soft key, also used by EncodingTest on the reading screen.
     */
    static final String ACTIONS = "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f";

    @Test
    public void aMovedMessageLeavesTheListAndIsInTheChosenFolder() throws Exception {
        Phone.inbox();
        Phone.focus("m1014");
        Phone.menu("\u041f\u0438\u0441\u044c\u043c\u043e", 26);
        Phone.choose("\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438");
        Phone.awaitState(9);
        assertEquals("#24 \u0421\u043f\u0430\u043c 0/1", Phone.shown("\u0421\u043f\u0430\u043c"));
        Phone.choose("\u0421\u043f\u0430\u043c");
        Phone.awaitState(11);
        assertFalse(Phone.texts().contains("m1014"));
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 0/#28 13#53 ", Phone.header());
        Phone.openFolder("\u0421\u043f\u0430\u043c");
        // The moved message is listed before the folder's existing m1301.
        assertEquals("[\u0421\u043f\u0430\u043c , m1014, m1301]", Phone.texts().toString());
        assertEquals("#53 \u0421\u043f\u0430\u043c #13 1/#28 2#53 ", Phone.header());
        assertTrue(Phone.unread("m1014"));
        Phone.openFolder("\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435");
        assertFalse(Phone.texts().contains("m1014"));
    }
}
