/*
 * Checks that deleting from an open message asks for confirmation. Declining keeps the message and
 * the counts. Accepting removes it from the inbox, lowers the total, and puts it in the trash next
 * to the message already there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeleteTest {
    static final String DELETE = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443";

    /**
     * Opens the message, its actions menu through MoveTest.ACTIONS, and the delete entry, then
     * waits for the confirmation (state 30).
     */
    static void askToDelete(String id) throws Exception {
        Phone.choose(id);
        Phone.awaitState(22);
        Phone.soft(MoveTest.ACTIONS);
        Phone.awaitState(24);
        Phone.choose(DELETE);
        Phone.awaitState(30);
    }

    @Test
    public void deleteAsksAndMovesTheMessageToTheTrash() throws Exception {
        Phone.inbox();
        askToDelete("m1012");
        assertTrue(Phone.texts().contains("\u0423\u0434\u0430\u043b\u0438\u0442\u044c?"));
        Phone.choose("\u041d\u0435\u0442");
        Phone.awaitState(24);
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(22);
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
        assertTrue(Phone.texts().contains("m1012"));
        // Declining leaves the header at 1 unread of 14.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 1/#28 14#53 ", Phone.header());
        askToDelete("m1012");
        Phone.choose("\u0414\u0430");
        Phone.awaitState(11);
        assertFalse(Phone.texts().contains("m1012"));
        // The total drops to 13 while the unread count stays 1.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 1/#28 13#53 ", Phone.header());
        Phone.openFolder("\u041a\u043e\u0440\u0437\u0438\u043d\u0430");
        // The trash lists its header row, the deleted message, and the one message it already
        // held.
        assertEquals("[\u041a\u043e\u0440\u0437\u0438\u043d\u0430 , m1012, m1401]", Phone.texts().toString());
    }
}
