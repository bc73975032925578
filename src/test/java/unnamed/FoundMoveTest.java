/*
 * Moves a message found by search into another folder. It checks that the message disappears from
 * the results and from the inbox list. The inbox total falls from 14 to 13 while the unread count
 * stays 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FoundMoveTest {
    @Test
    public void aMessageMovedFromTheSearchResultsLeavesItsOwnFolderToo() throws Exception {
        Phone.inbox();
        Phone.menu("\u041f\u043e\u0438\u0441\u043a", 14);
        SearchTest.search(false, "olga");
        Phone.focus("m1013");
        Phone.menu("\u041f\u0438\u0441\u044c\u043c\u043e", 26);
        Phone.choose("\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438");
        Phone.awaitState(9);
        Phone.choose("\u041a\u043e\u0440\u0437\u0438\u043d\u0430");
        Phone.awaitState(11);
        // Of the results for that query, only m1006 remains after the move.
        assertEquals("[\u041d\u0430\u0439\u0434\u0435\u043d\u043e:1, m1006]", Phone.texts().toString());
        SearchTest.back();
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
        // m1013 is gone, so the first page now reaches down to m1004 and still has ten rows.
        assertEquals("[" + SearchTest.INBOX + " , m1014, m1012, m1011, m1010, m1009, m1008, m1007, m1006, m1005, m1004]", Phone.texts().toString());
        assertEquals("#53 " + SearchTest.INBOX + " #13 1/#28 13#53 ", Phone.header());
    }
}
