/*
 * Logs in from the first-run form with a password full of &, #, + and % characters. It checks that
 * the inbox opens and that the account is stored. The domain is picked from a separate list (state
 * 38), and the typed name must survive that round trip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class LoginTest {
    @Test
    public void loginFromTheFirstRunFormOpensTheInbox() throws Exception {
        // The second account line carries exactly the password typed below, so those special
        // characters must reach the server intact for login to succeed.
        Phone.mailbox("account test@mail.ru secret", "account test@mail.ru \u043f&\u0440#\u043e+\u043b\u044c%41");
        Phone.startServer();
        Phone.start();
        Phone.awaitState(16);
        Phone.type("name", "test");
        Phone.choose("domain");
        Phone.awaitState(38);
        Phone.choose("@mail.ru");
        Phone.awaitState(16);
        assertEquals("test", Phone.value("name"));
        Phone.type("password", "\u043f&\u0440#\u043e+\u043b\u044c%41");
        Phone.soft("\u0412\u043e\u0439\u0442\u0438");
        Phone.awaitState(11);
        assertEquals(11, Phone.texts().size());
        Object header = ((Vector<?>) Phone.get(Phone.form(), "items")).elementAt(0);
        // Header reads 1 unread of 14 messages.
        assertTrue(Phone.shown(header), Phone.shown(header).equals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 1/#28 14#53 "));
        assertTrue(Phone.shown("m1014").contains("\u041e\u0442: \u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432"));
        // loadRecords returns rows as String arrays; the first row's first field is the full
        // login.
        Vector<?> saved = (Vector<?>) Phone.call(Phone.client, "loadRecords", "accounts");
        assertEquals("test@mail.ru", ((String[]) saved.elementAt(0))[0]);
    }
}
