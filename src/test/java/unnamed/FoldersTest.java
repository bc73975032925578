/*
 * Seeds the server with folder lines, then opens the folder picker from the list. It checks the
 * folder names in server order, their unread/total counts, and that choosing a folder reloads the
 * list with that folder's header and messages. It also checks that openFolder can switch straight
 * to another folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class FoldersTest {
    @Test
    public void thePickerListsTheFoldersAndOpensSent() throws Exception {
        // After these seed lines, folders 0 and 500001 are listed by their later names, as the
        // texts assertion below checks.
        Phone.mailbox("folder 0 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435", "folder 0 Inbox", "folder 500001 \u0427\u0435\u0440\u043d\u043e\u0432\u0438\u043a\u0438", "folder 500001 Drafts");
        Phone.inbox();
        assertEquals("05.06.24 [1 \u041a\u0431] \u041e\u0442: \u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432#13 \u0412\u0441\u0442\u0440\u0435\u0447\u0430 \u0432 \u043f\u044f\u0442\u043d\u0438\u0446\u0443", Phone.shown("m1014"));
        Phone.menu("\u041f\u0430\u043f\u043a\u0438", 9);
        // Five folders in server order; Drafts, folder 500001, comes third.
        assertEquals("[Inbox, \u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0435, Drafts, \u041a\u043e\u0440\u0437\u0438\u043d\u0430, \u0421\u043f\u0430\u043c]", Phone.texts().toString());
        // The counts read unread/total: 1 unread of 14 in the inbox, the same numbers the list
        // header shows.
        assertEquals("#24 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 1/14", Phone.shown("Inbox"));
        assertEquals("#24 \u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0435 0/1", Phone.shown("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0435"));
        assertEquals("#24 \u0421\u043f\u0430\u043c 0/1", Phone.shown("\u0421\u043f\u0430\u043c"));
        assertEquals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", Phone.softKey("leftCommand"));
        Phone.choose("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0435");
        Phone.awaitState(11);
        // Item 0 of the list form is the folder header row, not a message.
        Object header = ((Vector<?>) Phone.get(Phone.form(), "items")).elementAt(0);
        // The folder has 0 unread of 1 message, so texts holds only the header and m1101, a size
        // of 2.
        assertEquals("#53 \u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0435 #13 0/#28 1#53 ", Phone.shown(header));
        assertEquals(2, Phone.texts().size());
        assertEquals("23.05.24 [1 \u041a\u0431] \u041a\u043e\u043c\u0443: \u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432#28 \u0420\u044b\u0431\u0430\u043b\u043a\u0430", Phone.shown("m1101"));
        // Goes straight to Drafts without the picker; its message m1201 is then checked.
        Phone.openFolder("Drafts");
        assertEquals("05.06.24 [1 \u041a\u0431] \u041a\u043e\u043c\u0443: \u041e\u043b\u044c\u0433\u0430 \u0421\u043c\u0438\u0440\u043d\u043e\u0432\u0430#28 \u0427\u0435\u0440\u043d\u043e\u0432\u0438\u043a \u043e\u0442\u0432\u0435\u0442\u0430", Phone.shown("m1201"));
    }
}
