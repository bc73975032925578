package unnamed;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class MailClient implements Runnable {
    private String responseText;
    private String errorText;
    private byte[] dataBuffer;
    private static MailClient instance;
    private String authQuery;
    private boolean dirty;
    private static String emptyText = "";
    private static String selectedMessageId;
    private static boolean searchAllRequested;
    private static int searchFolderId;
    private static String[] searchFields;
    private static int searchReturnState;
    private static int searchPhase;
    private static Hashtable loginParams;
    public static Object[] response;
    public static Vector accountList;
    private static String accountLogin;
    private static String accountPassword;
    private static int accountIndex;
    private static String[] userInfo;
    private static Message openedMessage;
    private static Message composeMessage;
    private static MailFolder currentFolder;
    private static String clientParams;
    private static Message sendMessage;
    private static int sendReturnState;
    private static int sendErrorState;
    private static int recipientReturnState;
    private static Vector recipientList;
    private static String recipientField;
    private static Vector deleteList;
    private static int deleteReturnState;
    private static int deleteErrorState;
    public static boolean busy;
    private static boolean softKeysEnabled;
    private static boolean keyBusy;
    public static GameScreen canvas;
    public static TextElement currentCommand;
    private static boolean repaintPending;
    public static int pendingKey;
    private static int accountsReturnState;
    private static Vector accounts;
    private static String accountsKey;
    private static String colorScheme;
    private static boolean flagFullScreen;
    private static boolean flagSKReverse;
    private static boolean flagQuote;
    private static boolean flagUseGreeting;
    private static boolean flagUseCaption;
    private static String greetingText;
    private static String captionText;
    private static boolean flagShadow;
    private static boolean checkVer;
    private static int fontSizeOption;
    private static int colorSchemeIndex;
    private static String replyMessageId;
    private static int replyMode;
    private static int messageReturnState;
    private static Vector markMessageList;
    private static int markMode;
    private static int markReturnState;
    private static int markErrorState;
    private static Vector deleteMessageList;
    private static int deleteMessageReturnState;
    private static int deleteMessageErrorState;
    private static String domainSuffix;
    private static String focusedField;
    private static Vector moveList;
    private static int moveSourceState;
    private static int moveReturnState;
    private static String[] accountEntry;
    private static int accountReturnState;
    private static Vector moveMessages;
    private static int moveDoneState;
    private static int moveCancelState;
    private static int moveFolderId;
    private static String[] selectedRecipient;
    private static String fontSizeName;
    private static String[] addressEntry;
    private static int addressDoneState;
    private static int addressBackState;
    private static int recipientType;
    private static MailFolder folderForAction;
    private static String actionQuery;
    private static int actionReturnState;
    private static int actionStep;
    private static boolean listLoading;
    private static String accountToDelete;
    public static String alertTitle;
    public static String alertText;
    public static int alertReturnState;
    public static String alertAction;
    private static int loginState;
    private static int loginBackState;
    private static Vector checkedMessages;
    private static boolean searchAllFolders;
    private static int searchFolder;
    private static String searchFrom;
    private static String searchTo;
    private static String searchSubject;
    private static String searchText;
    private static String searchFolderName;
    public static Boolean debugFlag;
    private static Object lock;
    private static int state;
    private static int stateTicks;
    public static long lastRequestTime;
    private static Hashtable selectionCache;
    private static boolean fullScreen;
    private static boolean softKeyReverse;
    public static boolean quoteOnReply;
    private static boolean useGreeting;
    private static boolean useCaption;
    private static String greeting;
    private static String caption;
    public static boolean fontShadow;
    public static boolean checkUpdates;
    private static int fontSize;
    private static int colorSchemeSetting;
    public static MIDlet midlet;
    private static String editedLogin;
    private static String[] credentials;
    private static int accountFormMode;
    private static int accountFormReturnState;
    private static String domain;
    private static TextElement domainField;
    private static Vector spamList;
    private static boolean spamDeleteFlag;
    private static int spamReturnState;
    private static int spamErrorState;
    private static int composeReturnState;
    private static Vector spamMessages;
    private static int spamMessagesReturnState;
    private static int spamMessagesBackState;
    private static int spamMenuDepth;
    public static ItemLayout canvas2;
    public static ThemedCanvas iconMain;
    public static ThemedCanvas composeView;
    public static ThemedCanvas accountScreen;
    public static ThemedCanvas attachIconDown;

    private static final Object processState() {
        synchronized (lock) {
            if (stateTicks == 0) {
                repaintPending = true;
                lastRequestTime = System.currentTimeMillis();
                currentCommand = null;
                pendingKey = 0;
                switch (state) {
                    case 1:
                        {
                            InputStream stream = null;
                            String clientId = "";
                            readId: {
                                try {
                                    stream = new Object().getClass().getResourceAsStream("/id.txt");
                                    int read;
                                    while ((read = stream.read()) != -1) {
                                        clientId = new StringBuffer().append(clientId).append(new Character((char) read)).toString();
                                    }
                                } catch (Throwable readError) {
                                    try {
                                        stream.close();
                                        break readId;
                                    } catch (Throwable closeError) {
                                        break readId;
                                    }
                                }
                                try {
                                    stream.close();
                                } catch (Throwable closeError) {}
                            }
                            clientParams = new StringBuffer().append("&id=").append(clientId).append("&ver=")
                                    .append(formatVersion(midlet.getAppProperty("MIDlet-Version"))).toString();
                            break;
                        }
                    case 2:
                        {
                            Form2 form = new Form2(1, 53, "\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435");
                            Form2 aboutForm = form.addElement(TextElement.createPlainText("\u041c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u0439 \u041f\u043e\u0447\u0442\u0430\u043b\u044c\u043e\u043d."))
                                    .addElement(TextElement.createPlainText(new StringBuffer().append("\u0412\u0435\u0440\u0441\u0438\u044f: ")
                                    .append(midlet.getAppProperty("MIDlet-Version")).toString()))
                                    .addElement(TextElement.createPlainText("Copyright \u00a9 Example Media 2007-2008"))
                                    .addElement(TextElement.createPlainText("\u041e\u0444\u0438\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0439 \u0441\u0430\u0439\u0442: http://wap.example/"))
                                    .addElement(TextElement.createBar(4473924, 128, 16, 2))
                                    .addElement(TextElement.createPlainText(new StringBuffer()
                                    .append("\u041f\u043b\u0430\u0442\u0444\u043e\u0440\u043c\u0430: ")
                                    .append(System.getProperty("microedition.platform")).toString()))
                                    .addElement(TextElement.createPlainText(new StringBuffer()
                                    .append("\u041f\u0430\u043c\u044f\u0442\u044c (\u0432\u0441\u0435\u0433\u043e): ")
                                    .append(Runtime.getRuntime().totalMemory()).toString()))
                                    .addElement(TextElement.createPlainText(new StringBuffer()
                                    .append("\u041f\u0430\u043c\u044f\u0442\u044c (\u0441\u0432\u043e\u0431\u043e\u0434\u043d\u043e): ")
                                    .append(Runtime.getRuntime().freeMemory()).toString()));
                            showForm(aboutForm, "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435",
                                    "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 3:
                        {
                            Form2 form = new Form2(0, 53, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
                            Form2 settingsMenu = form.addCommand(67,
                                    "\u0423\u0447\u0435\u0442\u043d\u044b\u0435 \u0437\u0430\u043f\u0438\u0441\u0438")
                                    .addCommand(68, "\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441")
                                    .addCommand(65, "\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435");
                            showForm(settingsMenu, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 4:
                        {
                            String fontName = fontSizeOption == 8 ? "\u041c\u0430\u043b\u0435\u043d\u044c\u043a\u0438\u0439"
                                    : fontSizeOption == 0 ? "\u0421\u0440\u0435\u0434\u043d\u0438\u0439"
                                    : "\u0411\u043e\u043b\u044c\u0448\u043e\u0439";
                            String schemeName = colorSchemeIndex == 0 ? "\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u0430\u044f"
                                    : colorSchemeIndex == 1 ? "\u0424\u0438\u043e\u043b\u0435\u0442\u043e\u0432\u0430\u044f"
                                    : colorSchemeIndex == 2 ? "\u0417\u0435\u043b\u0435\u043d\u0430\u044f"
                                    : colorSchemeIndex == 3 ? "\u0420\u043e\u0437\u043e\u0432\u0430\u044f"
                                    : "\u0413\u043e\u043b\u0443\u0431\u0430\u044f";
                            Form2 form = new Form2(0, 53, "\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441");
                            Form2 settingsForm;
                            (settingsForm = form.addElement(TextElement.createCheckBox(flagUseGreeting,
                                    "\u0412\u0441\u0442\u0430\u0432\u043b\u044f\u0442\u044c \u043f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u0435",
                                    "flagUseGreeting"))
                                    .addElement(TextElement.createPlainText("\u0422\u0435\u043a\u0441\u0442 \u043f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u044f"))
                                    .addElement(TextElement.createTextBox(200, greetingText, "textFieldGreeting"))
                                    .addElement(TextElement.createCheckBox(flagUseCaption,
                                    "\u0412\u0441\u0442\u0430\u0432\u043b\u044f\u0442\u044c \u043f\u043e\u0434\u043f\u0438\u0441\u044c",
                                    "flagUseCaption"))
                                    .addElement(TextElement.createPlainText("\u0422\u0435\u043a\u0441\u0442 \u043f\u043e\u0434\u043f\u0438\u0441\u0438"))
                                    .addElement(TextElement.createTextBox(200, captionText, "textFieldCaption"))
                                    .addElement(TextElement.createCheckBox(flagQuote,
                                    "\u0426\u0438\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u043f\u0440\u0438 \u043e\u0442\u0432\u0435\u0442\u0435",
                                    "flagQuote"))
                                    .addElement(TextElement.createCheckBox(flagShadow, "\u0422\u0435\u043d\u044c \u0443 \u0448\u0440\u0438\u0444\u0442\u0430",
                                    "flagShadow"))
                                    .addElement(TextElement.createCheckBox(checkVer,
                                    "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f",
                                    "checkVer")))
                                    .addElement(TextElement.createCheckBox(flagFullScreen, "\u041f\u043e\u043b\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d",
                                    "flagFullScreen"));
                            settingsForm.addElement(TextElement.createCheckBox(flagSKReverse,
                                    "\u0420\u0435\u0432\u0435\u0440\u0441 \u0441\u043e\u0444\u0442\u043a\u043b\u0430\u0432\u0438\u0448",
                                    "flagSKReverse"))
                                    .addElement(TextElement.createPlainText("\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430"))
                                    .addElement(TextElement.createFramed(-1, fontName, "fSize").setLeftLayout(2).setValue((Object) fontName))
                                    .addElement(TextElement.createPlainText("\u0426\u0432\u0435\u0442\u043e\u0432\u0430\u044f \u0441\u0445\u0435\u043c\u0430"))
                                    .addElement(TextElement.createFramed(-1, schemeName, "cScheme").setLeftLayout(2).setValue((Object) schemeName));
                            showForm(settingsForm, "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
                                    "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 5:
                        showAccountList();
                        break;
                    case 6:
                        showFormLeft("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434",
                                Form2.newQuestion("\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b?")
                                .addOption("\u0414\u0430").addOption("\u041d\u0435\u0442").finish());
                        break;
                    case 7:
                        if (alertAction == null) {
                            showAlertDialog(null, "\u041d\u0430\u0437\u0430\u0434", Form2.newAlert(alertTitle).addElement(TextElement.createPlainText(alertText)));
                            break;
                        }
                        showAlertDialog("\u0414\u0430", "\u041d\u0435\u0442", Form2.newAlert(alertTitle).addElement(TextElement.createPlainText(alertText)));
                        break;
                    case 8:
                        {
                            showWaiting("\u0410\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u044f");
                            String login = accountLogin;
                            int atIndex = login.indexOf(64);
                            String user = login.substring(0, atIndex);
                            String host = login.substring(atIndex + 1);
                            loginParams = new Hashtable<>();
                            String password = accountPassword;
                            new StringBuffer().append("login=").append(user);
                            new StringBuffer().append("domain=").append(host);
                            new StringBuffer().append("password=").append(password);
                            startRequest(new MailClient(0,
                                    new StringBuffer().append("/cgi-bin/auth?Login=").append(user).append('@')
                                    .append(host.startsWith("@") ? host.substring(1) : host).append("&Password=").append(password)
                                    .append("&lite=1").append(clientParams).toString()));
                            break;
                        }
                    case 9:
                        showFolderPicker();
                        break;
                    case 10:
                        {
                            showWaiting("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438 \u043e \u044f\u0449\u0438\u043a\u0435");
                            MailClient request = folderInfoRequest(0);
                            startRequest(request);
                            break;
                        }
                    case 11:
                        showMessageList();
                        break;
                    case 12:
                        {
                            if (listLoading) {
                                showWaiting("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0441\u043f\u0438\u0441\u043a\u0430 \u043f\u0438\u0441\u0435\u043c");
                            } else {
                                showProgress(-1, "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0441\u043f\u0438\u0441\u043a\u0430 \u043f\u0438\u0441\u0435\u043c");
                                setSoftKeys((String) null, (String) null);
                            }
                            MailFolder folder = folderForAction;
                            startRequest(folderInfoRequest(folder.id));
                            break;
                        }
                    case 13:
                        {
                            popForms(1);
                            selectedMessageId = getCurrentForm().getSelectedValue();
                            MailFolder folder = currentFolder;
                            Form2 menu;
                            (menu = Form2.newMenu("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f"))
                                    .addCommand(46, "\u041d\u043e\u0432\u043e\u0435 \u043f\u0438\u0441\u044c\u043c\u043e");
                            if (selectedMessageId != null && folder != findFolderByName("$drafts")) {
                                int command = folder.isChecked(selectedMessageId) ? 6 : 14;
                                menu.addCommand(command, command == 6
                                        ? "\u0421\u043d\u044f\u0442\u044c \u043f\u043e\u043c\u0435\u0442\u043a\u0443"
                                        : "\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c");
                            }
                            int checkedCount;
                            if ((checkedCount = folder.checkedIds.size()) > 0) {
                                menu.addElement(TextElement.createFramed(14,
                                        new StringBuffer()
                                        .append("\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435(")
                                        .append(checkedCount).append(")").toString(),
                                        "\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435").setIcon(getIcon(52)));
                            }
                            if (selectedMessageId != null && folder != findFolderByName("$drafts")) {
                                menu.addElement(TextElement.createSubmenu(38, "\u041f\u0438\u0441\u044c\u043c\u043e").setIcon(getIcon(52)));
                            }
                            if (selectedMessageId != null && folder == findFolderByName("$drafts")) {
                                menu.addCommand(4, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
                            }
                            menu.addElement(TextElement.createSubmenu(20, "\u041f\u0430\u043f\u043a\u0438").setIcon(getIcon(52)));
                            if (folder != findFolderByName("$drafts") && folder != findFolderByName("$found")) {
                                menu.addCommand(16, "\u041f\u043e\u0438\u0441\u043a");
                            }
                            menu.addCommand(64, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
                            menu.addCommand(66, "\u0412\u044b\u0445\u043e\u0434");
                            menu.finish();
                            showFormWithCode(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 14:
                        showForm(new Form2(0, 53, "\u041f\u043e\u0438\u0441\u043a")
                                .addElement(TextElement.createLabel(47, "\u041e\u0442 \u043a\u043e\u0433\u043e:")).addElement(TextElement.createTextBox(100, searchFrom, "fieldFrom"))
                                .addElement(TextElement.createLabel(48, "\u041a\u043e\u043c\u0443:")).addElement(TextElement.createTextBox(100, searchTo, "fieldTo"))
                                .addElement(TextElement.createLabel(50, "\u0422\u0435\u043c\u0430:")).addElement(TextElement.createTextBox(2000, searchSubject, "fieldSubject"))
                                .addElement(TextElement.createLabel(51, "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435:"))
                                .addElement(TextElement.createTextBox(2000, searchText, "fieldMessage"))
                                .addElement(TextElement.createCheckBox(searchAllFolders,
                                "\u0418\u0441\u043a\u0430\u0442\u044c \u0432\u043e \u0432\u0441\u0435\u0445 \u043f\u0430\u043f\u043a\u0430\u0445",
                                "all")).pack(), "\u041f\u043e\u0438\u0441\u043a", "\u041d\u0430\u0437\u0430\u0434");
                        break;
                    case 16:
                        {
                            String account;
                            String login = account = credentials[0];
                            if (account.endsWith("@mail.ru") || account.endsWith("@list.ru") || account.endsWith("@bk.ru")
                                    || account.endsWith("@inbox.ru")) {
                                int atIndex = account.lastIndexOf(64);
                                login = account.substring(0, atIndex);
                                domain = account.substring(atIndex);
                            }
                            Form2 form = new Form2(0, 53,
                                    "\u0423\u0447\u0435\u0442\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c")
                                    .addElement(TextElement.createPlainText("\u041b\u043e\u0433\u0438\u043d")).addElement(TextElement.createTextBox(32, login, "name"))
                                    .addElement(TextElement.createPlainText("\u0414\u043e\u043c\u0435\u043d"))
                                    .addElement(domainField = TextElement.createFramed(-1, domain, "domain").setLeftLayout(2).setValue((Object) domain))
                                    .addElement(TextElement.createPlainText("\u041f\u0430\u0440\u043e\u043b\u044c")).addElement(TextElement.createSelectable(16, credentials[2], "password")).pack();
                            if (accountFormMode == -1) {
                                showForm(form, "\u0412\u043e\u0439\u0442\u0438", "\u0412\u044b\u0445\u043e\u0434");
                                break;
                            }
                            showForm(form, "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
                                    "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 17:
                        showComposeScreen();
                        break;
                    case 18:
                        {
                            popForms(1);
                            focusedField = getCurrentForm().getSelectedValue();
                            Form2 menu;
                            (menu = Form2.newMenu("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f"))
                                    .addOption("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c");
                            if (focusedField.equals("to") || focusedField.equals("cc")) {
                                menu.addOption("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")
                                        .addOption("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043f\u043e\u043b\u0435");
                            }
                            if (focusedField.equals("subjectField")) {
                                menu.addElement(TextElement.createMenuItem("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0442\u0435\u043c\u0443"));
                            }
                            if (focusedField.equals("messageField")) {
                                menu.addOption("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0442\u0435\u043a\u0441\u0442 \u043f\u0438\u0441\u044c\u043c\u0430");
                            }
                            menu.finish();
                            showFormWithCode(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 19:
                        {
                            showProgress(11, "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u043f\u0438\u0441\u044c\u043c\u0430");
                            Message message = sendMessage;
                            Hashtable fields = new Hashtable<>();
                            String[] sender;
                            if ((sender = parseAddress(message.from)) != null) {
                                // The sender's display name goes out as %uXXXX escapes.
                                String senderName = sender[1];
                                StringBuffer escaped = new StringBuffer();
                                int length = senderName.length();
                                for (int index = 0; index < length; index++) {
                                    escaped.append("%u");
                                    char ch = senderName.charAt(index);
                                    String hex;
                                    for (int digits = (hex = Integer.toHexString(ch)).length(); digits < 4; digits++) {
                                        escaped.append('0');
                                    }
                                    escaped.append(hex);
                                }
                                putValue(fields, "From", escaped.toString());
                            }
                            putValue(fields, "To", joinAddresses(message.to, ',', true));
                            if (message.cc != null && message.cc.size() > 0) {
                                putValue(fields, "CC", joinAddresses(message.cc, ',', true));
                                putInt(fields, "copy", 1);
                            }
                            putValue(fields, "Subject", message.subject);
                            putValue(fields, "Body", message.body);
                            putInt(fields, "copy", 1);
                            if (message.hasFlag(2)) {
                                putInt(fields, "formessage", 1);
                                putValue(fields, "fwd_msg", message.id);
                                putInt(fields, "fwd_msg_copyattach", 1);
                            }
                            putInt(fields, "send", 1);
                            putInt(fields, "draft", message.hasFlag(128) ? 1 : 0);
                            putInt(fields, "Receipt", message.hasFlag(2048) ? 1 : 0);
                            putInt(fields, "ReceiptArrived", message.hasFlag(4096) ? 1 : 0);
                            if (!message.hasFlag(2)) {
                                Vector attachments = new Vector<>();
                                for (int index = 0; index < message.attachments.length; index++) {
                                    String[] attachment = (String[]) message.attachments[index];
                                    Hashtable attachmentFields;
                                    putValue(attachmentFields = new Hashtable(), "FileName", attachment[0]);
                                    putValue(attachmentFields, "FileNameShow", attachment[1]);
                                    putValue(attachmentFields, "FileSize", attachment[2]);
                                    putValue(attachmentFields, "PartID", attachment[3]);
                                    putValue(attachmentFields, "URLFileName", attachment[4]);
                                    putValue(attachmentFields, "ContentType", attachment[5]);
                                    addValue(attachments, attachmentFields);
                                }
                                putValue(fields, "Attachments", attachments);
                                if (attachments.size() > 0) {
                                    putInt(fields, "FlagAttach", 1);
                                }
                            }
                            boolean forward = sendMessage.hasFlag(2);
                            Message sent = sendMessage;
                            String messageId = sent.id;
                            Vector data;
                            addValue(data = new Vector(), fields);
                            new StringBuffer().append("-> ").append(toJsonString((Object) data));
                            startRequest(new MailClient(1, "/cgi-bin/ajax_sendmsg")
                                    .setPostBody(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_send_msg")
                                    .append(forward ? "&back=http://aj.example/cgi-bin/ajax_sendmsg?forward&id=" : "")
                                    .append(forward ? messageId : "").append(clientParams).append("&data=")
                                    .append(escapeData((Object) toJsonString((Object) data)))));
                            sendMessage = null;
                            break;
                        }
                    case 20:
                        {
                            Form2 form = new Form2(0, 53,
                                    "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")
                                    .addElement(TextElement.createPlainText("\u0418\u043c\u044f")).addElement(TextElement.createNameField(200, "")).addElement(TextElement.createPlainText("E-mail")).addElement(TextElement.createEmailField(200, ""));
                            Form2 recipientForm = form.pack();
                            showForm(recipientForm, "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 21:
                        showRecipientList();
                        break;
                    case 22:
                        showMessageView();
                        break;
                    case 23:
                        {
                            showWaiting("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043f\u0438\u0441\u044c\u043c\u0430");
                            String messageId = replyMessageId;
                            Vector data;
                            addValue((Object) (data = new Vector()), (Object) messageId);
                            addValue((Object) data, (Object) "");
                            addValue((Object) data, (Object) "tag");
                            new StringBuffer().append("-> ").append(toJsonString((Object) data));
                            startRequest(new MailClient(0, "/cgi-bin/ajax_readmsg")
                                    .setQuery(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_get_msg_data")
                                    .append(clientParams).append("&data=").append(encodeData((Object) toJsonString((Object) data)))));
                            break;
                        }
                    case 24:
                        {
                            popForms(1);
                            Form2 menu = Form2.newMenu("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f")
                                    .addCommand(0, "\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c")
                                    .addCommand(0, "\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c \u0432\u0441\u0435\u043c")
                                    .addCommand(3, "\u041f\u0435\u0440\u0435\u0441\u043b\u0430\u0442\u044c")
                                    .addElement(TextElement.createSubmenu(30, "\u041a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0430").setIcon(getIcon(52)))
                                    .addCommand(15, "\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438")
                                    .addCommand(5,
                                    "\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c")
                                    .addCommand(4,
                                    "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443")
                                    .finish();
                            showFormWithCode(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 25:
                        {
                            popForms(2);
                            currentFolder.getMessage(selectedMessageId);
                            showFormWithCode(Form2.newMenu("\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435")
                                    .addCommand(28,
                                    "\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u044b\u0435")
                                    .addCommand(13,
                                    "\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043d\u0435\u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u044b\u0435")
                                    .addCommand(6, "\u0421\u043d\u044f\u0442\u044c \u043e\u0442\u043c\u0435\u0442\u043a\u0438")
                                    .addCommand(15, "\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438")
                                    .addCommand(5,
                                    "\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c")
                                    .addCommand(4,
                                    "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443")
                                    .finish(), 4, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c",
                                    "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 26:
                        {
                            popForms(2);
                            MailFolder folder = currentFolder;
                            int readCommand = folder.getMessage(selectedMessageId).hasFlag(4) ? 28 : 13;
                            showFormWithCode(Form2.newMenu("\u041f\u0438\u0441\u044c\u043c\u043e")
                                    .addCommand(0, "\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c")
                                    .addCommand(1, "\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c \u0432\u0441\u0435\u043c")
                                    .addCommand(3, "\u041f\u0435\u0440\u0435\u0441\u043b\u0430\u0442\u044c")
                                    .addCommand(readCommand,
                                    readCommand == 28
                                    ? "\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u043e\u0435"
                                    : "\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043d\u0435\u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u043e\u0435")
                                    .addCommand(15, "\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438")
                                    .addCommand(5,
                                    "\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c")
                                    .addCommand(4,
                                    "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443")
                                    .finish(), 4, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c",
                                    "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 27:
                        {
                            showWaiting("\u041f\u043e\u043c\u0435\u0447\u0430\u044e \u043f\u0438\u0441\u044c\u043c\u0430");
                            MailClient request;
                            if (markMode == 1) {
                                request = markRequest(markMessageList, 2);
                            } else {
                                request = markRequest(markMessageList, 1);
                            }
                            startRequest(request);
                            markMessageList = null;
                            break;
                        }
                    case 28:
                        popForms(spamMenuDepth);
                        showFormWithCode(Form2.newDialog(0).setHeader("\u0416\u0430\u043b\u043e\u0431\u0430 \u043d\u0430 \u0441\u043f\u0430\u043c")
                                .addElement(TextElement.createPlainText("\u0415\u0441\u043b\u0438 \u0432\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f, \u043d\u0430\u0436\u043c\u0438\u0442\u0435 '\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c'"))
                                .addElement(TextElement.createToggle("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u0430 \u0441\u043e \u0441\u043f\u0430\u043c\u043e\u043c"))
                                .pack().finish(), 4, "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c",
                                "\u041d\u0430\u0437\u0430\u0434");
                        break;
                    case 29:
                        {
                            showWaiting("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435");
                            Vector messages = deleteList;
                            MailFolder trash = findTrashFolder();
                            startRequest(moveRequest(messages, trash.id));
                            break;
                        }
                    case 30:
                        showFormLeft("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434",
                                Form2.newQuestion("\u0423\u0434\u0430\u043b\u0438\u0442\u044c?").addOption("\u0414\u0430")
                                .addOption("\u041d\u0435\u0442").finish());
                        break;
                    case 31:
                        {
                            showWaiting("\u0416\u0430\u043b\u0443\u044e\u0441\u044c");
                            Vector messages = spamList;
                            int deleteFlag = spamDeleteFlag ? 1 : 0;
                            Vector data;
                            addValue(data = new Vector(), messages);
                            appendInt(data, deleteFlag);
                            new StringBuffer().append("-> ").append(toJsonString((Object) data));
                            startRequest(new MailClient(1, "/cgi-bin/ajax_spamabuse")
                                    .setPostBody(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_spamabuse")
                                    .append(clientParams).append("&data=").append(encodeData((Object) toJsonString((Object) data)))));
                            break;
                        }
                    case 32:
                        {
                            Form2 menu = Form2.newMenu("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f");
                            if (accountEntry != null) {
                                menu.addOption("\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
                            }
                            menu.addOption("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
                            if (accountEntry != null) {
                                menu.addOption("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c")
                                        .addOption("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
                            }
                            menu.finish();
                            popForms(1);
                            showFormWithCode(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 33:
                        {
                            MailFolder found;
                            (found = findFolderByName("$found")).messages.removeAllElements();
                            found.checkedIds.removeAllElements();
                            found.messageMap.clear();
                            found.messageFolders.clear();
                            showWaiting("\u041f\u043e\u0438\u0441\u043a \u043f\u0438\u0441\u0435\u043c");
                            boolean allFolders = searchAllRequested;
                            int folderId = searchFolderId;
                            String from = searchFields[0];
                            String to = searchFields[1];
                            String subject = searchFields[2];
                            String text = searchFields[3];
                            Vector data;
                            addValue((Object) (data = new Vector()), (Object) (allFolders ? "true" : ""));
                            appendInt(data, folderId);
                            addValue((Object) data, from == null ? "" : (Object) from);
                            addValue((Object) data, to == null ? "" : (Object) to);
                            addValue((Object) data, subject == null ? "" : (Object) subject);
                            addValue((Object) data, text == null ? "" : (Object) text);
                            new StringBuffer().append("-> ").append(toJsonString((Object) data));
                            startRequest(new MailClient(1, "/cgi-bin/mailbox")
                                    .setPostBody(new StringBuffer().append("ajax_call=1").append("&func_name=majax_search")
                                    .append(clientParams).append("&data=").append(escapeData((Object) toJsonString((Object) data)))));
                            break;
                        }
                    case 34:
                        {
                            popForms(1);
                            Form2 menu;
                            (menu = Form2.newMenu("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f"))
                                    .addOption("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430");
                            if (selectedRecipient != null) {
                                menu.addOption("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")
                                        .addOption("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430");
                            }
                            menu.finish();
                            showFormWithCode(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 35:
                        showForm(new Form2(0, 53, "\u0410\u0434\u0440\u0435\u0441\u0430\u0442").addElement(TextElement.createPlainText("\u0418\u043c\u044f"))
                                .addElement(TextElement.createTextBox(32, addressEntry[1], "name")).addElement(TextElement.createPlainText("E-Mail")).addElement(TextElement.createTextBox(32, addressEntry[0], "mail")).pack(),
                                "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
                                "\u041d\u0430\u0437\u0430\u0434");
                        break;
                    case 36:
                        {
                            new StringBuffer().append("++").append(findTrashFolder());
                            MailFolder trash = findTrashFolder();
                            int trashId = trash.id;
                            if (moveFolderId == trashId) {
                                showWaiting("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435");
                            } else {
                                showWaiting("\u041f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435");
                            }
                            startRequest(moveRequest(moveMessages, moveFolderId));
                            break;
                        }
                    case 37:
                        showFormLeft("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434",
                                Form2.newQuestion("\u0423\u0434\u0430\u043b\u0438\u0442\u044c?").addOption("\u0414\u0430")
                                .addOption("\u041d\u0435\u0442").finish());
                        break;
                    case 38:
                        showFormLeft("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434",
                                Form2.newList().addOption("@mail.ru").addOption("@inbox.ru").addOption("@list.ru").addOption("@bk.ru").selectValue(domainSuffix).finish());
                        break;
                    case 39:
                        {
                            popForms(2);
                            Form2 menu = Form2.newMenu("\u041a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0430")
                                    .addElement(TextElement.createFramed(-1,
                                    "\u0421\u043c\u0435\u043d\u0438\u0442\u044c \u043a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0443: Koi",
                                    "koiWin").setIcon(getIcon(15)).setSuffix("Win"))
                                    .addElement(TextElement.createFramed(-1,
                                    "\u0421\u043c\u0435\u043d\u0438\u0442\u044c \u043a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0443: Koi",
                                    "winKoi").setIcon(getIcon(7)).setSuffix("Win")).finish();
                            showFormWithCode(menu, 4, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 40:
                        {
                            showWaiting("\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f");
                            MailClient request = updateRequest("http://update.example/postman");
                            startRequest(request);
                            break;
                        }
                    case 42:
                        ExtraScreen.show();
                        break;
                    case 43:
                        showFormLeft("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434",
                                Form2.newList().addOption("\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u0430\u044f")
                                .addOption("\u0424\u0438\u043e\u043b\u0435\u0442\u043e\u0432\u0430\u044f")
                                .addOption("\u0417\u0435\u043b\u0435\u043d\u0430\u044f")
                                .addOption("\u0420\u043e\u0437\u043e\u0432\u0430\u044f")
                                .addOption("\u0413\u043e\u043b\u0443\u0431\u0430\u044f").selectValue(colorScheme).finish());
                        break;
                    case 44:
                        showFormLeft("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434",
                                Form2.newList().addOption("\u041c\u0430\u043b\u0435\u043d\u044c\u043a\u0438\u0439")
                                .addOption("\u0421\u0440\u0435\u0434\u043d\u0438\u0439")
                                .addOption("\u0411\u043e\u043b\u044c\u0448\u043e\u0439").selectValue(fontSizeName).finish());
                        break;
                    default:
                        break;
                }
                // Restore the selection the user had when this screen was last left.
                String savedSelection;
                Form2 form;
                if (state != 38 && state != 44 && state != 43 && (savedSelection = (String) selectionCache.get(stateKey(state))) != null && (form = getCurrentForm()) != null) {
                    form.selectValue(savedSelection);
                }
            }
            int key;
            if ((key = pendingKey) != 0 && stateTicks > 0) {
                if (key == 134152295) {
                    onLeftSoftKey();
                } else if (key == 134152296) {
                    onRightSoftKey();
                } else {
                    if (!keyBusy) {
                        keyBusy = true;
                        if (key != -11 && key != -8) {
                            Canvas screen = canvas;
                            int gameAction = screen.getGameAction(key);
                            Form2 form = getCurrentForm();
                            int handled;
                            if (gameAction == 2) {
                                if (form != null) {
                                    form.moveLeft();
                                }
                                handled = 1;
                            } else if (gameAction == 5) {
                                if (form != null) {
                                    form.moveRight();
                                }
                                handled = 1;
                            } else if (gameAction == 1) {
                                if (form != null) {
                                    form.moveUp();
                                }
                                handled = 1;
                            } else if (gameAction == 6) {
                                if (form != null) {
                                    form.moveDown();
                                }
                                handled = 1;
                            } else if (gameAction == 8) {
                                if (form != null) {
                                    form.pressFire();
                                }
                                handled = 1;
                            } else {
                                handled = 0;
                            }
                            if (handled == 0 && softKeysEnabled) {
                                // Handsets report soft keys with different codes, so key names are checked too.
                                String keyName = canvas.getKeyName(key);
                                if (key == -21) {
                                    onLeftSoftKey();
                                } else if (key == -22) {
                                    onRightSoftKey();
                                }
                                if (key != -6 && !"SEND".equals(keyName) && !"SOFT1".equals(keyName)
                                        && !"SOFTKEY 1".equals(keyName) && !"SOFT 1".equals(keyName)
                                        && !"\u0421\u041e\u0424\u0422 1".equals(keyName)) {
                                    if (key == -7 || "CLEAR".equals(keyName) || "SOFT2".equals(keyName)
                                            || "SOFTKEY 4".equals(keyName) || "SOFT 2".equals(keyName)
                                            || "\u0421\u041e\u0424\u0422 2".equals(keyName)) {
                                        onRightSoftKey();
                                    }
                                } else {
                                    onLeftSoftKey();
                                }
                            }
                        } else {
                            onRightSoftKey();
                        }
                        keyBusy = false;
                    }
                }
                pendingKey = 0;
                repaintPending = true;
            }
            int nextState;
            switch (state) {
                case 1:
                    {
                        int result;
                        if (accountList.size() == 0) {
                            result = openAccountForm(-1, 8, emptyEntry());
                        } else {
                            String[] account;
                            accountLogin = (account = (String[]) accountList.elementAt(accountIndex))[0];
                            accountPassword = account[2];
                            loginState = 0;
                            loginBackState = 5;
                            result = 8;
                        }
                        nextState = result;
                        break;
                    }
                case 2:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 3;
                            } else if (command.equals("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435")) {
                                result = 40;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 3:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 11;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                if (command.equals("\u0423\u0447\u0435\u0442\u043d\u044b\u0435 \u0437\u0430\u043f\u0438\u0441\u0438")) {
                                    Vector list = accountList;
                                    accountsReturnState = 3;
                                    accounts = list;
                                    accountsKey = "accounts";
                                    result = 5;
                                } else if (command.equals("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435")) {
                                    result = 2;
                                } else {
                                    flagFullScreen = fullScreen;
                                    flagSKReverse = softKeyReverse;
                                    flagQuote = quoteOnReply;
                                    flagUseGreeting = useGreeting;
                                    flagUseCaption = useCaption;
                                    greetingText = greeting;
                                    captionText = caption;
                                    flagShadow = fontShadow;
                                    checkVer = checkUpdates;
                                    fontSizeOption = fontSize;
                                    colorSchemeIndex = colorSchemeSetting;
                                    result = 4;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 4:
                    nextState = handleSettingsForm();
                    break;
                case 5:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if (!(command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")
                                    && !command.equals("\u0412\u044b\u0445\u043e\u0434")) {
                                if (command.equals("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f")) {
                                    TextElement item;
                                    String[] entry = (item = getCurrentForm().getSelectedItem()) != null ? (String[]) item.data : null;
                                    accountReturnState = 5;
                                    accountEntry = entry;
                                    result = 32;
                                } else if (command.equals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c")) {
                                    result = openAccountForm(5, 5, emptyEntry());
                                } else {
                                    String[] entry;
                                    accountLogin = (entry = (String[]) currentCommand.data)[0];
                                    accountPassword = entry[2];
                                    accountIndex = accountList.indexOf(entry);
                                    saveRecords(accounts, accountsKey);
                                    loginState = 0;
                                    loginBackState = 5;
                                    result = 8;
                                }
                            } else {
                                result = accountsReturnState;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 6:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                command = getCurrentForm().getSelectedValue();
                            }
                            result = command.equals("\u0414\u0430") ? -1 : 11;
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 7:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u0414\u0430")) {
                                result = 41;
                            } else if (command.equals("\u041d\u0430\u0437\u0430\u0434") || command.equals("\u041d\u0435\u0442")) {
                                result = alertReturnState;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 8:
                    nextState = handleLoginResponse();
                    break;
                case 9:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = moveReturnState;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                if (!command.equals("\u041b\u043e\u043a\u0430\u043b\u044c\u043d\u044b\u0435 \u0447\u0435\u0440\u043d\u043e\u0432\u0438\u043a\u0438")) {
                                    if (moveSourceState == 11) {
                                        MailFolder folder = currentFolder = findFolderByName(command);
                                        folderForAction = folder;
                                        actionQuery = "";
                                        actionReturnState = 11;
                                        actionStep = 0;
                                        listLoading = true;
                                        result = 12;
                                    } else if (moveSourceState == 36) {
                                        Vector messages = moveList;
                                        MailFolder folder = findFolderByName(command);
                                        int folderId = folder.id;
                                        moveMessages = messages;
                                        moveDoneState = 11;
                                        moveCancelState = 11;
                                        moveFolderId = folderId;
                                        result = 36;
                                    } else {
                                        result = 0;
                                    }
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 10:
                    {
                        int result;
                        if (currentCommand != null) {
                            result = 0;
                        } else if (System.currentTimeMillis() - lastRequestTime > 120000L) {
                            result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430 0", 0);
                        } else {
                            Object[] reply;
                            if ((reply = response) == null) {
                                result = 0;
                            } else if (!isResponseComplete(reply)) {
                                result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                        "\u041e\u0448\u0438\u0431\u043a\u0430 1", 0);
                            } else {
                                Object root;
                                if ((root = parseResponse(reply)) == null) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430 2", 0);
                                } else if (!isOkResponse(root)) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430 3", 0);
                                } else {
                                    Object data;
                                    loadFolders(data = getElement(root, 2));
                                    String[] info = userInfo;
                                    String realName = getString(data, "realName");
                                    if (realName != null) {
                                        info[1] = realName;
                                    }
                                    currentFolder = defaultFolder();
                                    result = 0;
                                }
                            }
                        }
                        nextState = result;
                        break;
                    }
                case 11:
                    {
                        refreshView();
                        MailFolder folder = currentFolder;
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c")) {
                                folder.messages.removeAllElements();
                                folder.checkedIds.removeAllElements();
                                folder.messageMap.clear();
                                folder.startIndex = 0;
                                folder.totalCount = 0;
                                folderForAction = folder;
                                actionQuery = "";
                                actionReturnState = 11;
                                actionStep = 0;
                                listLoading = true;
                                result = 12;
                            } else if (command.equals("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f")) {
                                result = 13;
                            } else if (command.equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 14;
                            } else if (folder == findFolderByName("$drafts")) {
                                result = openCompose(11, new Message());
                            } else {
                                MailFolder drafts;
                                if (folder == ((drafts = findFolderByName("\u0427\u0435\u0440\u043d\u043e\u0432\u0438\u043a\u0438")) != null
                                        ? drafts : findFolderByName("Drafts"))) {
                                    replyMessageId = command;
                                    replyMode = 4;
                                    messageReturnState = 11;
                                    result = 23;
                                } else {
                                    replyMessageId = command;
                                    replyMode = 0;
                                    messageReturnState = 11;
                                    result = 23;
                                }
                            }
                        } else {
                            // Reaching the last row of the list loads the next page.
                            Form2 form = getCurrentForm();
                            String selected;
                            if (form.selectedIndex == form.items.size() - 1 && !(selected = form.getSelectedValue()).equals(folder.lastId) && folder != findFolderByName("$found")) {
                                folderForAction = folder;
                                actionQuery = selected;
                                actionReturnState = 11;
                                actionStep = 0;
                                listLoading = false;
                                result = 12;
                            } else {
                                result = 0;
                            }
                        }
                        nextState = result;
                        break;
                    }
                case 12:
                    {
                        int result;
                        if (currentCommand != null) {
                            result = actionReturnState;
                        } else if (System.currentTimeMillis() - lastRequestTime > 120000L) {
                            result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                    "\u041f\u0440\u0435\u0432\u044b\u0448\u0435\u043d\u043e \u0432\u0440\u0435\u043c\u044f \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f \u043e\u0442\u0432\u0435\u0442\u0430",
                                    actionReturnState);
                        } else {
                            Object[] reply;
                            if ((reply = response) != null) {
                                if (!isResponseComplete(reply)) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442 \u0441\u0435\u0440\u0432\u0435\u0440\u0430",
                                            actionReturnState);
                                } else {
                                    Object root;
                                    if ((root = parseResponse(reply)) == null) {
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u0440\u0438\u0435\u043c\u0435 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430",
                                                actionReturnState);
                                    } else if (!isOkResponse(root)) {
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u0432\u044f\u0437\u0438 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c.",
                                                actionReturnState);
                                    } else {
                                        switch (actionStep) {
                                            case 0:
                                                {
                                                    Object data;
                                                    loadFolders(data = getElement(root, 2));
                                                    String[] info = userInfo;
                                                    String realName = getString(data, "realName");
                                                    if (realName != null) {
                                                        info[1] = realName;
                                                    }
                                                    actionStep = 1;
                                                    MailFolder folder = folderForAction;
                                                    startRequest(messageListRequest(folder.id, 10, actionQuery));
                                                    result = 0;
                                                    break;
                                                }
                                            case 1:
                                                folderForAction.loadMessages(getElement(root, 2));
                                                result = 11;
                                                break;
                                            default:
                                                result = 0;
                                                break;
                                        }
                                    }
                                }
                            } else {
                                result = 0;
                            }
                        }
                        nextState = result;
                        break;
                    }
                case 13:
                    {
                        refreshView();
                        int result;
                        if (currentCommand != null) {
                            MailFolder folder = currentFolder;
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 11;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                if (command.equals("\u041d\u043e\u0432\u043e\u0435 \u043f\u0438\u0441\u044c\u043c\u043e")) {
                                    result = openCompose(11, new Message());
                                } else if (command.equals("\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c")) {
                                    String messageId = selectedMessageId;
                                    if (!folder.checkedIds.contains(messageId)) {
                                        folder.checkedIds.addElement(messageId);
                                    }
                                    result = 11;
                                } else if (command.equals("\u0421\u043d\u044f\u0442\u044c \u043f\u043e\u043c\u0435\u0442\u043a\u0443")) {
                                    folder.uncheck(selectedMessageId);
                                    result = 11;
                                } else if (command.equals("\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435")) {
                                    checkedMessages = folder.checkedIds;
                                    result = 25;
                                } else if (command.equals("\u041f\u0438\u0441\u044c\u043c\u043e")) {
                                    result = 26;
                                } else if (command.equals("\u041f\u043e\u0438\u0441\u043a")) {
                                    int folderId = folder.id;
                                    String folderName = folder.name;
                                    searchAllFolders = false;
                                    searchFolder = folderId;
                                    searchFolderName = folderName;
                                    result = 14;
                                } else if (command.equals("\u041f\u0430\u043f\u043a\u0438")) {
                                    moveList = null;
                                    moveSourceState = 11;
                                    moveReturnState = 13;
                                    result = 9;
                                } else if (command.equals("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438")) {
                                    result = 3;
                                } else if (command.equals("\u0412\u044b\u0445\u043e\u0434")) {
                                    result = 6;
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 14:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                MailFolder folder = currentFolder = findFolderByName(searchFolderName);
                                folderForAction = folder;
                                actionQuery = "";
                                actionReturnState = 14;
                                actionStep = 0;
                                listLoading = true;
                                result = 12;
                            } else if (command.equals("\u041f\u043e\u0438\u0441\u043a")) {
                                Form2 form;
                                if ((searchFrom = (String) (form = getCurrentForm()).getValue("fieldFrom")).length() == 0) {
                                    searchFrom = null;
                                }
                                if ((searchTo = (String) form.getValue("fieldTo")).length() == 0) {
                                    searchTo = null;
                                }
                                if ((searchSubject = (String) form.getValue("fieldSubject")).length() == 0) {
                                    searchSubject = null;
                                }
                                if ((searchText = (String) form.getValue("fieldMessage")).length() == 0) {
                                    searchText = null;
                                }
                                boolean allFolders = searchAllFolders = (Boolean) form.getValue("all");
                                int folderId = searchFolder;
                                String[] fields = {searchFrom, searchTo, searchSubject, searchText};
                                searchAllRequested = allFolders;
                                searchFolderId = folderId;
                                searchFields = fields;
                                searchReturnState = 14;
                                searchPhase = 0;
                                result = 33;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 16:
                    {
                        int result;
                        if (currentCommand != null) {
                            Form2 form = getCurrentForm();
                            String command;
                            if (!(command = currentCommand.getText()).equals("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c")
                                    && !command.equals("\u0412\u043e\u0439\u0442\u0438")) {
                                if (command.equals("\u041d\u0430\u0437\u0430\u0434")) {
                                    result = accountFormReturnState;
                                } else if (command.equals("\u0412\u044b\u0445\u043e\u0434")) {
                                    result = -1;
                                } else {
                                    String name = (String) form.getValue("name");
                                    String password = (String) form.getValue("password");
                                    String suffix = (String) domainField.getValue();
                                    new StringBuffer().append("m3=").append(suffix);
                                    if (name.indexOf(64) < 0) {
                                        name = new StringBuffer().append(name).append(suffix).toString();
                                    }
                                    credentials[0] = name;
                                    credentials[2] = password;
                                    domainSuffix = suffix;
                                    result = 38;
                                }
                            } else {
                                String name = (String) form.getValue("name");
                                String password = (String) form.getValue("password");
                                String suffix = (String) form.getValue("domain");
                                if (name.indexOf(64) < 0) {
                                    name = new StringBuffer().append(name).append(suffix).toString();
                                }
                                new StringBuffer().append("m1=").append(name);
                                String previousLogin = editedLogin;
                                String[] entry;
                                int saved;
                                if ((entry = name != null && name.indexOf(64) >= 0
                                        ? password != null && password.length() != 0 ? new String[]{name, "", password} : null : null)
                                        == null) {
                                    saved = 0;
                                } else {
                                    removeEntry(accounts, previousLogin);
                                    addEntry(accounts, entry);
                                    saveRecords(accounts, accountsKey);
                                    saved = 1;
                                }
                                if (saved != 0) {
                                    if (accountFormReturnState == 5) {
                                        result = accountFormReturnState;
                                    } else {
                                        accountLogin = name;
                                        accountPassword = password;
                                        accountIndex = 0;
                                        loginState = 0;
                                        loginBackState = 5;
                                        result = 8;
                                    }
                                } else {
                                    credentials = new String[]{name, "", password};
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u044f\u0449\u0438\u043a\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c",
                                            16);
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 17:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = composeReturnState;
                            } else {
                                Message message = composeMessage;
                                Form2 form = getCurrentForm();
                                if (command.equals("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c")) {
                                    message.subject = (String) form.getValue("subjectField");
                                    message.body = (String) form.getValue("messageField");
                                    if (message.getSenders().size() > 0 && message.getTo().size() > 0) {
                                        sendMessage = message;
                                        sendReturnState = 11;
                                        sendErrorState = 17;
                                        result = 19;
                                    } else {
                                        result = showAlert("\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435",
                                                "\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u043f\u043e\u043b\u0435 \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430.",
                                                17);
                                    }
                                } else if (command.equals("to")) {
                                    message.subject = (String) form.getValue("subjectField");
                                    message.body = (String) form.getValue("messageField");
                                    Vector list;
                                    if ((list = message.getTo()) != null && !list.isEmpty()) {
                                        recipientReturnState = 17;
                                        recipientList = list;
                                        recipientField = "to";
                                        result = 21;
                                    } else {
                                        String[] entry = emptyEntry();
                                        recipientType = 0;
                                        addressEntry = entry;
                                        addressDoneState = 17;
                                        addressBackState = 17;
                                        result = 35;
                                    }
                                } else if (command.equals("cc")) {
                                    message.subject = (String) form.getValue("subjectField");
                                    message.body = (String) form.getValue("messageField");
                                    Vector list;
                                    if ((list = message.getCc()) != null && !list.isEmpty()) {
                                        Vector ccList = message.getCc();
                                        recipientReturnState = 17;
                                        recipientList = ccList;
                                        recipientField = "cc";
                                        result = 21;
                                    } else {
                                        String[] entry = emptyEntry();
                                        recipientType = 1;
                                        addressEntry = entry;
                                        addressDoneState = 17;
                                        addressBackState = 17;
                                        result = 35;
                                    }
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 18:
                    {
                        int result;
                        if (currentCommand != null) {
                            Message message = composeMessage;
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 17;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                if (command.equals("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c")) {
                                    if (message.getSenders().size() > 0 && message.getTo().size() > 0) {
                                        sendMessage = message;
                                        sendReturnState = 11;
                                        sendErrorState = 17;
                                        result = 19;
                                    } else {
                                        result = showAlert("\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435",
                                                "\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u043f\u043e\u043b\u0435 \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430.",
                                                17);
                                    }
                                } else if (command.equals("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043f\u043e\u043b\u0435")) {
                                    if (focusedField.equals("to")) {
                                        message.getTo().removeAllElements();
                                    } else {
                                        message.getCc().removeAllElements();
                                    }
                                    result = 17;
                                } else if (command.equals("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0442\u0435\u043c\u0443")) {
                                    message.subject = "";
                                    result = 17;
                                } else if (command.equals("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0442\u0435\u043a\u0441\u0442 \u043f\u0438\u0441\u044c\u043c\u0430")) {
                                    message.body = " ";
                                    result = 17;
                                } else if (command.equals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")) {
                                    if (focusedField.equals("to")) {
                                        Vector list;
                                        if ((list = message.getTo()) != null && !list.isEmpty()) {
                                            recipientReturnState = 17;
                                            recipientList = list;
                                            recipientField = "to";
                                            result = 21;
                                        } else {
                                            String[] entry = emptyEntry();
                                            recipientType = 0;
                                            addressEntry = entry;
                                            addressDoneState = 17;
                                            addressBackState = 17;
                                            result = 35;
                                        }
                                    } else {
                                        Vector list;
                                        if ((list = message.getCc()) != null && !list.isEmpty()) {
                                            Vector ccList = message.getCc();
                                            recipientReturnState = 17;
                                            recipientList = ccList;
                                            recipientField = "cc";
                                            result = 21;
                                        } else {
                                            String[] entry = emptyEntry();
                                            recipientType = 1;
                                            addressEntry = entry;
                                            addressDoneState = 17;
                                            addressBackState = 17;
                                            result = 35;
                                        }
                                    }
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 19:
                    {
                        Object[] reply;
                        Object root;
                        nextState = currentCommand != null ? sendErrorState
                                : System.currentTimeMillis() - lastRequestTime > 120000L
                                ? showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", sendErrorState)
                                : (reply = response) == null ? 0
                                : !isResponseComplete(reply)
                                ? showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", sendErrorState)
                                : (root = parseResponse(reply)) == null
                                ? showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", sendErrorState)
                                : !isOkResponse(root)
                                ? showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", sendErrorState)
                                : sendReturnState;
                        break;
                    }
                case 20:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 17;
                            } else if (command.equals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c")) {
                                result = 17;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 21:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = recipientReturnState;
                            } else if (command.equals("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f")) {
                                TextElement item;
                                selectedRecipient = (item = getCurrentForm().getSelectedItem()) != null ? (String[]) item.data : null;
                                result = 34;
                            } else if (command.equals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")) {
                                String[] entry = emptyEntry();
                                addressEntry = entry;
                                addressDoneState = 21;
                                addressBackState = 21;
                                result = 35;
                            } else {
                                String[] entry = (String[]) currentCommand.data;
                                addressEntry = entry;
                                addressDoneState = 21;
                                addressBackState = 21;
                                result = 35;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 22:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f")) {
                                result = 24;
                            } else if (command.equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 11;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 23:
                    {
                        int result;
                        if (currentCommand != null) {
                            result = messageReturnState;
                        } else if (System.currentTimeMillis() - lastRequestTime > 120000L) {
                            result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.",
                                    messageReturnState);
                        } else {
                            Object[] reply;
                            if ((reply = response) != null) {
                                if (!isResponseComplete(reply)) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430.", messageReturnState);
                                } else {
                                    Object root;
                                    if ((root = parseResponse(reply)) == null) {
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u041e\u0448\u0438\u0431\u043a\u0430.", messageReturnState);
                                    } else if (!isOkResponse(root)) {
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u041e\u0448\u0438\u0431\u043a\u0430.", messageReturnState);
                                    } else {
                                        Message message;
                                        boolean wasUnread = (message = currentFolder.getMessage(replyMessageId)).hasFlag(4);
                                        Object data = getElement(root, 2);
                                        String cc;
                                        if ((cc = getString(data, "Cc")) != null) {
                                            message.cc = parseAddressList(cc, cc);
                                        }
                                        Object attachmentList = getField(data, "Attachments");
                                        int count;
                                        Object[] attachments = new Object[count = ((Vector) attachmentList).size()];
                                        for (int index = 0; index < count; index++) {
                                            Object attachment = getElement(attachmentList, index);
                                            attachments[index] = new String[]{getString(attachment, "FileName"), getString(attachment, "FileNameShow"),
                                                    getString(attachment, "FileSize"), getString(attachment, "PartID"), getString(attachment, "URLFileName"),
                                                    getString(attachment, "ContentType")};
                                        }
                                        message.attachments = attachments;
                                        message.body = getString(data, "Body_Text_HTML");
                                        if (wasUnread) {
                                            message.setFlag(4, false);
                                            currentFolder.updateUnread();
                                        }
                                        String greetingLine = useGreeting ? greeting : null;
                                        String captionLine = useCaption ? caption : null;
                                        String[] user = userInfo;
                                        switch (replyMode) {
                                            case 0:
                                                openedMessage = message;
                                                result = 22;
                                                break;
                                            case 1:
                                                result = openCompose(11, message.reply(user, greetingLine, captionLine, false));
                                                break;
                                            case 2:
                                                result = openCompose(11, message.reply(user, greetingLine, captionLine, true));
                                                break;
                                            case 3:
                                                result = openCompose(11, message.forward(user, greetingLine, captionLine));
                                                break;
                                            case 4:
                                                result = openCompose(11, message);
                                                break;
                                            default:
                                                result = 0;
                                                break;
                                        }
                                    }
                                }
                            } else {
                                result = 0;
                            }
                        }
                        nextState = result;
                        break;
                    }
                case 24:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 22;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                Message message = openedMessage;
                                String greetingLine = useGreeting ? greeting : null;
                                String captionLine = useCaption ? caption : null;
                                String[] user = userInfo;
                                if (command.equals("\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c")) {
                                    result = openCompose(22, message.reply(user, greetingLine, captionLine, false));
                                } else if (command.equals("\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c \u0432\u0441\u0435\u043c")) {
                                    result = openCompose(22, message.reply(user, greetingLine, captionLine, true));
                                } else if (command.equals("\u041f\u0435\u0440\u0435\u0441\u043b\u0430\u0442\u044c")) {
                                    result = openCompose(22, message.forward(user, greetingLine, captionLine));
                                } else if (command.equals("\u041a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0430")) {
                                    result = 39;
                                } else {
                                    Vector ids;
                                    (ids = new Vector<>()).addElement(message.id);
                                    if (command.equals("\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c")) {
                                        spamMessages = ids;
                                        spamMessagesReturnState = 11;
                                        spamMessagesBackState = 24;
                                        spamMenuDepth = 2;
                                        result = 28;
                                    } else if (command.equals("\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438")) {
                                        moveList = ids;
                                        moveSourceState = 36;
                                        moveReturnState = 24;
                                        result = 9;
                                    } else if (command.equals("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443")) {
                                        deleteMessageList = ids;
                                        deleteMessageReturnState = 11;
                                        deleteMessageErrorState = 24;
                                        result = 30;
                                    } else {
                                        result = 0;
                                    }
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 25:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 13;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                if (command.equals("\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u044b\u0435")) {
                                    markMessageList = checkedMessages;
                                    markMode = 1;
                                    markReturnState = 11;
                                    markErrorState = 25;
                                    result = 27;
                                } else if (command.equals("\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043d\u0435\u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u044b\u0435")) {
                                    Vector checked = checkedMessages;
                                    markMessageList = checked;
                                    markMode = 2;
                                    markReturnState = 11;
                                    markErrorState = 25;
                                    result = 27;
                                } else if (command.equals("\u0421\u043d\u044f\u0442\u044c \u043e\u0442\u043c\u0435\u0442\u043a\u0438")) {
                                    currentFolder.checkedIds.removeAllElements();
                                    result = 11;
                                } else if (command.equals("\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c")) {
                                    Vector checked = checkedMessages;
                                    spamMessages = checked;
                                    spamMessagesReturnState = 11;
                                    spamMessagesBackState = 25;
                                    spamMenuDepth = 3;
                                    result = 28;
                                } else if (command.equals("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443")) {
                                    deleteList = checkedMessages;
                                    deleteReturnState = 11;
                                    deleteErrorState = 25;
                                    result = 29;
                                } else if (command.equals("\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438")) {
                                    Vector checked = checkedMessages;
                                    moveList = checked;
                                    moveSourceState = 36;
                                    moveReturnState = 25;
                                    result = 9;
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 26:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 13;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                String messageId = selectedMessageId;
                                if (command.equals("\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c")) {
                                    replyMessageId = messageId;
                                    replyMode = 1;
                                    messageReturnState = 26;
                                    result = 23;
                                } else if (command.equals("\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c \u0432\u0441\u0435\u043c")) {
                                    replyMessageId = messageId;
                                    replyMode = 2;
                                    messageReturnState = 26;
                                    result = 23;
                                } else if (command.equals("\u041f\u0435\u0440\u0435\u0441\u043b\u0430\u0442\u044c")) {
                                    replyMessageId = messageId;
                                    replyMode = 3;
                                    messageReturnState = 26;
                                    result = 23;
                                } else {
                                    Vector ids;
                                    (ids = new Vector<>()).addElement(messageId);
                                    if (command.equals("\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u043e\u0435")) {
                                        markMessageList = ids;
                                        markMode = 1;
                                        markReturnState = 11;
                                        markErrorState = 26;
                                        result = 27;
                                    } else if (command.equals("\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043d\u0435\u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u043e\u0435")) {
                                        markMessageList = ids;
                                        markMode = 2;
                                        markReturnState = 11;
                                        markErrorState = 26;
                                        result = 27;
                                    } else if (command.equals("\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c")) {
                                        spamMessages = ids;
                                        spamMessagesReturnState = 11;
                                        spamMessagesBackState = 26;
                                        spamMenuDepth = 3;
                                        result = 28;
                                    } else if (command.equals("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443")) {
                                        deleteMessageList = ids;
                                        deleteMessageReturnState = 11;
                                        deleteMessageErrorState = 26;
                                        result = 30;
                                    } else if (command.equals("\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438")) {
                                        moveList = ids;
                                        moveSourceState = 36;
                                        moveReturnState = 26;
                                        result = 9;
                                    } else {
                                        result = 0;
                                    }
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 27:
                    nextState = handleMarkResponse();
                    break;
                case 28:
                    {
                        int result;
                        if (currentCommand != null) {
                            if (currentCommand.getText().equals("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c")) {
                                Vector messages = spamMessages;
                                boolean deleteSpam = (Boolean) getCurrentForm()
                                        .getValue("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u0430 \u0441\u043e \u0441\u043f\u0430\u043c\u043e\u043c");
                                int doneState = spamMessagesReturnState;
                                spamList = messages;
                                spamDeleteFlag = deleteSpam;
                                spamReturnState = doneState;
                                spamErrorState = 28;
                                result = 31;
                            } else {
                                result = spamMessagesBackState;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 29:
                    nextState = handleDeleteResponse();
                    break;
                case 30:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                command = getCurrentForm().getSelectedValue();
                            }
                            if (command.equals("\u0414\u0430")) {
                                Vector messages = deleteMessageList;
                                int doneState = deleteMessageReturnState;
                                int backState = deleteMessageErrorState;
                                deleteList = messages;
                                deleteReturnState = doneState;
                                deleteErrorState = backState;
                                result = 29;
                            } else {
                                result = deleteMessageErrorState;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 31:
                    nextState = handleSpamResponse();
                    break;
                case 32:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = accountReturnState;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                if (command.equals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c")) {
                                    result = openAccountForm(5, 5, emptyEntry());
                                } else if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c")) {
                                    accountLogin = accountEntry[0];
                                    accountPassword = accountEntry[2];
                                    accountIndex = accountList.indexOf(accountEntry);
                                    saveRecords(accounts, "accounts");
                                    loginState = 0;
                                    loginBackState = 5;
                                    result = 8;
                                } else if (command.equals("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c")) {
                                    result = openAccountForm(5, 5, accountEntry);
                                } else if (command.equals("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c")) {
                                    accountToDelete = accountEntry[0];
                                    result = 37;
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 33:
                    {
                        int result;
                        if (currentCommand != null) {
                            result = searchReturnState;
                        } else if (System.currentTimeMillis() - lastRequestTime > 120000L) {
                            result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", searchReturnState);
                        } else {
                            Object[] reply;
                            if ((reply = response) == null) {
                                result = 0;
                            } else if (!isResponseComplete(reply)) {
                                result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.",
                                        searchReturnState);
                            } else {
                                Object root;
                                if ((root = parseResponse(reply)) == null) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430.", searchReturnState);
                                } else if (!isOkResponse(root)) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430.", searchReturnState);
                                } else if (searchPhase == 0) {
                                    // First reply lists the found ids per folder; the second fetches their headers.
                                    searchPhase = 1;
                                    currentFolder = findFolderByName("$found");
                                    Object data = getElement(root, 2);
                                    MailFolder found = findFolderByName("$found");
                                    Vector groups = (Vector) data;
                                    found.firstId = "";
                                    found.lastId = "";
                                    Enumeration groupIter = groups.elements();
                                    while (groupIter.hasMoreElements()) {
                                        Hashtable group;
                                        Vector ids = (Vector) getField(group = (Hashtable) groupIter.nextElement(),
                                                "mList");
                                        String folderId = getString(group, "fId");
                                        Enumeration idIter = ids.elements();
                                        while (idIter.hasMoreElements()) {
                                            Object id = idIter.nextElement();
                                            found.messages.addElement(id);
                                            found.messageFolders.put(id, folderId);
                                        }
                                    }
                                    Vector messages = currentFolder.messages;
                                    Vector request;
                                    addValue((Object) (request = new Vector()), (Object) Integer.toString(0));
                                    addValue(request, messages);
                                    new StringBuffer().append("2-> ").append(toJsonString((Object) request));
                                    new StringBuffer().append("2=> ").append(encodeData((Object) toJsonString((Object) request)));
                                    startRequest(new MailClient(1, "/cgi-bin/mailbox")
                                            .setPostBody(new StringBuffer().append("ajax_call=1")
                                            .append("&func_name=ajax_get_folder_msg_list_info_part").append(clientParams)
                                            .append("&data=").append(encodeData((Object) toJsonString((Object) request)))));
                                    result = 0;
                                } else {
                                    findFolderByName("$found").loadInfo(getElement(root, 2));
                                    result = 11;
                                }
                            }
                        }
                        nextState = result;
                        break;
                    }
                case 34:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 21;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                if (command.equals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")) {
                                    String[] entry = emptyEntry();
                                    addressEntry = entry;
                                    addressDoneState = 21;
                                    addressBackState = 21;
                                    result = 35;
                                } else if (command.equals("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")) {
                                    String[] entry = selectedRecipient;
                                    addressEntry = entry;
                                    addressDoneState = 21;
                                    addressBackState = 21;
                                    result = 35;
                                } else if (command.equals("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")) {
                                    String mail = selectedRecipient[0];
                                    removeEntry(recipientList, mail);
                                    result = 21;
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 35:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command = currentCommand.getText();
                            if (command.equals("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c")) {
                                Form2 form;
                                String mail = (String) (form = getCurrentForm()).getValue("mail");
                                String name = (String) form.getValue("name");
                                String[] recipient = parseRecipient(mail, name);
                                if (addressBackState == 17 && addressDoneState == 17) {
                                    if (recipient == null) {
                                        addressEntry = makeRecipient(mail, name);
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b",
                                                35);
                                    } else {
                                        Vector list;
                                        (list = new Vector<>()).addElement(recipient);
                                        if (recipientType == 0) {
                                            composeMessage.to = list;
                                        } else {
                                            composeMessage.cc = list;
                                        }
                                        result = addressDoneState;
                                    }
                                } else {
                                    String oldMail = addressEntry[0];
                                    String newMail = (String) form.getValue("mail");
                                    String newName = (String) form.getValue("name");
                                    int saved;
                                    if (parseRecipient(newMail, newName) != null) {
                                        removeEntry(recipientList, oldMail);
                                        addEntry(recipientList, makeRecipient(newMail, newName));
                                        if (recipientField.equals("to")) {
                                            composeMessage.to = recipientList;
                                        } else if (recipientField.equals("cc")) {
                                            composeMessage.cc = recipientList;
                                        } else {
                                            saveRecords(recipientList, recipientField);
                                        }
                                        saved = 1;
                                    } else {
                                        saved = 0;
                                    }
                                    if (saved != 0) {
                                        result = addressDoneState;
                                    } else {
                                        addressEntry = makeRecipient(mail, name);
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b",
                                                35);
                                    }
                                }
                            } else {
                                result = addressBackState;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 36:
                    nextState = handleMoveResponse();
                    break;
                case 37:
                    nextState = handleAccountDelete();
                    break;
                case 38:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 16;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                new StringBuffer().append("alias=").append(command);
                                domain = command;
                                if (credentials[0].endsWith("@mail.ru") || credentials[0].endsWith("@list.ru") || credentials[0].endsWith("@bk.ru")
                                        || credentials[0].endsWith("@inbox.ru")) {
                                    int atIndex = credentials[0].lastIndexOf(64);
                                    String login = credentials[0].substring(0, atIndex);
                                    credentials[0] = new StringBuffer().append(login).append(command).toString();
                                }
                                result = 16;
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 39:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = 24;
                            } else {
                                if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                    command = getCurrentForm().getSelectedValue();
                                }
                                Message message = openedMessage;
                                if (command.equals("koiWin")) {
                                    message.body = convertKoiToWin(message.body);
                                    result = 22;
                                } else if (command.equals("winKoi")) {
                                    message.body = convertWinToKoi(message.body);
                                    result = 22;
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 40:
                    nextState = handleUpdateResponse();
                    break;
                case 42:
                    nextState = ExtraScreen.handle();
                    break;
                case 43:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                command = getCurrentForm().getSelectedValue();
                            }
                            if (command.equals("\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u0430\u044f")) {
                                colorSchemeIndex = 0;
                            }
                            if (command.equals("\u0424\u0438\u043e\u043b\u0435\u0442\u043e\u0432\u0430\u044f")) {
                                colorSchemeIndex = 1;
                            }
                            if (command.equals("\u0417\u0435\u043b\u0435\u043d\u0430\u044f")) {
                                colorSchemeIndex = 2;
                            }
                            if (command.equals("\u0420\u043e\u0437\u043e\u0432\u0430\u044f")) {
                                colorSchemeIndex = 3;
                            }
                            if (command.equals("\u0413\u043e\u043b\u0443\u0431\u0430\u044f")) {
                                colorSchemeIndex = 4;
                            }
                            result = 4;
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                case 44:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                command = getCurrentForm().getSelectedValue();
                            }
                            if (command.equals("\u041c\u0430\u043b\u0435\u043d\u044c\u043a\u0438\u0439")) {
                                fontSizeOption = 8;
                            }
                            if (command.equals("\u0421\u0440\u0435\u0434\u043d\u0438\u0439")) {
                                fontSizeOption = 0;
                            }
                            if (command.equals("\u0411\u043e\u043b\u044c\u0448\u043e\u0439")) {
                                fontSizeOption = 16;
                            }
                            result = 4;
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                default:
                    nextState = -1;
                    break;
            }
            stateTicks++;
            if (nextState == 0) {
                return null;
            }
            if (nextState == -1) {
                return lock;
            }
            if (nextState == 41) {
                return alertAction;
            }
            // Remember the selection of the screen being left, then enter the next one.
            Form2 form;
            String selected;
            if ((form = getCurrentForm()) != null && (selected = form.getSelectedValue()) != null) {
                selectionCache.put(stateKey(state), selected);
            }
            currentCommand = null;
            state = nextState;
            stateTicks = 0;
            repaintPending = true;
            return processState();
        }
    }
}
