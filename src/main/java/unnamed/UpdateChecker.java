package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class UpdateChecker {
    public static int resultCode;
    private static String recordName = "update";
    public static boolean needsUpdate;
    public static final void refreshUpdateFlag() {
        final long now = System.currentTimeMillis(); DataInputStream inStream = null;
        needsUpdate = true; {
        try {
            inStream = MailClient.readRecordStore(recordName);
            final long elapsed = now - inStream.readLong();
            // check again only after ten days
            if (elapsed < 0L) { needsUpdate = true; } else { if (elapsed < 864000000L) { needsUpdate = false; } else needsUpdate = true; }
        } catch (final Throwable t) { } finally { try { inStream.close(); } catch (final Throwable thr) {}}}
        if (MailClient.savedAccounts.size() == 0) needsUpdate = false;
        if (!MailClient.savedCheckVer) needsUpdate = false;
        if (needsUpdate)  { MailClient.showWaiting("Авторизация");
                            MailClient.startRequest(MailClient.newRequest("http://update.example/client")); }
        return; } public static final int checkForUpdate() {
        try {
        if (!needsUpdate) return UpdateChecker.resultCode;
        if (MailClient.currentCommand != null) { saveTimestamp(); return UpdateChecker.resultCode; }
        try { System.gc(); Thread.sleep(50L); } catch (final Throwable t) {} if (System.currentTimeMillis() - MailClient.lastRequestTime > 120000L)
                return UpdateChecker.resultCode; final Object[] params = MailClient.response;
        if (params == null) return 0; if (!MailClient.isResponseOk(params)) return UpdateChecker.resultCode;
        saveTimestamp(); final byte[] data = (byte[]) params[3]; int divide = 0; String version = "", info = "", commandId = "", block = null;
        // response is "version info rest", split on the first two spaces
        for (int i = 0; i < data.length; i += 1) { final char ch = MailClient.cp1251ToChar(data[i]);
            if ((ch == ' ') && (divide <= 1)) { divide += 1; } else  {
            if (divide == 0) { version = new StringBuffer(String.valueOf(version)).append(ch).toString(); } else {
            if (divide == 1) { info = new StringBuffer(String.valueOf(info)).append(ch).toString(); } else {
            commandId = new StringBuffer(String.valueOf(commandId)).append(ch).toString(); } } } } if (version == null || info  == null || commandId == null)
                return UpdateChecker.resultCode; final int local = parseVersion(MailClient.midlet.getAppProperty("MIDlet-Version")),
                                                                                                    remote  = parseVersion(version); int updateMode = 0;
        if (remote > local) { block = new StringBuffer().append("Доступна новая версия приложения ")
                                                        .append(version)
                                                       .append("\nВы можете загрузить эту версию, если нажмете софтклавишу \"Да\"")
                                   .append("\nПроизвести попытку загрузки?").toString(); final String ver = block;
                                    MailClient.alertTitle = "Обновление"; MailClient.alertText  = ver;
           MailClient.alertReturnState  = UpdateChecker.resultCode; MailClient.alertUrl = info; return 7; }
        return UpdateChecker.resultCode; } catch (final Throwable t) {} return UpdateChecker.resultCode; } private static int parseVersion(final String verText) {
        // each dotted component takes three decimal places
        int sum = 0, counter = 0;
        for (int pos = 0; pos < verText.length(); pos += 1) { final char c = verText.charAt(pos);
            if (c == '.') { sum = sum * 1000 + counter; counter = 0; } else {
            if (c < '0' || c > '9') continue; counter = counter * 10 + c - 48; } }
        return sum * 1000 + counter; } private static void saveTimestamp() {
       DataOutputStream facade = null; ByteArrayOutputStream buffer = null;
       try { try { facade = new DataOutputStream(buffer = new ByteArrayOutputStream()); facade.writeLong(System.currentTimeMillis());
                              MailClient.writeRecordStore(recordName, buffer.toByteArray()); } catch (final Throwable t) {} } finally {} }
}
