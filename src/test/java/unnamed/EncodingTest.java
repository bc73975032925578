/*
 * Opens message m1011 and checks that its raw body lacks HELLO. It then runs the body through the
 * recode menu in both directions: the first entry must produce HELLO and a known ending, and the
 * second must give back exactly the raw body.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EncodingTest {
    static final String HELLO = "\u041f\u0440\u0438\u0432\u0435\u0442, \u0418\u0432\u0430\u043d!";

    static String body() {
        return Phone.texts().lastElement();
    }

    /**
     * Walks from the reading screen's action soft key to the recoding list and picks entry. Each
     * awaitState keeps the next choose from acting on a screen that has not opened yet.
     */
    static void recode(String entry) throws Exception {
        Phone.soft(MoveTest.ACTIONS);
        Phone.awaitState(24);
        Phone.choose("\u041a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0430");
        Phone.awaitState(39);
        Phone.choose(entry);
        Phone.awaitState(22);
    }

    @Test
    public void koiWinMakesTheKoi8MessageReadableAndWinKoiTurnsItBack() throws Exception {
        Phone.inbox();
        Phone.choose("m1011");
        Phone.awaitState(22);
        // The raw body is kept so the final assert can prove the two recodings cancel out.
        String raw = body();
        assertFalse(raw.contains(HELLO));
        recode("koiWin");
        assertTrue(body(), body().startsWith(HELLO + "\n\u042d\u0442\u043e \u043f\u0438\u0441\u044c\u043c\u043e"));
        assertTrue(body(), body().endsWith("\u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442.\n\u0421\u0435\u0440\u0433\u0435\u0439"));
        recode("winKoi");
        assertEquals(raw, body());
    }
}
