/*
 * Holds one mail message's addresses, date, size, subject, body and flag bits, and builds reply
 * and forward drafts from it. A message is made either by the no-argument constructor, which gives
 * it a temporary id from the clock, or from a row read through MailClient getters. reply and
 * forward each create a new Message, fill its recipients and subject, prepare the body with quote,
 * and then call composeBody to wrap the header and footer around it. Address lists are Vectors of
 * String arrays, and reply compares element 0 of each entry as the address.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Message {
    public String messageId; public Vector from;
    public long date = System.currentTimeMillis(); public Vector to;
    public int clearSize; public Vector cc;
    public String subject; public String body;
    /**
     * flags is a bit set read and written only through setFlag and hasFlag; attachments starts as
     * an empty array rather than null.
     */
    private int flags; public Object[] attachments = new Object[0];
    public Message() { super(); messageId = new StringBuffer("tmp").append(System.currentTimeMillis()).toString(); }
    /**
     * The row's date is in seconds; casting to long before multiplying by 1000 keeps values such
     * as 1,700,000,000 from overflowing int.
     */
    private Message(final String messageId, final int date) { this(); this.messageId = messageId; this.date = (long) date * 1000L; }
    /**
     * Chaining through the private constructor replaces the temporary id and the current time with
     * the row's own values.
     */
    public Message(final Object row) { this(MailClient.getString(row, "MessageId"), MailClient.getInt(row, "Date"));
        from = MailClient.zipRecords(MailClient.getString(row, "FromEmail"), MailClient.getString(row, "FromName"));
        to = MailClient.zipRecords(MailClient.getString(row, "ToEmail"), MailClient.getString(row, "ToName"));
        clearSize = MailClient.getInt(row, "ClearSize");
        // Each nonzero Flag column sets one bit: Flagged 64, AltHTML 32, Calendar 16, Reply 8,
        // Unread 4, Attach 1, Forward 2.
        setFlag(64, MailClient.getInt(row, "FlagFlagged") != 0);
        setFlag(32, MailClient.getInt(row, "FlagAltHTML") != 0);
        setFlag(16, MailClient.getInt(row, "FlagCalendar") != 0);
        setFlag(8, MailClient.getInt(row, "FlagReply") != 0);
        setFlag(4, MailClient.getInt(row, "FlagUnread") != 0);
        setFlag(1, MailClient.getInt(row, "FlagAttach") != 0);
        setFlag(2, MailClient.getInt(row, "FlagForward") != 0);
        subject = MailClient.decodeHtmlEntities(MailClient.getString(row, "Subject")); }
    public final Message reply(final String[] identity, final String header,
                               final String footer, final boolean replyToAll) {
        final Message response = new Message(); response.from = new Vector(); response.from.addElement(identity);
        response.to = MailClient.copyRecords(from); Vector recipients = null;
        // Reply-to-all copies the original cc list and then appends the original to list; a plain
        // reply gets an empty copy list.
        if (!replyToAll) recipients = new Vector(); else {
            recipients = MailClient.copyRecords(cc); final Vector originalTo = to;
            if (originalTo != null) for (Enumeration en = originalTo.elements(); en.hasMoreElements();) recipients.addElement(en.nextElement()); }
        response.cc = recipients;
        // drop the replying identity from the copy list
        if (response.cc != null) {
            // Only the first entry whose address equals identity[0] is removed, and the labeled
            // break leaves the loop at once, so the enumeration is not continued over the changed
            // Vector.
            final Vector collection = response.cc; collection: { for (Enumeration elems = collection.elements(); elems.hasMoreElements();) {
                final String[] entry = (String[]) elems.nextElement();
                if (entry[0].equals(identity[0])) { collection.removeElement(entry); break collection; } } } }
        // With quoteOnReply off, the body becomes an empty string, so composeBody still appends a
        // body, but one with no quoted text.
        response.subject = new StringBuffer("Re:").append(subject).toString(); response.body = MailClient.quoteOnReply ? quote(body) : "";
        response.composeBody(header, footer); return response; }
    public final Message forward(final String[] identity, final String header,
                                 final String footer) {
        final Message relay = new Message(); relay.from = new Vector(); relay.from.addElement(identity);
        relay.cc = new Vector(); relay.to = new Vector(); relay.subject = new StringBuffer("Fw:").append(subject).toString();
        // The forward keeps the original messageId and refers to the same attachments array, and
        // it sets bit 2.
        relay.body = quote(body); relay.messageId = messageId;
        relay.attachments = attachments; relay.setFlag(2, true);
        relay.composeBody(header, footer); return relay; }
    /**
     * Puts ">" at the start and after every newline: "a\nb" becomes ">a\n>b", and null or empty
     * input becomes ">".
     */
    private static String quote(final String input) { final StringBuffer quoted = new StringBuffer(">");
        for (int pos = 0, len = (input == null ? 0 : input.length()); pos < len; pos += 1) { final char ch;
            if ((ch = input.charAt(pos)) == '\n') { quoted.append("\n>"); continue; } quoted.append(ch); }
        return quoted.toString(); }
    public final String getSubject() {
        if (subject == null || subject.length() == 0) return "(Без темы)";
        return subject; }
    public final void setFlag(final int mask, final boolean on) {
        if (on) flags |= mask;
        else   flags &= ~mask; }
    public final boolean hasFlag(final int mask) {
        if ((flags & mask) != 0) return true;
        return false; }
    /**
     * Builds header, newline, blank line, footer, then the old body. With header "H", footer "F",
     * body ">x" and quoteOnReply on, the result is "H\n\nF\n\n-----Оригинальное
     * сообщение-----\n>x".
     */
    private final void composeBody(final String headerText, final String footerText) {
        final StringBuffer combined = new StringBuffer();
        if (headerText != null) { combined.append(headerText); combined.append('\n'); }
        combined.append('\n');
        if (footerText != null) { combined.append(footerText); combined.append('\n'); }
        if (body != null) { if (MailClient.quoteOnReply) combined.append("\n-----Оригинальное сообщение-----\n");
            combined.append(body); }
        body = combined.toString(); }
    /**
     * On null these getters return a new empty Vector that is not stored, so elements added to it
     * are lost.
     */
    public final Vector getFrom() { if (from == null) return new Vector();
        return from; }
    public final Vector getTo() {
        if (to == null) return new Vector();
        return to; }
    public final Vector getCc() { if (cc == null) return new Vector();
        return cc; }
}
