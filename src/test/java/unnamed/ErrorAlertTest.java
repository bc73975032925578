package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorAlertTest {
    static void awaitErrorAndGoBack() throws Exception {
        Phone.awaitState(7);
        assertEquals("\u041e\u0448\u0438\u0431\u043a\u0430!", Phone.get("alertTitle"));
        assertEquals(null, Phone.softKey("leftCommand"));
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
    }

    @Test
    public void aReplyThatIsNotOkGivesTheErrorAlertAndBackReturns() throws Exception {
        Phone.inbox();
        // a new start of the service forgets the session: its replies are ["AjaxResponse","NOAUTH",...]
        Phone.startServer();
        Phone.choose("m1014");
        awaitErrorAndGoBack();
        assertEquals("m1014", Phone.call(Phone.form(), "getSelectedValue"));
        Phone.soft("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        awaitErrorAndGoBack();
    }
}
