/*
 * Calls Message.reply and Message.forward directly on an instance loaded from the client's class
 * loader, with quoteOnReply switched off and on, and checks the recipients and the body text. It
 * then checks how the client's zipRecords and joinBracketed build and print address lists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The branches of the reply rules and address lists that the compose scenarios don't take. */
public class AddressRulesTest {
    /**
     * Builds address records in the app's shape: the address at index 0 and two empty strings.
     */
    static Vector<Object> list(String... mails) {
        Vector<Object> list = new Vector<Object>();
        for (String mail : mails) list.add(new String[] {mail, "", ""});
        return list;
    }

    static String mails(Object records) {
        StringBuilder mails = new StringBuilder();
        for (Object record : (Vector<?>) records) mails.append(((String[]) record)[0]).append(' ');
        return mails.toString();
    }

    /**
     * Sets a public field by reflection; a field that is not public would throw
     * NoSuchFieldException.
     */
    static void field(Object target, String name, Object value) throws Exception {
        target.getClass().getField(name).set(target, value);
    }

    @Test
    public void repliesWithoutGreetingOrQuoteAndAddressLists() throws Exception {
        Phone.start();
        // Loaded through the client's class loader so the instance is the app's own Message class.
        Object message = Phone.client.getClassLoader().loadClass("unnamed.Message").newInstance();
        field(message, "from", list("boss@bk.ru"));
        field(message, "to", list("me@mail.ru", "anna@inbox.ru"));
        field(message, "subject", "S");
        field(message, "body", "a\nb");
        String[] me = {"me@mail.ru", "", ""};
        Phone.set("quoteOnReply", Boolean.FALSE);
        // Replying to all as one of the recipients: the sender goes to To, the other recipient
        // goes to Cc, and the replier's own address is left out. With quoting off, the body is a
        // single newline.
        Object reply = Phone.call(message, "reply", me, null, null, Boolean.TRUE);
        assertEquals("boss@bk.ru ", mails(Phone.get(reply, "to")));
        assertEquals("anna@inbox.ru ", mails(Phone.get(reply, "cc")));
        assertEquals("\n", Phone.get(reply, "body"));
        // Forwarding still quotes every line with a leading > under the given header, even though
        // quoteOnReply is false.
        Object forward = Phone.call(message, "forward", me, "H", null);
        assertEquals("H\n\n>a\n>b", Phone.get(forward, "body"));
        Phone.set("quoteOnReply", Boolean.TRUE);
        // With quoting on, the reply body is two blank lines, a separator line, then the original
        // lines prefixed with >.
        assertEquals("\n\n-----\u041e\u0440\u0438\u0433\u0438\u043d\u0430\u043b\u044c\u043d\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435-----\n>a\n>b",
                Phone.get(Phone.call(message, "reply", me, null, null, Boolean.FALSE), "body"));

        // Addresses and names are paired by position. The entry without an @ is dropped, and the
        // repeated address keeps only its first occurrence, so the first record keeps name A.
        Object zipped = Phone.call(Phone.client, "zipRecords", "a@x.ru, b, c@y.ru, a@x.ru", "A, B, C, A2");
        assertEquals("a@x.ru c@y.ru ", mails(zipped));
        assertEquals("A", ((String[]) ((Vector<?>) zipped).get(0))[1]);
        // Entries already in angle brackets are kept as they are and the rest are wrapped, joined
        // by commas with no spaces.
        assertEquals("<a@x.ru>,<c@y.ru>", Phone.call(Phone.client, "joinBracketed", list("<a@x.ru>", "c@y.ru"), ',', true));
    }
}
