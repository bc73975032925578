package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class LoginTest {
    @Test
    public void loginFromTheFirstRunFormOpensTheInbox() throws Exception {
        Phone.startServer();
        Phone.start();
        Phone.awaitState(16);
        Phone.type("name", "test");
        Phone.choose("domain");
        Phone.awaitState(38);
        Phone.choose("@mail.ru");
        Phone.awaitState(16);
        assertEquals("test", Phone.value("name"));
        Phone.type("password", "secret");
        Phone.soft("\u0412\u043e\u0439\u0442\u0438");
        Phone.awaitState(11);
        System.out.println(Phone.texts());
        Object header = ((Vector<?>) Phone.get(Phone.form(), "items")).elementAt(0);
        System.out.println(Phone.call(header, "getValue") + " | " + Phone.get(header, "extra"));
    }
}
