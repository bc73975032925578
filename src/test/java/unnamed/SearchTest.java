/*
 * Drives the client's search form through the Phone helper and checks the hits it lists. search()
 * fills the four fields in order, sets the all-folders box to the wanted state, submits and waits
 * for state 11. back() waits for state 14, the same state the menu call opens the form with, so
 * each search must be followed by back() before the next one. The test checks the found count, the
 * message ids, the folder named beside each hit and that the form keeps the typed From text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchTest {
    static final String SENT = "\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0435", INBOX = "\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435";

    /** Fills the search form (From, To, Subject, Message), ticks "all folders" when asked, searches. */
    static void search(boolean all, String... fields) throws Exception {
        String[] names = {"fieldFrom", "fieldTo", "fieldSubject", "fieldMessage"};
        // Fields past the given ones are typed as "", so search(false, "olga") also empties To,
        // Subject and Message left over from an earlier search.
        for (int i = 0; i < names.length; i++) Phone.type(names[i], i < fields.length ? fields[i] : "");
        // Phone.value gives the box's state as an object, which is compared with the boxed flag.
        // choose toggles the box, so it is chosen only when the state differs from the wanted one.
        if (!Phone.value("all").equals(all)) Phone.choose("all");
        Phone.soft("\u041f\u043e\u0438\u0441\u043a");
        Phone.awaitState(11);
    }

    static void back() throws Exception {
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(14);
    }

    @Test
    public void searchesListWhatTheyFindWithTheFolders() throws Exception {
        Phone.inbox();
        Phone.menu("\u041f\u043e\u0438\u0441\u043a", 14);
        search(false, "olga");
        assertEquals("[\u041d\u0430\u0439\u0434\u0435\u043d\u043e:2, m1013, m1006]", Phone.texts().toString());
        assertTrue(Phone.shown("m1006"), Phone.shown("m1006").endsWith("#24 " + INBOX));
        back();
        assertEquals("olga", Phone.value("fieldFrom"));
        search(true, "", "friend", "\u0420\u044b\u0431\u0430\u043b\u043a\u0430");
        assertEquals("[\u041d\u0430\u0439\u0434\u0435\u043d\u043e:1, m1101]", Phone.texts().toString());
        assertTrue(Phone.shown("m1101"), Phone.shown("m1101").endsWith("#24 " + SENT));
        back();
        search(true, "", "", "", "\u043f\u0430\u0440\u043a");
        assertEquals("[\u041d\u0430\u0439\u0434\u0435\u043d\u043e:1, m1014]", Phone.texts().toString());
        back();
        // A text found nowhere still gives a list holding just the count entry, here 0.
        search(false, "", "", "", "xyzzy");
        assertEquals("[\u041d\u0430\u0439\u0434\u0435\u043d\u043e:0]", Phone.texts().toString());
        back();
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
        assertEquals("#53 " + INBOX + " #13 1/#28 14#53 ", Phone.header());
    }
}
