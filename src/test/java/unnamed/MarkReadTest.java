/*
 * Marks a read message unread, then an unread one read, from the message menu. After each change
 * it checks the row's unread flag and the header's unread count. It then refreshes, so the asserts
 * prove the server kept the change and not only the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MarkReadTest {
    @Test
    public void markUnreadAndReadChangesTheRowTheCountAndTheServer() throws Exception {
        Phone.inbox();
        assertFalse(Phone.unread("m1013"));
        Phone.letter("m1013", "\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043d\u0435\u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u043e\u0435", 11);
        assertTrue(Phone.unread("m1013"));
        // Marking m1013 unread raises the unread count from 1 to 2 of 14.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 2/#28 14#53 ", Phone.header());
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        Phone.awaitState(11);
        assertTrue(Phone.unread("m1013"));
        // Same count after reloading from the server.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 2/#28 14#53 ", Phone.header());
        Phone.letter("m1014", "\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u043e\u0435", 11);
        assertFalse(Phone.unread("m1014"));
        // Marking m1014 read brings the count back to 1.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 1/#28 14#53 ", Phone.header());
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        Phone.awaitState(11);
        assertFalse(Phone.unread("m1014"));
        assertTrue(Phone.unread("m1013"));
    }
}
