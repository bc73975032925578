/*
 * Builds a recipient list from the compose form. The first address is added straight from the
 * empty To field; later ones go through the recipient list (state 21), either from its add row or
 * from its action menu (state 34). It then opens, edits and deletes entries, checks the To summary
 * and sends. It reads the sender's folder 500000 on the server to confirm the recipients and
 * subject.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RecipientListTest {
    /**
     * Labels for the action soft key, the save key of the address form, and the add row that stays
     * last in the recipient list.
     */
    static final String ACTIONS = "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", SAVE = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
            ADD = "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430";

    /**
     * Each add opens an empty address form (state 35), fills only the mail field and saves; the
     * caller waits for wherever that lands.
     */
    static void add(String mail) throws Exception {
        Phone.awaitState(35);
        assertEquals("", Phone.value("mail"));
        Phone.type("mail", mail);
        Phone.soft(SAVE);
    }

    @Test
    public void recipientsAreAddedEditedAndDeletedBeforeSending() throws Exception {
        Phone.inbox();
        Phone.menu("\u041d\u043e\u0432\u043e\u0435 \u043f\u0438\u0441\u044c\u043c\u043e", 17);
        Phone.choose("to");
        add("friend@mail.ru");
        // With an empty To field, saving returns to compose; once To holds an address, choosing it
        // opens the list (state 21) instead.
        Phone.awaitState(17);
        Phone.choose("to");
        Phone.awaitState(21);
        assertEquals("\u041a\u043e\u043c\u0443", Phone.text(Phone.get(Phone.form(), "title")));
        Phone.choose(ADD);
        add("anna@inbox.ru");
        Phone.awaitState(21);
        Phone.soft(ACTIONS);
        Phone.awaitState(34);
        Phone.choose(ADD);
        add("olga@list.ru");
        Phone.awaitState(21);
        // Entries without a name show as a space and the address in angle brackets; the add row
        // stays last.
        assertEquals(Arrays.asList(" <friend@mail.ru>", " <anna@inbox.ru>", " <olga@list.ru>", ADD), Phone.texts());
        Phone.choose(" <friend@mail.ru>");
        Phone.awaitState(35);
        assertEquals("friend@mail.ru", Phone.value("mail"));
        // Leaving without saving keeps the first entry as it was.
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(21);

        Phone.focus(" <anna@inbox.ru>");
        Phone.soft(ACTIONS);
        Phone.awaitState(34);
        // On a focused entry, the menu offers edit and delete besides add.
        assertEquals(Arrays.asList(ADD, "\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430", "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430"), Phone.texts());
        Phone.choose("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430");
        Phone.awaitState(35);
        assertEquals("anna@inbox.ru", Phone.value("mail"));
        Phone.type("name", "Boss");
        Phone.type("mail", "boss@bk.ru");
        Phone.soft(SAVE);
        Phone.awaitState(21);
        Phone.focus(" <olga@list.ru>");
        Phone.soft(ACTIONS);
        Phone.awaitState(34);
        Phone.choose("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430");
        Phone.awaitState(21);
        // The edited entry now shows its name, and the deleted one is gone.
        assertEquals(Arrays.asList(" <friend@mail.ru>", "Boss <boss@bk.ru>", ADD), Phone.texts());
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(17);
        // The summary uses the name where one is set and the address otherwise, joined by '; '.
        assertEquals("friend@mail.ru; Boss", Phone.shown("to"));
        Phone.type("subjectField", "Two");
        Phone.soft("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c");
        Phone.awaitState(11);
        String sent = Phone.serverFolder("test@mail.ru", "secret", 500000);
        // On the server, the recipients are addresses joined by ', ', including the named one.
        assertTrue(sent, sent.contains("\"ToEmail\":\"friend@mail.ru, boss@bk.ru\"") && sent.contains("\"Subject\":\"Two\""));
    }
}
