/*
 * Checks the inbox list: soft keys, header, a first page of ten rows, and bold subjects on unread
 * rows. It also checks that the next page loads when focus reaches the last row and that nothing
 * more loads past the end. Finally it checks a refresh that shows newly arrived mail on top. The
 * new mail comes from friendWrites, which logs in as another user over plain HTTP and calls the
 * send function directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.junit.Test;

public class MessageListTest {
    /**
     * Index 0 is the header row; messages follow from index 1.
     */
    static Object row(int index) {
        return ((Vector<?>) Phone.get(Phone.form(), "items")).elementAt(index);
    }

    /** Whether the subject (the last text piece) of a row is drawn in the bold font. */
    static boolean bold(Object row) {
        // When no child has type 1, font stays null, and the result is then true only if
        // proportionalBold is null too.
        Object font = null;
        for (Object child : (Vector<?>) Phone.get(row, "children"))
            if (((Integer) Phone.get(child, "type")).intValue() == 1) font = Phone.get(child, "font");
        return font == Phone.get("proportionalBold");
    }

    /** friend@mail.ru writes to test@mail.ru, through plain requests to the stand-in. */
    static void friendWrites() throws Exception {
        HttpURLConnection auth = (HttpURLConnection) new URL("http://aj.mail.ru/cgi-bin/auth?Login=friend@mail.ru&Password=friend").openConnection();
        String cookie = auth.getHeaderField("Set-Cookie");
        // Keeps only name=value; cookie attributes after the first ';' are not sent back.
        cookie = cookie.substring(0, cookie.indexOf(';'));
        HttpURLConnection send = (HttpURLConnection) new URL("http://aj.mail.ru/cgi-bin/mailbox").openConnection();
        send.setRequestProperty("Cookie", cookie);
        send.setDoOutput(true);
        try (OutputStream out = send.getOutputStream()) {
            // The data parameter is URL-encoded JSON: one object with To, Subject Ping and Body
            // Pong.
            out.write("ajax_call=1&func_name=ajax_send_msg&data=%5B%7B%22To%22:%22%3Ctest@mail.ru%3E%22,%22Subject%22:%22Ping%22,%22Body%22:%22Pong%22%7D%5D".getBytes("ISO-8859-1"));
        }
        // The \A delimiter makes Scanner return the whole body as one token.
        String reply = new java.util.Scanner(send.getInputStream(), "windows-1251").useDelimiter("\\A").next();
        assertTrue(reply, reply.contains("\"OK\""));
    }

    @Test
    public void theListShowsRowsPagesDownAndReloads() throws Exception {
        Phone.inbox();
        assertEquals("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", Phone.softKey("leftCommand"));
        assertEquals("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c", Phone.softKey("rightCommand"));
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 1/#28 14#53 ", Phone.shown(row(0)));
        // Header plus ten messages, m1014 down to m1005.
        assertEquals("[\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 , m1014, m1013, m1012, m1011, m1010, m1009, m1008, m1007, m1006, m1005]", Phone.texts().toString());
        assertEquals("05.06.24 [1 \u041a\u0431] \u041e\u0442: \u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432#13 \u0412\u0441\u0442\u0440\u0435\u0447\u0430 \u0432 \u043f\u044f\u0442\u043d\u0438\u0446\u0443", Phone.shown("m1014"));
        assertTrue(bold(row(1)));
        assertEquals("04.06.24 [33 \u041a\u0431] #9 \u041e\u0442: \u041e\u043b\u044c\u0433\u0430 \u0421\u043c\u0438\u0440\u043d\u043e\u0432\u0430#28 \u041e\u0442\u0447\u0451\u0442 \u0437\u0430 \u043c\u0430\u0439", Phone.shown("m1013"));
        assertTrue(!bold(row(2)));

        Phone.focus("m1005");
        // Focusing the last loaded row makes the list fetch the next page; 15 is the header plus
        // all 14 messages.
        Phone.await("the second page", () -> Phone.texts().size() == 15);
        Phone.awaitState(11);
        assertEquals("[m1004, m1003, m1002, m1001]", Phone.texts().subList(11, 15).toString());
        assertEquals("25.05.24 [3 \u041a\u0431] \u041e\u0442: \u0411\u0430\u043d\u043a \u041d\u0430\u0434\u0451\u0436\u043d\u044b\u0439#28 \u0412\u044b\u043f\u0438\u0441\u043a\u0430 \u043f\u043e \u0441\u0447\u0451\u0442\u0443", Phone.shown("m1004"));
        Phone.focus("m1001");
        // Gives any further load time to start. State and count must then be unchanged, since all
        // 14 messages are already loaded.
        Thread.sleep(500);
        assertEquals(11, Phone.state());
        assertEquals(15, Phone.texts().size());

        friendWrites();
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        Phone.awaitState(11);
        // After the new message arrives: 2 unread of 15.
        assertEquals("#53 \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 #13 2/#28 15#53 ", Phone.shown(row(0)));
        // m1014 shifts from index 1 to 2 because the new row takes index 1.
        assertEquals("m1014", Phone.texts().elementAt(2));
        String first = Phone.shown(row(1));
        // The new row shows a time instead of a date, so its text is matched with a regex.
        assertTrue(first, first.matches("\\d\\d:\\d\\d \\[1 \u041a\u0431\\] \u041e\u0442: \u041f\u0451\u0442\u0440 \u0421\u0438\u0434\u043e\u0440\u043e\u0432#13 Ping"));
        assertTrue(bold(row(1)));
    }
}
