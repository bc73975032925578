/*
 * Decides whether to ask a server for a newer version, and then reads that reply and offers the
 * download. refreshUpdateFlag reads the last-check time from the record named by recordName and
 * sets needsUpdate, starting the request when it is still true. checkForUpdate is polled later; it
 * returns returnState until a usable response arrives, saves the time through saveTimestamp, and
 * returns 7 with the alert fields filled when the remote version is higher.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class UpdateChecker {
    public static int returnState;
    private static String recordName = "update";
    public static boolean needsUpdate;
    public static final void refreshUpdateFlag() {
        final long now = System.currentTimeMillis(); DataInputStream inStream = null;
        // needsUpdate starts true, so a missing or unreadable record leads to a check; a null
        // stream makes close throw, and that is caught.
        needsUpdate = true; {
        try {
            inStream = MailClient.readRecordStore(recordName);
            final long elapsed = now - inStream.readLong();
            // check again only after ten days
            if (elapsed < 0L) { needsUpdate = true; } else { if (elapsed < 864000000L) { needsUpdate = false; } else needsUpdate = true; }
        } catch (final Throwable t) { } finally { try { inStream.close(); } catch (final Throwable thr) {}}}
        // These settings override the record: with no saved accounts or with version checks turned
        // off, no request is made.
        if (MailClient.savedAccounts.size() == 0) needsUpdate = false;
        if (!MailClient.savedCheckVer) needsUpdate = false;
        if (needsUpdate)  { MailClient.showWaiting("Авторизация");
                            MailClient.startRequest(MailClient.newRequest("http://update.example/client")); }
        return; } public static final int checkForUpdate() {
        try {
        if (!needsUpdate) return UpdateChecker.returnState;
        // While another command is pending, the time is saved and this check is dropped.
        if (MailClient.currentCommand != null) { saveTimestamp(); return UpdateChecker.returnState; }
        // Gives up once more than 120000 ms, which is two minutes, have passed since the last
        // request.
        try { System.gc(); Thread.sleep(50L); } catch (final Throwable t) {} if (System.currentTimeMillis() - MailClient.lastRequestTime > 120000L)
                return UpdateChecker.returnState; final Object[] reply = MailClient.response;
        if (reply == null) return 0; if (!MailClient.isResponseOk(reply)) return UpdateChecker.returnState;
        // The time is saved before parsing, so a valid reply defers the next check even if no
        // update is found; reply[3] holds the body bytes.
        saveTimestamp(); final byte[] data = (byte[]) reply[3]; int fieldIndex = 0; String version = "", url = "", rest = "", message = null;
        // response is "version info rest", split on the first two spaces
        for (int i = 0; i < data.length; i += 1) { final char ch = MailClient.cp1251ToChar(data[i]);
            // Only the first two spaces split fields, so "2.1 X more text" gives version "2.1",
            // url "X" and rest "more text".
            if ((ch == ' ') && (fieldIndex <= 1)) { fieldIndex += 1; } else  {
            if (fieldIndex == 0) { version = new StringBuffer(String.valueOf(version)).append(ch).toString(); } else {
            if (fieldIndex == 1) { url = new StringBuffer(String.valueOf(url)).append(ch).toString(); } else {
            rest = new StringBuffer(String.valueOf(rest)).append(ch).toString(); } } } } if (version == null || url  == null || rest == null)
                return UpdateChecker.returnState; final int local = parseVersion(MailClient.midlet.getAppProperty("MIDlet-Version")),
                                                                                                    remote  = parseVersion(version);
        // When the remote version is higher, the alert fields are filled and the current
        // returnState is kept as alertReturnState for after the alert.
        if (remote > local) { message = new StringBuffer().append("Доступна новая версия приложения ")
                                                        .append(version)
                                                       .append("\nВы можете загрузить эту версию, если нажмете софтклавишу \"Да\"")
                                   .append("\nПроизвести попытку загрузки?").toString();
                                    MailClient.alertTitle = "Обновление"; MailClient.alertText  = message;
           MailClient.alertReturnState  = UpdateChecker.returnState; MailClient.alertUrl = url; return 7; }
        return UpdateChecker.returnState; } catch (final Throwable t) {} return UpdateChecker.returnState; } private static int parseVersion(final String verText) {
        // each dotted component takes three decimal places
        int sum = 0, part = 0;
        // Each dot shifts the sum by three decimal places and non-digits are skipped, so "1.2.3"
        // gives (1×1000+2)×1000+3 = 1002003.
        for (int pos = 0; pos < verText.length(); pos += 1) { final char c = verText.charAt(pos);
            if (c == '.') { sum = sum * 1000 + part; part = 0; } else {
            if (c < '0' || c > '9') continue; part = part * 10 + c - 48; } }
        return sum * 1000 + part; } private static void saveTimestamp() {
       DataOutputStream out = null; ByteArrayOutputStream buffer = null;
       // Writes the current time as an eight-byte long, which refreshUpdateFlag reads back with
       // readLong; any failure is ignored.
       try { try { out = new DataOutputStream(buffer = new ByteArrayOutputStream()); out.writeLong(System.currentTimeMillis());
                              MailClient.writeRecordStore(recordName, buffer.toByteArray()); } catch (final Throwable t) {} } finally {} }
}
