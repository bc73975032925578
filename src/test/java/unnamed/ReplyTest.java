/*
 * Covers reply, reply-to-all and forward from a message. A plain reply fills To with the sender,
 * prefixes the subject with Re: and puts only the greeting in the body; it is sent and then found
 * in the other user's folder 0. After quoting is turned on in the settings, reply-to-all also
 * fills cc and appends the original text with each line prefixed by '>'. Forward leaves To empty,
 * prefixes Fw: and keeps the attachment. It is sent after one address is added, and the sent copy
 * in folder 500000 must report an attachment.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ReplyTest {
    /**
     * GREETING is the body that every compose here starts with, before any quoted part.
     */
    static final String ACTIONS = "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", BACK = "\u041d\u0430\u0437\u0430\u0434",
            SEND = "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c", GREETING = "\u0417\u0434\u0440\u0430\u0432\u0441\u0442\u0432\u0443\u0439\u0442\u0435,\n\nC \u0443\u0432\u0430\u0436\u0435\u043d\u0438\u0435\u043c\n";

    @Test
    public void replyReplyToAllAndForwardFillTheComposeForm() throws Exception {
        Phone.inbox();
        Phone.choose("m1014");
        Phone.awaitState(22);
        Phone.soft(ACTIONS);
        Phone.awaitState(24);
        Phone.choose("\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c");
        Phone.awaitState(17);
        assertEquals("\u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432", Phone.shown("to"));
        assertEquals("Re:\u0412\u0441\u0442\u0440\u0435\u0447\u0430 \u0432 \u043f\u044f\u0442\u043d\u0438\u0446\u0443", Phone.value("subjectField"));
        // With quoting still off, the body is the greeting alone.
        assertEquals(GREETING, Phone.value("messageField"));
        Phone.soft(SEND);
        Phone.awaitState(11);
        // The reply reaches the other account's folder 0 with its Re: subject.
        String inbox = Phone.serverFolder("friend@mail.ru", "friend", 0);
        assertTrue(inbox, inbox.contains("\"Subject\":\"Re:\u0412\u0441\u0442\u0440\u0435\u0447\u0430 \u0432 \u043f\u044f\u0442\u043d\u0438\u0446\u0443\""));

        // Settings (state 3) open a sub-screen (state 4); saving returns to 3, and the return key
        // goes to the list.
        Phone.menu("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", 3);
        Phone.choose("\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441");
        Phone.awaitState(4);
        // Choosing the checkbox toggles it; the assert makes sure it is now on.
        Phone.choose("flagQuote");
        assertEquals(Boolean.TRUE, Phone.value("flagQuote"));
        Phone.soft("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c");
        Phone.awaitState(3);
        Phone.soft(BACK);
        Phone.awaitState(11);
        Phone.letter("m1012", "\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c \u0432\u0441\u0435\u043c", 17);
        assertEquals("\u0410\u043d\u0434\u0440\u0435\u0439 \u041d\u0430\u0447\u0430\u043b\u044c\u043d\u0438\u043a\u043e\u0432", Phone.shown("to"));
        // Reply-to-all puts the original recipients into cc and the sender into to.
        assertEquals("friend@mail.ru; anna@inbox.ru", Phone.shown("cc"));
        assertEquals("Re:\u041f\u043b\u0430\u043d\u044b \u043d\u0430 \u0438\u044e\u043d\u044c", Phone.value("subjectField"));
        // The quoted part is a separator line, then each original line prefixed with '>'.
        assertEquals(GREETING + "\n-----\u041e\u0440\u0438\u0433\u0438\u043d\u0430\u043b\u044c\u043d\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435-----\n"
                + ">\u041a\u043e\u043b\u043b\u0435\u0433\u0438,\n>\u043f\u0440\u043e\u0448\u0443 \u043a \u043f\u043e\u043d\u0435\u0434\u0435\u043b\u044c\u043d\u0438\u043a\u0443 \u043f\u0440\u0438\u0441\u043b\u0430\u0442\u044c \u043f\u043b\u0430\u043d\u044b \u043d\u0430 \u0438\u044e\u043d\u044c.\n>\u0410\u043d\u0434\u0440\u0435\u0439",
                Phone.value("messageField"));
        Phone.soft(BACK);
        Phone.awaitState(11);

        Phone.letter("m1013", "\u041f\u0435\u0440\u0435\u0441\u043b\u0430\u0442\u044c", 17);
        assertEquals("", Phone.shown("to"));
        assertEquals("Fw:\u041e\u0442\u0447\u0451\u0442 \u0437\u0430 \u043c\u0430\u0439", Phone.value("subjectField"));
        // The attachment is listed on the compose form.
        assertTrue(Phone.texts().contains("otchet.pdf (24 \u041a\u0431)"));
        assertTrue(((String) Phone.value("messageField")).startsWith(GREETING + "\n-----\u041e\u0440\u0438\u0433\u0438\u043d\u0430\u043b\u044c\u043d\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435-----\n>\u0414\u043e\u0431\u0440\u044b\u0439 \u0434\u0435\u043d\u044c!\n>"));
        Phone.choose("to");
        Phone.awaitState(35);
        Phone.type("mail", "friend@mail.ru");
        Phone.soft("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c");
        Phone.awaitState(17);
        Phone.soft(SEND);
        Phone.awaitState(11);
        String sent = Phone.serverFolder("test@mail.ru", "secret", 500000);
        // FlagAttach 1 shows the attachment went out with the forward.
        assertTrue(sent, sent.contains("\"FlagAttach\":1") && sent.contains("\"Subject\":\"Fw:\u041e\u0442\u0447\u0451\u0442 \u0437\u0430 \u043c\u0430\u0439\""));
    }
}
