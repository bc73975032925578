package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    static void askToExit() throws Exception {
        Phone.soft("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f");
        Phone.awaitState(13);
        Phone.choose("\u0412\u044b\u0445\u043e\u0434");
        Phone.awaitState(6);
        assertTrue(Phone.texts().contains("\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b?"));
    }

    @Test
    public void exitAsksAndEndsOnYesOnly() throws Exception {
        Phone.startServer();
        Phone.start();
        Phone.login("test", "secret");
        Phone.awaitState(11);
        askToExit();
        Phone.choose("\u041d\u0435\u0442");
        Phone.awaitState(11);
        assertEquals(11, Phone.texts().size());
        askToExit();
        Phone.focus("\u0414\u0430");
        Phone.fire();
        Phone.awaitExit();
    }
}
