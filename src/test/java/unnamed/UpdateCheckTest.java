/*
 * Tests the update offer at start-up against a stub server told to offer version 1.0.1 through
 * -Dupdate.version. The client keeps the time of its last check as one long in the "update" record
 * store, and checkedAt reads or overwrites that record through the client. The expected sequence
 * is: no check right after the first login, an offer on the next start, none within ten days, an
 * offer after 11 days, and none once checkVer has been toggled and saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class UpdateCheckTest {
    static final long DAY = 86400000L;

    static Long checkedAt() throws Exception {
        DataInputStream record = (DataInputStream) Phone.call(Phone.client, "readRecordStore", "update");
        // A missing record gives null, which is how the first assert shows that no check has
        // happened yet.
        return record == null ? null : record.readLong();
    }

    static void checkedAt(long time) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeLong gives the 8-byte form that readLong in the reader above reads back.
        new DataOutputStream(bytes).writeLong(time);
        Phone.call(Phone.client, "writeRecordStore", "update", bytes.toByteArray());
    }

    static void awaitOffer() throws Exception {
        Phone.awaitState(7);
        assertEquals("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435", Phone.get("alertTitle"));
        // The text must name the version the server was given. Declining with the other soft key
        // must leave the account logged in.
        assertTrue(((String) Phone.get("alertText")).contains(" 1.0.1\n"));
        assertEquals("\u0414\u0430", Phone.softKey("leftCommand"));
        Phone.soft("\u041d\u0435\u0442");
        Phone.awaitState(11);
        assertEquals("test@mail.ru", Phone.get("accountLogin"));
    }

    static void awaitNoOffer(Long time) throws Exception {
        Phone.awaitState(11);
        assertNull(Phone.get("alertTitle"));
        assertEquals(time, checkedAt());
    }

    @Test
    public void theStartAsksForAnUpdateEveryTenDaysWithAnAccountAndTheSettingOn() throws Exception {
        Phone.startServer("-Dupdate.version=1.0.1");
        Phone.start();
        Phone.login("test", "secret");
        Phone.awaitState(11);
        assertNull(checkedAt());

        long before = System.currentTimeMillis();
        Phone.restart();
        awaitOffer();
        long time = checkedAt().longValue();
        assertTrue(time >= before && time <= System.currentTimeMillis());

        Phone.restart();
        awaitNoOffer(time);

        // 9 days before the test start falls inside the interval, so no offer is made and the
        // stored time stays unchanged.
        checkedAt(before - 9 * DAY);
        Phone.restart();
        awaitNoOffer(before - 9 * DAY);

        checkedAt(before - 11 * DAY);
        Phone.restart();
        awaitOffer();
        assertTrue(checkedAt().longValue() >= before);

        Phone.menu("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", 3);
        Phone.choose("\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441");
        Phone.awaitState(4);
        Phone.choose("checkVer");
        Phone.soft("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c");
        Phone.awaitState(3);
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(11);
        checkedAt(before - 11 * DAY);
        Phone.restart();
        awaitNoOffer(before - 11 * DAY);
    }
}
