/*
 * Account-management scenario. It adds an account through the form, makes it the active one, edits
 * the other account's password, restarts the app to confirm that the choice and the changes
 * persist, then deletes an account after first declining the confirmation. After each change,
 * saved reads the persisted records straight from the client, so the store is checked as well as
 * the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class AccountsTest {
    /**
     * ACTIONS names the soft key that opens an account's action menu; SAVE names the form's save
     * soft key.
     */
    static final String ACTIONS = "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", SAVE = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c";

    static void openAccounts() throws Exception {
        Phone.menu("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", 3);
        Phone.choose("\u0423\u0447\u0435\u0442\u043d\u044b\u0435 \u0437\u0430\u043f\u0438\u0441\u0438");
        Phone.awaitState(5);
    }

    /**
     * Focuses the account row, opens the actions menu (state 32) and picks the given entry.
     */
    static void act(String account, String action) throws Exception {
        Phone.focus(account);
        Phone.soft(ACTIONS);
        Phone.awaitState(32);
        Phone.choose(action);
    }

    /**
     * Reads the stored account records through the client and renders each as field 0, a slash,
     * and field 2, separated by single spaces.
     */
    static String saved() {
        StringBuilder list = new StringBuilder();
        for (Object account : (Vector<?>) Phone.call(Phone.client, "loadRecords", "accounts"))
            list.append(((String[]) account)[0]).append('/').append(((String[]) account)[2]).append(' ');
        return list.toString().trim();
    }

    /**
     * Backs out through states 3 and 11, restarts, and checks that the account chosen earlier is
     * still active and its folder list still loads.
     */
    static void restart() throws Exception {
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(3);
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
        Phone.restart();
        Phone.awaitState(11);
        assertEquals("friend@mail.ru", Phone.get("accountLogin"));
        assertTrue(Phone.texts().contains("m2002"));
    }

    @Test
    public void addSelectEditAndDeleteAccounts() throws Exception {
        Phone.inbox();
        openAccounts();
        // The list shows the existing accounts followed by a final entry for adding a new one.
        assertEquals(Arrays.asList("test@mail.ru", "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c"), Phone.texts());
        act("test@mail.ru", "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
        Phone.awaitState(16);
        assertEquals(SAVE, Phone.softKey("leftCommand"));
        Phone.type("name", "friend");
        Phone.type("password", "friend");
        Phone.soft(SAVE);
        Phone.awaitState(5);
        assertEquals(Arrays.asList("test@mail.ru", "friend@mail.ru", "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c"), Phone.texts());
        assertEquals("test@mail.ru/secret friend@mail.ru/friend", saved());

        act("friend@mail.ru", "\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
        Phone.awaitState(11);
        assertEquals("friend@mail.ru", Phone.get("accountLogin"));
        assertTrue(Phone.texts().contains("m2002"));
        assertTrue(Phone.shown("m2002").contains("\u0420\u044b\u0431\u0430\u043b\u043a\u0430"));

        openAccounts();
        act("test@mail.ru", "\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
        Phone.awaitState(16);
        assertEquals("test", Phone.value("name"));
        assertEquals("secret", Phone.value("password"));
        Phone.type("password", "secret2");
        Phone.soft(SAVE);
        Phone.awaitState(5);
        // Saving the edit moves the record to the end of the store: the order was test then
        // friend, and is now friend then test.
        assertEquals("friend@mail.ru/friend test@mail.ru/secret2", saved());
        restart();
        openAccounts();

        act("test@mail.ru", "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
        Phone.awaitState(37);
        assertTrue(Phone.texts().contains("\u0423\u0434\u0430\u043b\u0438\u0442\u044c?"));
        Phone.choose("\u041d\u0435\u0442");
        Phone.awaitState(5);
        // Declining leaves all three rows: two accounts plus the add entry.
        assertEquals(3, Phone.texts().size());
        act("test@mail.ru", "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
        Phone.awaitState(37);
        Phone.choose("\u0414\u0430");
        Phone.awaitState(5);
        assertEquals(Arrays.asList("friend@mail.ru", "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c"), Phone.texts());
        // After the deletion only one record remains in the store, and restart confirms it
        // survives a fresh start.
        assertEquals("friend@mail.ru/friend", saved());
        restart();
    }
}
