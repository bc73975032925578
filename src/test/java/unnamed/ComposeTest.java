/*
 * Message-composition scenario. It checks the new-message form's fields and soft keys, the warning
 * for a missing recipient, and the address editor, which rejects a malformed address but keeps
 * what was typed. It then sends a message and checks it twice: in the recipient's mailbox on the
 * server, read as raw folder JSON, and in the sender's sent folder, where the row and the opened
 * body are inspected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ComposeTest {
    static final String SEND = "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c", BACK = "\u041d\u0430\u0437\u0430\u0434",
            SAVE = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c";

    /**
     * Waits for the alert screen, checks its title and text, then presses back and waits for the
     * given state.
     */
    static void alert(String title, String text, int back) throws Exception {
        Phone.awaitState(7);
        assertEquals(title, Phone.get("alertTitle"));
        assertEquals(text, Phone.get("alertText"));
        Phone.soft(BACK);
        Phone.awaitState(back);
    }

    @Test
    public void aNewMessageGoesToSentAndToTheRecipientsInbox() throws Exception {
        Phone.inbox();
        Phone.menu("\u041d\u043e\u0432\u043e\u0435 \u043f\u0438\u0441\u044c\u043c\u043e", 17);
        // The title is read from the form's title element rather than from the item texts.
        assertEquals("\u041d\u0430\u043f\u0438\u0441\u0430\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u043e", Phone.text(Phone.get(Phone.form(), "title")));
        assertEquals(Arrays.asList("\u041a\u043e\u043c\u0443:", "to", "\u0422\u0435\u043c\u0430:", "subjectField", "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435:", "messageField"), Phone.texts());
        assertEquals(SEND + "/" + BACK, Phone.softKey("leftCommand") + "/" + Phone.softKey("rightCommand"));
        Phone.soft(SEND);
        // Sending without a recipient shows a warning and returns to the compose form (state 17).
        alert("\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435", "\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u043f\u043e\u043b\u0435 \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430.", 17);

        Phone.choose("to");
        Phone.awaitState(35);
        assertEquals("\u0410\u0434\u0440\u0435\u0441\u0430\u0442", Phone.text(Phone.get(Phone.form(), "title")));
        assertEquals(Arrays.asList("\u0418\u043c\u044f", "name", "E-Mail", "mail"), Phone.texts());
        Phone.type("mail", "friend.mail.ru");
        Phone.soft(SAVE);
        // An address without @ raises an error and leaves the recipient editor (state 35) open.
        alert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b", 35);
        // The rejected value stays in the field, so it can be corrected in place.
        assertEquals("friend.mail.ru", Phone.value("mail"));
        Phone.type("mail", "friend@mail.ru");
        Phone.soft(SAVE);
        Phone.awaitState(17);
        assertEquals("friend@mail.ru", Phone.shown("to"));
        Phone.type("subjectField", "Hello friend");
        Phone.type("messageField", "Line one\nLine two");
        Phone.soft(SEND);
        Phone.awaitState(11);

        // Reads the recipient's folder 0 from the server as raw JSON and checks the sender and
        // recipient fields and the subject.
        String inbox = Phone.serverFolder("friend@mail.ru", "friend", 0);
        assertTrue(inbox, inbox.contains("\"FromEmail\":\"test@mail.ru\",\"FromName\":\"\u0418\u0432\u0430\u043d \u0422\u0435\u0441\u0442\u043e\u0432\",\"ToEmail\":\"friend@mail.ru\""));
        assertTrue(inbox, inbox.contains("\"Subject\":\"Hello friend\""));
        Phone.menu("\u041f\u0430\u043f\u043a\u0438", 9);
        Phone.choose("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0435");
        Phone.awaitState(11);
        assertEquals(3, Phone.texts().size());
        // Index 0 is the folder header row, so index 1 is the newest message.
        String row = Phone.shown(Phone.texts().elementAt(1));
        // The row shows a display name for the recipient, not the typed address, along with the
        // subject.
        assertTrue(row, row.contains("\u041a\u043e\u043c\u0443: \u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432") && row.contains("Hello friend"));
        Phone.choose(Phone.texts().elementAt(1));
        Phone.awaitState(22);
        // The opened message ends with the body, with its line break kept.
        assertEquals("Line one\nLine two", Phone.texts().lastElement());
    }
}
