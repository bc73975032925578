/*
 * Opens messages from the inbox and checks the reading screen: soft keys, sender and recipient
 * lines, subject, body, the attachment line and a multi-address line. Going back must show the
 * first message as read, with the unread count at 0 and the row no longer bold. A final refresh
 * confirms the server recorded the change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ReadMessageTest {
    /**
     * Focus then fire opens the focused row; state 22 is the state reached after opening.
     */
    static void open(String id) throws Exception {
        Phone.focus(id);
        Phone.fire();
        Phone.awaitState(22);
    }

    static void back() throws Exception {
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
    }

    static String header() {
        return Phone.shown(((Vector<?>) Phone.get(Phone.form(), "items")).elementAt(0));
    }

    @Test
    public void readingShowsTheMessageAndMarksItRead() throws Exception {
        Phone.inbox();
        open("m1014");
        assertEquals("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", Phone.softKey("leftCommand"));
        assertEquals("\u041d\u0430\u0437\u0430\u0434", Phone.softKey("rightCommand"));
        // texts are in screen order: index 2 is the subject and the last one is the body.
        Vector<String> texts = Phone.texts();
        assertEquals("#47 \u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432", Phone.shown("\u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432"));
        assertEquals("#48 \u0418\u0432\u0430\u043d \u0422\u0435\u0441\u0442\u043e\u0432", Phone.shown("\u0418\u0432\u0430\u043d \u0422\u0435\u0441\u0442\u043e\u0432"));
        assertEquals("\u0412\u0441\u0442\u0440\u0435\u0447\u0430 \u0432 \u043f\u044f\u0442\u043d\u0438\u0446\u0443", texts.elementAt(2));
        assertEquals("\u0418\u0432\u0430\u043d, \u043f\u0440\u0438\u0432\u0435\u0442!\n\u0412\u0441\u0442\u0440\u0435\u0447\u0430\u0435\u043c\u0441\u044f \u0432 \u043f\u044f\u0442\u043d\u0438\u0446\u0443 \u0432 18:00 \u0443 \u0432\u0445\u043e\u0434\u0430 \u0432 \u043f\u0430\u0440\u043a.\n\u041f\u0451\u0442\u0440", texts.lastElement());
        back();
        // Opening m1014, the only unread message, brings the unread count from 1 to 0.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 0/#28 14#53 ", header());
        // The marker before the subject switches from #13 to #28 once the message is read.
        assertEquals("05.06.24 [1 \u041a\u0431] \u041e\u0442: \u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432#28 \u0412\u0441\u0442\u0440\u0435\u0447\u0430 \u0432 \u043f\u044f\u0442\u043d\u0438\u0446\u0443", Phone.shown("m1014"));
        assertTrue(!MessageListTest.bold(((Vector<?>) Phone.get(Phone.form(), "items")).elementAt(1)));

        open("m1013");
        // The attachment line carries the #9 marker that m1013's list row also shows.
        assertEquals("#9 otchet.pdf (24 \u041a\u0431)", Phone.shown("otchet.pdf (24 \u041a\u0431)"));
        assertTrue(Phone.texts().lastElement().startsWith("\u0414\u043e\u0431\u0440\u044b\u0439 \u0434\u0435\u043d\u044c!"));
        back();
        open("m1012");
        // Several recipients are joined by '; ' on one line.
        assertEquals("#49 friend@mail.ru; anna@inbox.ru", Phone.shown("friend@mail.ru; anna@inbox.ru"));
        assertEquals("\u041f\u043b\u0430\u043d\u044b \u043d\u0430 \u0438\u044e\u043d\u044c", Phone.texts().elementAt(3));
        back();

        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        Phone.awaitState(11);
        // The count stays 0 after a refresh, so reading was reported to the server.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 0/#28 14#53 ", header());
    }
}
