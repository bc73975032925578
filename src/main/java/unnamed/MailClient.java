/*
 * Runs a mobile mail client as a polled state machine and performs its HTTP calls on short-lived
 * background threads. runLoop calls processState again and again. On a state's first tick
 * processState builds that state's screen, often starting a request. It then feeds pending keys to
 * the top form and runs the state's handler, which returns 0 to stay, another state number to
 * switch, -1 to quit or 41 to open alertUrl. A finished MailClient request publishes its result
 * into the static response field, which handlers poll, validate and give up on after a timeout
 * counted from lastRequestTime. Screens are Form2 objects on a stack drawn by paintScreen under
 * the lock processState holds, and settings and address lists are kept in record stores written
 * whole as one record.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * One instance describes one HTTP exchange: either a path under the fixed server prefix, with a
 * requestType and an optional query or POST body, or a full url from newRequest. startRequest runs
 * it on a new thread. Apart from the six per-request fields, every field of the class is static
 * client state.
 */
public final class MailClient implements Runnable {
   /**
    * Request body bytes, set only by setPostData. When it is non-null, sendRequest writes it after
    * the Content-Type and Content-Length headers; when null, no body stream is opened.
    */
   private byte[] postData;
   /**
    * The most recently started request. startRequest marks the one it replaces as dirty under the
    * class lock, which keeps stale replies out of response.
    */
   private static MailClient currentRequest;
   private String url;
   /**
    * Set when a newer request replaces this one. run then discards the fetched result instead of
    * storing it, so the next state cannot read a late reply meant for an earlier screen.
    */
   private boolean dirty;
   /**
    * Chooses the method in sendRequest: 1 means POST, and any other value, including the 0 passed
    * by the GET builders, means GET.
    */
   private int requestType;
   /**
    * Path appended to the fixed server prefix when url is null; appendQuery can extend it with a
    * query string.
    */
   private String path;
   /**
    * Content-Type sent together with postData; setPostData always sets it to the form-urlencoded
    * type.
    */
   private String contentType;
   /**
    * Log of every response header seen, as '*header* key=value' lines. readResponse appends to it
    * across all requests and this class never resets it; the wrong-credentials alert in
    * handleLoginResponse shows it.
    */
   private static String headerLog = "";
   /**
    * Value of the list row that was selected when the actions menu of state 13 was built. The mark
    * commands of state 13 and the menus of states 25 and 26 act on it.
    */
   private static String selectedMessageId;
   /**
    * Palette rows indexed by role number; each row holds one color or the eight-int gradient form
    * made by makeColorRange. initialize creates 15 rows and initPalette replaces rows 4, 5, 8, 9
    * and 10 for the chosen scheme. Other rows stay fixed, such as row 11, which paintScreen uses
    * for the background, and rows 12 to 14, which buildMessageItem uses for list rows.
    */
   private static int[][] colorTable;
   /**
    * Search request inputs, copied from the search form by state 14 and consumed by state 33. They
    * are the all-folders flag, the folder id, the four text fields (null when left empty) and the
    * state to return to on cancel or error. searchPhase is 0 until the list of found ids arrives
    * and 1 while their headers are fetched.
    */
   private static boolean searchAllRequested;
   private static int searchFolderId;
   private static String[] searchFields;
   private static int searchReturnState;
   private static int searchPhase;
   /**
    * Headers set on every request by sendRequest; initialize fills it through putHeader with
    * Accept-Charset windows-1251 and Connection close.
    */
   private static Hashtable requestHeaders;
   // значения, полученные от сервера при авторизации (например, "Mpop")
   private static Hashtable sessionCookies;
   // ответ сервера на последний запрос
   public static Object[] response;
   // список почтовых ящиков
   public static Vector savedAccounts;
   //адрес текущего ящика
   private static String accountLogin;
   /**
    * Password sent together with accountLogin in the auth request that is built on entering state
    * 8.
    */
   private static String accountPassword;
   /**
    * Position in savedAccounts of the account to log in with at start-up. saveRecords writes it as
    * the first int of the accounts store, loadRecords reads it back, and state 1 uses it directly
    * as an index.
    */
   private static int accountIndex;
   //данные о пользователе, в элементе [1] хранится realName
   private static String[] userInfo;
   /**
    * Message shown in state 22. The menu of state 24 replies to, forwards, moves or deletes it,
    * and state 39 rewrites its body.
    */
   private static Message openedMessage;
   /**
    * Message being edited in the compose states 17, 18, 21 and 35. openCompose sets it, and the
    * send commands hand it to sendMessage.
    */
   private static Message composeMessage;
   //текущая папка
   private static MailFolder currentFolder;
   /**
    * Query suffix '&id=<id>&ver=<code>', built on entering state 1 from the bundled /id.txt
    * resource and formatVersionCode of the MIDlet-Version. Every server request builder appends
    * it, so state 1 must run before any of them.
    */
   private static String clientParams;
   /**
    * Message that state 19 sends on entering and then clears, together with the state reached on
    * success and the state used on cancel, timeout or error.
    */
   private static Message sendMessage;
   private static int sendReturnState;
   private static int sendErrorState;
   /**
    * Inputs of the address list in state 21: the state its back key returns to and the Vector of
    * {email, name, ""} records shown. recipientField names the field being edited: 'to', 'cc', or
    * otherwise a record store name that state 35 saves the list under.
    */
   private static int recipientReturnState;
   private static Vector recipientList;
   private static String recipientField;
   /**
    * Messages that state 29 moves to the trash folder, plus the states handleDeleteResponse
    * returns on success and on cancel or failure.
    */
   private static Vector deleteList;
   private static int deleteReturnState;
   private static int deleteErrorState;
   /**
    * Visible forms, bottom first. formXs and formYs hold each form's offset at the same index as
    * interned Integers, so pushForm and popForms always change all three vectors together.
    */
   private static Vector formStack;
   private static Vector formXs;
   private static Vector formYs;
   /**
    * Soft key labels chosen by setSoftKeys. In full screen paintScreen draws them and
    * handlePointer hit-tests them; otherwise they are mirrored as LCDUI commands. selectLeft and
    * selectRight copy one of them into currentCommand.
    */
   private static TextElement leftCommand;
   private static TextElement rightCommand;
   /**
    * Holds the soft key reversal setting: initialize copies softKeyReverse into it and
    * handleSettingsForm keeps the two equal. setSoftKeys uses it to swap the OK and BACK command
    * types between the left and right keys.
    */
   public static boolean busy;
   /**
    * Whether full-screen mode is applied to the canvas. When true, this class draws, measures and
    * hit-tests the soft keys itself instead of adding LCDUI commands.
    */
   private static boolean fullScreenApplied;
   /**
    * Set while processState handles a navigation key, so that branch is not entered again before
    * it finishes.
    */
   private static boolean keyBusy;
   public static GameScreen canvas;
   //нажатая в данный момент софткнопка
   public static TextElement currentCommand;
   /**
    * Set by input and by state changes. runLoop repaints the canvas while it is true and otherwise
    * sleeps; paintScreen clears it when drawing.
    */
   private static boolean repaintPending;
   /**
    * Raw key code waiting to be handled. processState clears it and ignores it on a state's first
    * tick, and resets it to 0 after handling it on later ticks.
    */
   public static int pendingKey;
   /**
    * Account list shown by state 5, together with the record store name it is saved under and the
    * state its right soft key returns to; -1 there makes that key end the program.
    */
   private static int accountsReturnState;
   private static Vector accounts;
   private static String accountsKey;
   /**
    * Scheme label the settings form showed when the scheme list was opened; state 43 uses it to
    * preselect that entry.
    */
   private static String colorScheme;
   /**
    * Working copies of the interface settings while states 4, 43 and 44 are open. State 3 loads
    * them from the saved values, loadSettingsFromForm refreshes them from the form before a list
    * opens, and handleSettingsForm commits them on save.
    */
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
   /**
    * Message id that state 23 loads and what is done with it once loaded: 0 view it, 1 and 2 reply
    * with the last reply argument false or true, 3 forward, 4 open it unchanged in the editor.
    * messageReturnState is the state used on cancel or error.
    */
   private static String replyMessageId;
   private static int replyMode;
   private static int messageReturnState;
   /**
    * Inputs of the mark request of state 27: the message ids and markMode, where 1 sends mark
    * value 2 and other values send 1. The two states are what handleMarkResponse returns on
    * success and on failure.
    */
   private static Vector markMessageList;
   private static int markMode;
   private static int markReturnState;
   private static int markErrorState;
   /**
    * Messages waiting for the yes/no question of state 30. A yes copies them, and these two
    * states, into deleteList and the delete states before going to state 29.
    */
   private static Vector deleteMessageList;
   private static int deleteMessageReturnState;
   private static int deleteMessageErrorState;
   /**
    * Domain suffix last taken from the account form; state 38 uses it to preselect its list entry.
    */
   private static String domainSuffix;
   /**
    * Key of the compose form item that was selected when the compose menu of state 18 opened. It
    * decides which clear and add commands the menu offers and which list they change.
    */
   private static String focusedField;
   /**
    * Folder picker inputs for state 9. moveList holds the messages to move, or null when the
    * picker only opens a folder. moveSourceState 11 opens the chosen folder and 36 moves the
    * messages there. moveReturnState is where the picker's back key goes.
    */
   private static Vector moveList;
   private static int moveSourceState;
   private static int moveReturnState;
   /**
    * Account record that was selected in the list when its actions menu (state 32) opened, or null
    * when none was selected, plus the state that menu's back key returns to.
    */
   private static String[] accountEntry;
   private static int accountReturnState;
   /**
    * Move request inputs for state 36: the message ids, the states handleMoveResponse returns on
    * success and on cancel or failure, and the target folder id.
    */
   private static Vector moveMessages;
   private static int moveDoneState;
   private static int moveCancelState;
   private static int moveFolderId;
   /**
    * Address record that was selected in the recipient list when the menu of state 34 opened, or
    * null; the menu's edit and delete commands use it.
    */
   private static String[] selectedRecipient;
   /**
    * Font size label the settings form showed when the size list was opened; state 44 uses it to
    * preselect that entry.
    */
   private static String fontSizeName;
   /**
    * Address form inputs for state 35: the {email, name, ""} record shown and the states for save
    * and back. recipientType is 0 to put a first recipient into to and 1 to put it into cc.
    */
   private static String[] addressEntry;
   private static int addressDoneState;
   private static int addressBackState;
   private static int recipientType;
   /**
    * Inputs of the two-request folder load in state 12: the folder and the message id to continue
    * after (empty for the first page). Then come the state for cancel or error, the step (0 waits
    * for mailbox data, 1 for the message page), and whether the progress screen offers a cancel
    * key.
    */
   private static MailFolder folderForAction;
   private static String actionQuery;
   private static int actionReturnState;
   private static int actionStep;
   private static boolean listLoading;
   //текущий выбранный ящик
   private static String accountToDelete;
   // заголовок, текст и следующее состояние для окна сообщения
   public static String alertTitle;
   public static String alertText;
   public static int alertReturnState;
   // адрес загрузки новой версии, если сообщение предлагает обновление
   public static String alertUrl;
   /**
    * Step of the login chain in handleLoginResponse: 0 waits for the auth reply, 1 for the mailbox
    * data and 2 for the first message page.
    */
   private static int loginState;
   // состояние, в которое переходим после ошибки
   private static int loginBackState;
   //справочник таблицы кириллических символов
   private static Hashtable encodeTable;
   /**
    * Inverse of encodeTable, filled in the same loop of initTransliteration.
    */
   private static Hashtable decodeTable;
   /**
    * Parallel arrays of the four HTML entity names and their replacement text, used by
    * decodeHtmlEntities.
    */
   private static String[] entityNames;
   private static String[] entityValues;
   /**
    * The marked-id Vector of the current folder, shared rather than copied when state 13 opens the
    * marked menu, so changes made through either name affect both.
    */
   private static Vector checkedMessages;
   /**
    * Values of the search form kept between visits to state 14: the all-folders toggle, the folder
    * id and name the search started from, and the four text fields, null when empty.
    */
   private static boolean searchAllFolders;
   private static int searchFolder;
   private static String searchFrom;
   private static String searchTo;
   private static String searchSubject;
   private static String searchText;
   private static String searchFolderName;
   /**
    * Shared instances the JSON reader returns for true, false and null. nullValue is the interned
    * MIDlet object, a marker that no parsed value equals and that writeJson prints as null.
    */
   public static Boolean trueValue;
   public static Boolean falseValue;
   private static Object nullValue;
   /**
    * Canonical instances keyed by value. internObject adds to the table, while internInteger only
    * looks up and otherwise returns its own new Integer.
    */
   private static Hashtable internTable;
   /**
    * Monitor held by both processState and paintScreen, so drawing never runs while a screen is
    * half built.
    */
   private static Object lock;
   /**
    * Number of the current screen state. processState builds its screen on the first tick and runs
    * its handler on every tick.
    */
   private static int state;
   /**
    * Ticks spent in the current state. 0 means the screen has not been built yet, and the count is
    * reset on every transition.
    */
   private static int stateTicks;
   //Время последнего запроса
   public static long lastRequestTime;
   /**
    * Selected value of each state's top form when that state was left, keyed by the interned state
    * number and restored when that state's screen is rebuilt.
    */
   private static Hashtable selectionCache;
   /**
    * Settings in effect. initialize loads them from the options store and handleSettingsForm
    * writes them back in the same field order.
    */
   private static boolean fullScreen;
   private static boolean softKeyReverse;
   public static boolean quoteOnReply;
   /**
    * Keeps its slot in the options record between quoteOnReply and savedUseGreeting. It starts at
    * 5 and is otherwise only read back and written out.
    */
   private static int counter;
   private static boolean savedUseGreeting;
   private static boolean savedUseCaption;
   private static String greeting;
   private static String caption;
   public static boolean fontShadow;
   public static boolean savedCheckVer;
   private static int fontSize;
   private static int colorSchemeSetting;
   /**
    * All known folders in server order, plus the folder with id 2147483633 that loadFolders adds.
    * The find methods search this list from the start.
    */
   private static Vector folderList;
   public static MIDlet midlet;
   /**
    * Account form inputs for state 16. They hold the login being edited, which is removed from the
    * list before the new entry is saved, and the {login, "", password} array shown. The mode -1
    * shows a login and an exit key. They also hold the state the back key returns to and the
    * domain suffix shown.
    */
   private static String editedLogin;
   private static String[] credentials;
   private static int accountFormMode;
   private static int accountFormReturnState;
   private static String domain;
   /**
    * Domain item of the account form, kept so that state 16 can read its value when it opens the
    * domain list.
    */
   private static TextElement domainField;
   /**
    * Spam complaint inputs for state 31: the message ids, whether the server should delete them,
    * and the states handleSpamResponse returns on success and on cancel or failure.
    */
   private static Vector spamList;
   private static boolean spamDeleteFlag;
   private static int spamReturnState;
   private static int spamErrorState;
   /**
    * State the compose screen's back key returns to, set by openCompose.
    */
   private static int composeReturnState;
   /**
    * Messages offered to the spam dialog of state 28, the state reached after a complaint, and the
    * state its back key returns to. spamMenuDepth is how many forms popForms keeps under the
    * dialog.
    */
   private static Vector spamMessages;
   private static int spamMessagesReturnState;
   private static int spamMessagesBackState;
   private static int spamMenuDepth;
   /**
    * Layout item that ends a line inside a row; buildMessageItem adds it between the lines of a
    * message row.
    */
   public static ItemLayout lineBreak;
   /**
    * Icon sheets and the four font renderers. initFonts rebuilds the fonts for the current
    * fontSize, and createIcon reads icon sizes from icons.
    */
   public static ThemedCanvas icons;
   public static ThemedCanvas extraIcons;
   public static ThemedCanvas proportionalPlain;
   public static ThemedCanvas proportionalBold;
   public static ThemedCanvas systemPlain;
   private static ThemedCanvas systemBold;
   /**
    * Creates a path request; requestType 1 makes sendRequest use POST.
    */
   private MailClient(int requestType, String path) {
      this.requestType = requestType;
      this.path = path;
   }

   /**
    * Creates a request for a complete url. requestType stays 0, so it is sent as GET.
    */
   private MailClient(String url) {
      this.url = url;
   }

   /**
    * Stores the form-urlencoded body taken from the buffer and returns this for chaining.
    * String.getBytes uses the platform default encoding, so callers percent-encode the data part
    * first.
    */
   private final MailClient setPostData(StringBuffer buffer) {
      this.contentType = "application/x-www-form-urlencoded";
      this.postData = buffer.toString().getBytes();
      return this;
   }

   /**
    * Appends '?' and the buffer to path and returns this; for example, /cgi-bin/mailbox with
    * ajax_call=1 becomes /cgi-bin/mailbox?ajax_call=1.
    */
   private final MailClient appendQuery(StringBuffer buffer) {
      this.path = this.path + '?' + buffer;
      return this;
   }

   /**
    * Thread body started by startRequest. It fetches the reply, then stores it in response only if
    * this request is still the current one. Any Throwable is swallowed and leaves response null,
    * so the polling handler waits until its timeout.
    */
   public final void run() {
      try {
         Object[] result = this.fetchResponse();
         // a newer request has superseded this one; its result is dropped
         synchronized (MailClient.class) {
            if (!this.dirty) {
               response = result;
            }
         }
      } catch (Throwable e) {
      }

   }

   /**
    * Opens the connection and lets sendRequest do the exchange. Failures while opening become
    * error arrays: code 1 when no connection can be created, 4 when network access is refused, 2
    * for unsupported connection parameters and 3 for anything else. Each carries a user message
    * and the exception text.
    */
   private final Object[] fetchResponse() {
      HttpConnection connection = null;

      Object[] result;
      try {
         try {
            // Requests built from a path go to the fixed server prefix; requests built by
            // newRequest use their own url.
            if (this.url == null) {
               connection = (HttpConnection)Connector.open("http://aj.mail.ru" + this.path);
            } else {
               connection = (HttpConnection)Connector.open(this.url);
            }

            result = this.sendRequest(connection);
         } catch (ConnectionNotFoundException e) {
            result = buildErrorResponse(1, "Не могу создать подключение. Возможно, у вас не настроен GPRS Internet или вы находитесь вне зоны обслуживания сети.", e.getMessage());
            return result;
         } catch (SecurityException e) {
            result = buildErrorResponse(4, "Доступ к Сети из Java запрещен. В диалоговом окне, запрашивающем доступ к Сети вы выбрали 'Нет'. Java-машина заблокировала сетевой доступ до следующего запуска.", e.getMessage());
            return result;
         } catch (IllegalArgumentException e) {
            result = buildErrorResponse(2, "Платформа не поддерживает заданный тип подключения или его настройки.", e.getMessage());
            return result;
         } catch (Throwable e) {
            result = buildErrorResponse(3, "Ошибка ввода/вывода при подключении. Скорее всего в телефоне неправильно настроена точка доступа (Nokia, SonyEricsson) или выбран неверный профиль Web-сессии.", e.getMessage());
            return result;
         }
      } finally {
         // Closing runs on every path. When open itself failed, connection is still null, and the
         // resulting exception is ignored like any other close failure.
         try {
            connection.close();
         } catch (Throwable e) {
         }

      }

      return result;
   }

   /**
    * Sends the method, the shared headers, the Cookie header and the optional body, then reads the
    * reply with readResponse. Any failure here becomes an error array with code 5 and the
    * exception text, so this method never throws.
    */
   private final Object[] sendRequest(HttpConnection connection) {
      Object[] result = null;

      try {
         connection.setRequestMethod(this.requestType == 1 ? "POST" : "GET");
         Enumeration headerNames = requestHeaders.keys();

         while(headerNames.hasMoreElements()) {
            String name;
            connection.setRequestProperty(name = (String)headerNames.nextElement(), (String)requestHeaders.get(name));
         }

         // Builds one Cookie header from every stored cookie, joined by '; '. For example, entries
         // for a=1 and b=2 give 'a=1; b=2' in hashtable order; no header is sent when there are no
         // cookies.
         Hashtable cookies = sessionCookies;
         StringBuffer cookieLine = new StringBuffer();
         Enumeration cookieKeys = cookies.keys();

         // Each pass appends one cookie; when the keys run out, the header, the body and the read
         // follow. HttpConnection accepts request properties only before the body stream is opened
         // or the reply is read, so this order is required.
         while(true) {
            if (!cookieKeys.hasMoreElements()) {
               String cookie;
               if ((cookie = cookieLine.toString()) != null && cookie.length() > 0) {
                  connection.setRequestProperty("Cookie", cookie);
               }

               byte[] body;
               // Content-Length is the byte count of the body and is set before the output stream
               // is opened.
               if ((body = this.postData) != null) {
                  connection.setRequestProperty("Content-Type", this.contentType);
                  connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                  DataOutputStream out;
                  (out = ((OutputConnection)connection).openDataOutputStream()).write(body, 0, body.length);
                  out.close();
               }

               result = this.readResponse(connection);
               break;
            }

            if (cookieLine.length() > 0) {
               cookieLine.append("; ");
            }

            // each stored cookie is a {name, value} pair
            Object entry;
            cookieLine.append((String)((Object[])(entry = cookies.get(cookieKeys.nextElement())))[0] + "=" + (String)((Object[])entry)[1]);
         }
      } catch (Throwable e) {
         result = buildErrorResponse(5, "Ошибка отправки запроса. Возможно, запрос содержит неверные данные или была потеряна связь с сервером.", e.toString() + " " + e.getMessage());
      }

      return result;
   }

   /**
    * Walks the response headers, then reads the status and the whole body into a result array with
    * code 0. Any failure yields code 6 with the exception text and the status seen so far, which
    * is -100 and '-' when none was read.
    */
   private final Object[] readResponse(HttpConnection connection) {
      Object[] result;
      DataInputStream stream = null;
      int code = -100;
      String message = "-";

      try {
         try {
            int index = 0;

            // walk the response headers, keeping the Mpop session cookie
            while(true) {
               // getHeaderFieldKey and getHeaderField return null past the last header, which ends
               // the walk. An exception also ends it without failing the request.
               try {
                  String key = connection.getHeaderFieldKey(index);
                  String value = connection.getHeaderField(index);
                  if (key != null || value != null) {
                     headerLog = headerLog + "*header* " + key + "=" + value + "\n";
                     // Only Set-Cookie headers whose value starts with Mpop= are stored, replacing
                     // any earlier cookie of that name. A value that parseCookie cannot split adds
                     // nothing.
                     if (key != null && value != null && value.startsWith("Mpop=") && key.toLowerCase().equals("set-cookie")) {
                        try {
                           putAll(sessionCookies, parseCookie(value));
                        } catch (Throwable e) {
                        }
                     }

                     ++index;
                     continue;
                  }
               } catch (Throwable e) {
               }

               code = connection.getResponseCode();
               message = connection.getResponseMessage();
               // A non-200 status still produces code 0 here, so callers must check isResponseOk,
               // which also tests the status.
               result = buildResponse(0, "Код ответа: " + code + " " + message, code, readAllBytes(stream = ((InputConnection)connection).openDataInputStream()));
               break;
            }
         } catch (Throwable e) {
            result = buildErrorResponse(6, "Ошибка получения ответа. Возможно, после отправки запроса была потеряна связь с сервером.", e.getMessage() + "(" + code + "," + message + ")");
         }
      } finally {
         // stream is null when the failure happened before it was opened; the exception from close
         // is then ignored.
         try {
            stream.close();
         } catch (Throwable e) {
         }

      }

      return result;
   }
	/**
	 * Replaces the scheme-dependent palette rows for themes 0 to 4; any other value leaves the
	 * rows as initialize or an earlier call set them. Themes 1 to 4 assign one array to rows 4, 8,
	 * 9 and 10, so those four rows share it.
	 */
	private static void initPalette(int theme) {
		if (theme == 0) {
			// Only theme 0 gives rows 4, 8, 9 and 10 separate values, and in that theme row 10 is
			// a two-color gradient.
			colorTable[5] = makeColorRange(16777215, 14655343);
			colorTable[4] = new int[]{4465152};

			colorTable[8] = new int[]{7811857};

			colorTable[9] = new int[]{14505216};

			colorTable[10] = makeColorRange(16742144, 11158528);
		}

		if (theme == 1) {
			colorTable[5] = makeColorRange(16777215, 11171822);
			colorTable[4] = colorTable[8] = colorTable[9] = colorTable[10] = new int[]{10027263};

		}

		if (theme == 2) {
			colorTable[5] = makeColorRange(16777215, 65433);
			colorTable[4] = colorTable[8] = colorTable[9] = colorTable[10] = new int[]{65433};

		}

		if (theme == 3) {
			colorTable[5] = makeColorRange(16777215, 16746700);
			colorTable[4] = colorTable[8] = colorTable[9] = colorTable[10] = new int[]{15619447};

		}

		if (theme == 4) {
			colorTable[5] = makeColorRange(16777215, 6600950);
			colorTable[4] = colorTable[8] = colorTable[9] = colorTable[10] = new int[]{4563430};
		}

	}

	/**
	 * Returns the palette row itself, not a copy, so callers must not modify it; some rows are
	 * shared between several indexes.
	 */
	public static final int[] getPaletteRow(int idx) {
		return colorTable[idx];
	}

	/**
	 * Returns a new array one longer, with newValue last. null counts as empty, so appendInt(null,
	 * 7) is {7} and appendInt({1, 2}, 3) is {1, 2, 3}.
	 */
	public static final int[] appendInt(int[] baseArray, int newValue) {
		int len = baseArray != null ? baseArray.length : 0;
		int[] result = new int[len + 1];
		if (len > 0) {
			System.arraycopy(baseArray, 0, result, 0, len);
		}

		result[len] = newValue;
		return result;
	}

	/**
	 * Adds or replaces a header that is sent with every later request.
	 */
	private static final void putHeader(String key, String value) {
		requestHeaders.put(key, value);
	}

	/**
	 * Starts a request as the new current one. Under the class lock it marks the previous request
	 * dirty and clears response. run publishes under the same lock and checks dirty first, so a
	 * handler that sees response non-null always sees this request's reply.
	 */
	public static final void startRequest(MailClient request) {
		synchronized (MailClient.class) {
			if (currentRequest != null) {
				currentRequest.dirty = true;
			}

			currentRequest = request;
			response = null;
		}
		new Thread(request).start();
	}

	/**
	 * Rebuilds the message list of currentFolder as a fixed form: a header row, then one row per
	 * message from buildMessageItem. Folder 2147483633 gets a found-count header and a row for
	 * every id in messageIds in order. A failure while building those rows stops adding rows, but
	 * the form is still shown. Ordinary folders list the ids from getExistingIds and use the
	 * folder's type to choose the From and To lines.
	 */
	private static void showMessageList() {
		MailFolder folder = currentFolder;
		Form2 form = new Form2(0);
		form.fixed = true;
		// The header of an ordinary folder is the name, an icon, the unread count with '/',
		// another icon and the total, so 3 unread of 12 shows as 'Name 3/' then '12'.
		form.addElement((folder.id == 2147483633 ? TextElement.createOptionItem(53, new StringBuffer().append("Найдено:").append(folder.messageIds.size()).toString()) : (folder.id == 2147483632 ? TextElement.createOptionItem(53, "Локальные черновики") : TextElement.createOptionItem(53, new StringBuffer().append(folder.getDisplayName()).append(" ").toString()).addChild(createIcon(13)).layoutText(new StringBuffer().append(folder.unreadCount).append("/").toString()).addChild(createIcon(28)).layoutText(new StringBuffer().append("").append(folder.messageCount).toString()))).addChild(createIcon(53)));
		int folderId;
		if ((folderId = folder.id) == 2147483632) {
			int count = ((Vector) null).size();

			for (int index = 0; index < count; ++index) {
				form.addElement(buildMessageItem((Message) ((Vector) null).elementAt(index), 2, folder));
			}
		} else if (folderId == 2147483633) {
			try {
				Vector ids = folder.messageIds;
				int folderType = folder.getFolderType();
				int count = ids.size();

				for (int index = 0; index < count; ++index) {
					form.addElement(buildMessageItem(folder.getMessage(elementString(ids, index)), folderType, folder));
				}
			} catch (Throwable ignored) {
			}
		} else {
			Vector ids = folder.getExistingIds();
			int folderType = folder.getFolderType();
			int count = ids.size();

			for (int index = 0; index < count; ++index) {
				form.addElement(buildMessageItem(folder.getMessage(elementString(ids, index)), folderType, folder));
			}
		}

		// The search result folder gets a back key instead of refresh. State 11 turns refresh into
		// a reload through state 12 and turns back into the search form of state 14.
		if (folder != findFolderByName("$found")) {
			showForm(form, "Действия", "Обновить");
		} else {
			showForm(form, "Действия", "Назад");
		}

	}

	/**
	 * Builds one list row for a message. Flag 4 selects the bold fonts, black text and the icon
	 * before the subject, and the counter code elsewhere treats it as unread. The row holds an
	 * optional marked icon, the time or date, the size in brackets and an icon for flag 1. Then
	 * come a From and/or To line chosen by bits 1 and 2 of viewMode and the subject. For the
	 * search result folder, the name of the folder the hit came from follows.
	 */
	private static final TextElement buildMessageItem(Message msg, int viewMode, MailFolder folder) {
		String messageId = msg.messageId;
		boolean unread = msg.hasFlag(4);
		ThemedCanvas font = unread ? proportionalBold : proportionalPlain;
		ThemedCanvas dateFont = unread ? systemBold : systemPlain;
		int ellipsisWidth = font.measureText("…", 0, 1);
		// The constants -240 + 227 - 16 add up to -29. On a 176-pixel-wide screen with a 6-pixel
		// ellipsis, the line limit is 176 - 6 - 29 = 141 pixels.
		int maxWidth = getScreenWidth() - ellipsisWidth - 240 + 227 - 16;
		int textColor = msg.hasFlag(4) ? 0 : 1315920;
		TextElement heading = TextElement.createHeading(messageId).setBackgroundStyle(3);
		TextElement item = heading.setFillColors(colorTable[13]).setFocusFillColors(colorTable[14]).setBorderStyle(3).setBorderColors(colorTable[12]);
		if (folder.isMarked(messageId)) {
			item.addChild(createIcon(14));
		}

		// Today's year, month and day are read first, because setTime then replaces the calendar's
		// time with the message date for the comparison.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// The time is zero padded, so 9:05 prints as 09:05. A message from another day prints
		// day.month.year, two digits each, with the year minus 2000.
		calendar.setTime(new Date(msg.date));
		// time for today's messages, date otherwise
		item.layoutText(year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) && day == calendar.get(Calendar.DATE) ? new StringBuffer().append(padToTwoDigits(calendar.get(Calendar.HOUR_OF_DAY), 2)).append(':').append(padToTwoDigits(calendar.get(Calendar.MINUTE), 2)).toString() : new StringBuffer().append(padToTwoDigits(calendar.get(Calendar.DATE), 2)).append('.').append(padToTwoDigits(calendar.get(Calendar.MONTH) + 1, 2)).append('.').append(padToTwoDigits(calendar.get(Calendar.YEAR) - 2000, 2)).toString(), dateFont, 7811840);
		// Shows clearSize followed by a size unit in brackets, in the same font and color as the
		// other text lines.
		item.layoutText(new StringBuffer().append(" [").append(msg.clearSize).append(" Кб] ").toString(), font, textColor);
		if (msg.hasFlag(1)) {
			item.addChild(createIcon(9));
		}

		item.addChild(lineBreak);
		String[] from;
		// Only the first From or To record is shown, by its display name, and truncateText cuts it
		// to maxWidth.
		if ((viewMode & 1) != 0 && (from = firstRecord(msg.getFrom())) != null) {
			item.layoutText(truncateText(new StringBuffer().append("От: ").append(from[1]).toString(), font, maxWidth, ellipsisWidth), font, textColor);
			item.addChild(lineBreak);
		}

		String[] to;
		if ((viewMode & 2) != 0 && (to = firstRecord(msg.getTo())) != null) {
			item.layoutText(truncateText(new StringBuffer().append("Кому: ").append(to[1]).toString(), font, maxWidth, ellipsisWidth), font, textColor);
			item.addChild(lineBreak);
		}

		item.addChild(createIcon(unread ? 13 : 28));
		// The subject gets 22 pixels less than the other lines, leaving room for the icon added
		// before it.
		item.layoutText(truncateText(msg.getSubject(), font, maxWidth - 22, ellipsisWidth), font, textColor);
		if (folder == findFolderByName("$found")) {
			item.addChild(lineBreak);
			item.addChild(createIcon(24));
			String foundId = msg.messageId;
			// sourceFolderIds maps each found message id to the folder id string recorded by state
			// 33. parseInt and findFolderById turn it back into a folder so its name can be shown.
			item.layoutText(findFolderById(Integer.parseInt((String) folder.sourceFolderIds.get(foundId))).getDisplayName(), proportionalPlain, textColor);
		}

		return item;
	}

	/**
	 * Cuts text to fit maxWidth and appends an ellipsis, returning it unchanged when its full
	 * width fits within maxWidth plus the ellipsis. A binary search over prefix lengths from 4 to
	 * the full length picks the cut. Example with 20 six-pixel characters and maxWidth 60: mid 12
	 * is 72 pixels, so high becomes 12; mid 8 is 48, so low becomes 8; mid 10 is exactly 60,
	 * giving 10 characters plus the ellipsis.
	 */
	private static final String truncateText(String text, ThemedCanvas font, int maxWidth, int ellipsisWidth) {
		String measured = text;
		// A null text counts as zero width and is returned as null.
		if ((measured == null ? 0 : font.measureText(measured, 0, measured.length())) > maxWidth + ellipsisWidth) {
			// binary search for the prefix length that fits the width
			int low = 4;
			int high;
			int mid;
			int width;
			// The search stops when mid reaches low, meaning the range has narrowed to one step,
			// or when a prefix is exactly maxWidth wide.
			for (mid = (high = text.length()) + 4 >> 1; mid != low && (width = font.measureText(text, 0, mid)) != maxWidth; mid = low + high >> 1) {
				if (width > maxWidth) {
					high = mid;
				} else {
					low = mid;
				}
			}

			text = new StringBuffer().append(text.substring(0, mid)).append("…").toString();
			return text;
		}
		return text;
	}

	/**
	 * Shows recipientList as one row per record, 'name <email>', with a title chosen by
	 * recipientField ('to', 'cc' or anything else), plus an add option. Each row's owner is its
	 * record, which state 21 reads back from currentCommand.owner.
	 */
	private static void showRecipientList() {
		Form2 form = recipientField.equals("to") ? new Form2(0, 53, "Кому") : (recipientField.equals("cc") ? new Form2(0, 53, "Копия") : new Form2(0, 53, "Адресат"));
		Enumeration entries = recipientList.elements();

		while (entries.hasMoreElements()) {
			String[] address = (String[]) entries.nextElement();
			TextElement element;
			(element = TextElement.createCenteredText(new StringBuffer().append(address[1]).append(" <").append(address[0]).append(">").toString())).owner = address;
			form.addElement(element);
		}

		form.addOption("Добавить адресата");
		showForm(form, "Действия", "Назад");
	}

	/**
	 * GET request for the mailbox data of a folder id. The data parameter is the JSON array [id,
	 * "", 1] passed through urlEncode, so id 0 gives data=%5b0,%22%22,1%5d.
	 */
	private static MailClient buildMailboxRequest(int accountId) {
		Vector params = new Vector();
		addInt(params, accountId);
		addValue(params, "");
		addInt(params, 1);
		return (new MailClient(0, "/cgi-bin/mailbox")).appendQuery(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_get_mailbox_data").append(clientParams).append("&data=").append(urlEncode(toJsonString(params))));
	}

	/**
	 * GET request for one page of messages, with data [folder id, page size, "1", sortField, []]
	 * and the numbers sent as strings. State 12 passes actionQuery as sortField: the id to
	 * continue after, or an empty string for the first page.
	 */
	private static MailClient buildMessagesRequest(int folderId, int pageSize, String sortField) {
		Vector params = new Vector();
		addValue(params, Integer.toString(folderId));
		addValue(params, Integer.toString(pageSize));
		addValue(params, "1");
		addValue(params, sortField);
		addValue(params, new Vector());
		return (new MailClient(0, "/cgi-bin/mailbox")).appendQuery(new StringBuffer().append("ajax_call=1").append("&func_name=majax_get_msgs").append(clientParams).append("&data=").append(urlEncode(toJsonString(params))));
	}

	/**
	 * POST request that moves the given ids, a Vector of id strings, to targetFolderId; data is
	 * [targetFolderId, ids].
	 */
	private static MailClient buildMoveRequest(Object messageIds, int targetFolderId) {
		Vector params = new Vector();
		addInt(params, targetFolderId);
		addValue(params, messageIds);
		return (new MailClient(1, "/cgi-bin/mailbox")).setPostData(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_move_msgs").append(clientParams).append("&data=").append(urlEncode(toJsonString(params))));
	}

	/**
	 * POST request that sets one mark value on every given id. data is [[{"msgId": id, "mark":
	 * markType}, ...]], with all entries sharing one Integer, and messageIds must be a Vector of
	 * ids.
	 */
	private static final MailClient buildMarkRequest(Object messageIds, int markType) {
		Integer mark = internInteger(markType);
		Vector marks = new Vector();
		int count = ((Vector) messageIds).size();

		for (int index = 0; index < count; ++index) {
			Hashtable entry;
			putValue(entry = new Hashtable(), "msgId", elementAt(messageIds, index));
			putValue(entry, "mark", mark);
			addValue(marks, entry);
		}

		Vector params;
		addValue(params = new Vector(), marks);
		return (new MailClient(1, "/cgi-bin/ajax_markmsg")).setPostData(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_mark_msg").append(clientParams).append("&data=").append(urlEncode(toJsonString(params))));
	}

	/**
	 * Builds a GET request for an absolute url instead of a path under the server prefix.
	 */
	public static final MailClient newRequest(String url) {
		return new MailClient(url);
	}

	/**
	 * Handles the reply to the trash move started in state 29. A soft key press cancels to
	 * deleteErrorState. The 120-second timeout, a transport or HTTP failure, an unparsable body or
	 * a status other than OK show an error alert that returns there. A null response keeps
	 * waiting. On success, element 2 of the reply is a list of tables whose keys are the moved
	 * ids.
	 */
	private static int handleDeleteResponse() {
		if (currentCommand != null) {
			return deleteErrorState;
		} else {
			Object[] result;
			Object payload;
			if (System.currentTimeMillis() - lastRequestTime > 120000L) {
				return showAlert("Ошибка!", "Ошибка.", deleteErrorState);
			} else if ((result = response) == null) {
				return 0;
			} else if (!isResponseOk(result)) {
				return showAlert("Ошибка!", "Ошибка.", deleteErrorState);
			} else if ((payload = parseResponse(result)) == null) {
				return showAlert("Ошибка!", "Ошибка.", deleteErrorState);
			} else if (!hasOkStatus(payload)) {
				return showAlert("Ошибка!", "Ошибка.", deleteErrorState);
			} else {
				Object groups = elementAt(payload, 2);
				int count = ((Vector) groups).size();

				for (int index = 0; index < count; ++index) {
					Enumeration keys = ((Hashtable) elementAt(groups, index)).keys();

					while (keys.hasMoreElements()) {
						String messageId = (String) keys.nextElement();
						// Counters are adjusted in the first folder holding the message before the
						// id is removed from every folder, since afterwards it could no longer be
						// found. An unread message lowers both the unread and the total count.
						Message message = findMessage(messageId);
						MailFolder folder = findFolderContaining(messageId);
						if (message != null && folder != null && message.hasFlag(4)) {
							folder.decrementUnread();
						}

						if (message != null && folder != null) {
							folder.decrementMessageCount();
						}

						removeMessageFromFolders(messageId);
					}
				}

				return deleteReturnState;
			}
		}
	}

	/**
	 * Width of the drawable area, taken from the canvas's full-screen or normal width depending on
	 * its current mode.
	 */
	public static final int getScreenWidth() {
		GameScreen screen;
		return (screen = canvas).fullScreen ? screen.fullScreenWidth : screen.normalWidth;
	}

	/**
	 * Pushes a form and its offset onto the three parallel vectors and clamps heights to the
	 * content area. currentCommand is cleared so that a soft key choice made for the previous top
	 * form is not read later.
	 */
	private static void pushForm(Form2 form, int x, int y) {
		currentCommand = null;
		formStack.addElement(form);
		formXs.addElement(internInteger(x));
		formYs.addElement(internInteger(y));
		layoutForms();
	}

	/**
	 * Pushes the form at the position chosen by alignment and sets both soft key labels.
	 */
	private static void showFormAligned(Form2 form, int alignment, String leftLabel, String rightLabel) {
		alignForm(form, alignment);
		setSoftKeys(leftLabel, rightLabel);
	}

	/**
	 * Computes the form offset from alignment: alignment/3 picks the horizontal and alignment%3
	 * the vertical placement, 0 being the left or top edge, 1 centred and 2 the right or bottom
	 * edge. This works because the free space is shifted right by 2 minus that value. Example: a
	 * 120-pixel form on a 176-pixel screen with alignment 4 gets x = (176 - 120) >> 1 = 28.
	 * Alignment 2 keeps x at 0 and puts the form at the bottom, y = free height >> 0.
	 */
	private static void alignForm(Form2 form, int alignment) {
		int offsetX;
		if ((offsetX = alignment / 3) == 0) {
			offsetX = 0;
		} else {
			offsetX = getScreenWidth() - form.width >> 2 - offsetX;
		}

		int offsetY;
		if ((offsetY = alignment % 3) == 0) {
			offsetY = 0;
		} else {
			offsetY = getContentHeight() - form.height >> 2 - offsetY;
		}

		pushForm(form, offsetX, offsetY);
	}

	/**
	 * Shows the form centred (alignment 4) over the current forms and sets the labels.
	 */
	private static void showFormTop(String leftLabel, String rightLabel, Form2 form) {
		alignForm(form, 4);
		setSoftKeys(leftLabel, rightLabel);
	}

	/**
	 * Shows the form at the top-left corner (alignment 0) over the current forms and sets the
	 * labels.
	 */
	private static void showFormLeft(String leftLabel, String rightLabel, Form2 form) {
		alignForm(form, 0);
		setSoftKeys(leftLabel, rightLabel);
	}

	/**
	 * Replaces every form on the stack with this one at the origin and sets the soft key labels.
	 */
	private static void showForm(Form2 form, String leftLabel, String rightLabel) {
		popForms(0);
		pushForm(form, 0, 0);
		setSoftKeys(leftLabel, rightLabel);
	}

	/**
	 * Sets the two soft key labels; a null label leaves that side without a drawn label. Without
	 * full screen each side becomes an LCDUI command, blank when its label is null, with priority
	 * 1 for left and 2 for right; addSoftKey uses the priority to choose the slot.
	 */
	private static void setSoftKeys(String leftLabel, String rightLabel) {
		TextElement left = leftLabel != null ? TextElement.createSimpleOption(leftLabel) : null;
		TextElement right = rightLabel != null ? TextElement.createSimpleOption(rightLabel) : null;
		leftCommand = left;
		rightCommand = right;
		// When soft keys are reversed, the left key gets the BACK type and the right key gets OK.
		int leftType = busy ? Command.BACK : Command.OK;
		int rightType = busy ? Command.OK : Command.BACK;
		if (leftCommand != null) {
			leftCommand.fitWidth();
			if (!fullScreenApplied) {
				addSoftKey(new Command((String) leftCommand.getValue(), leftType, 1));
			}
		} else if (!fullScreenApplied) {
			addSoftKey(new Command("", leftType, 1));
		}

		if (rightCommand != null) {
			rightCommand.fitWidth();
			if (!fullScreenApplied) {
				addSoftKey(new Command((String) rightCommand.getValue(), rightType, 2));
			}
		} else if (!fullScreenApplied) {
			addSoftKey(new Command("", rightType, 2));
		}

		// In full screen the labels take height from the content area, so the stacked forms are
		// clamped again.
		if (fullScreenApplied && (leftCommand != null || rightCommand != null)) {
			layoutForms();
		}

	}

	/**
	 * Replaces the command in the slot named by the priority, 1 for left and anything else for
	 * right, then adds the new one. Failures of removeCommand and addCommand are ignored.
	 */
	private static final void addSoftKey(Command softKey) {
		GameScreen screen = canvas;
		if (softKey.getPriority() == 1) {
			try {
				screen.removeCommand(screen.leftSoftKey);
			} catch (Throwable e) {}
			screen.leftSoftKey = softKey;
		} else {
			try {
				screen.removeCommand(screen.rightSoftKey);
			} catch (Throwable e) {}
			screen.rightSoftKey = softKey;
		}

		try {
			screen.addCommand(softKey);
		} catch (Throwable e) {}
	}

	/**
	 * Shrinks each form that would extend below the content area so its bottom meets it. A form at
	 * y 100 with height 250 and a content height of 300 becomes 200 high. Forms are never grown
	 * back here.
	 */
	private static final void layoutForms() {
		int count = formStack.size();
		int contentHeight = getContentHeight();

		for (int index = 0; index < count; ++index) {
			Form2 form = (Form2) formStack.elementAt(index);
			int y;
			if ((y = ((Integer) formYs.elementAt(index)).intValue()) + form.height > contentHeight) {
				form.setSize(form.width, contentHeight - y);
			}
		}

	}

	/**
	 * Canvas height minus the soft key strip, which is nonzero only in full screen.
	 */
	public static final int getContentHeight() {
		return canvas.getCurrentHeight() - getSoftKeyHeight();
	}

	public static final Form2 getCurrentForm() {
		return formStack.size() > 0 ? (Form2) formStack.lastElement() : null;
	}

	/**
	 * Removes forms from the top until only count remain, keeping the offset vectors in step.
	 * popForms(0) empties the stack and popForms(1) keeps only the bottom form.
	 */
	private static void popForms(int count) {
		while (formStack.size() > count) {
			int last;
			if ((last = formStack.size() - 1) >= 0) {
				formStack.removeElementAt(last);
				formXs.removeElementAt(last);
				formYs.removeElementAt(last);
			}
		}

	}

	/**
	 * Routes a tap. In full screen a tap on a soft key label selects it; otherwise a tap inside
	 * the top form's rectangle goes to that form in its own coordinates. Lower forms never receive
	 * taps.
	 */
	public static final void handlePointer(int x, int y) {
		repaintPending = true;
		if (fullScreenApplied) {
			int top = getContentHeight();
			// The left label sits at the bottom-left corner, starting at the top of the soft key
			// strip.
			if (leftCommand != null) {
				int right = leftCommand.getWidth();
				int bottom = top + leftCommand.getHeight();
				if (x >= 0 && x <= right && y >= top && y <= bottom) {
					selectLeft();
					return;
				}
			}

			if (rightCommand != null) {
				int screenWidth = getScreenWidth();
				int left = screenWidth - rightCommand.getWidth();
				int bottom = top + rightCommand.getHeight();
				if (x >= left && x <= screenWidth && y >= top && y <= bottom) {
					selectRight();
					return;
				}
			}
		}

		if (formStack.size() > 0) {
			Form2 form = (Form2) formStack.lastElement();
			int formX = ((Integer) formXs.lastElement()).intValue();
			int formY = ((Integer) formYs.lastElement()).intValue();
			int right = formX + form.width;
			int bottom = formY + form.height;
			if (x >= formX && x <= right && y >= formY && y <= bottom) {
				form.pointerDown(x - formX, y - formY);
			}
		}

	}

	/**
	 * Makes the left label the current command for the state handler; nothing happens when there
	 * is no left label.
	 */
	public static final void selectLeft() {
		repaintPending = true;
		if (leftCommand != null) {
			currentCommand = leftCommand;
		}

	}

	public static final void selectRight() {
		repaintPending = true;
		if (rightCommand != null) {
			currentCommand = rightCommand;
		}

	}

	/**
	 * Height of the soft key strip: 0 outside full screen, otherwise the taller of the two labels.
	 */
	private static final int getSoftKeyHeight() {
		int height = 0;
		if (fullScreenApplied) {
			if (leftCommand != null) {
				height = leftCommand.getHeight();
			}

			if (rightCommand != null) {
				height = max(rightCommand.getHeight(), height);
			}
		}

		return height;
	}

    /**
     * Shows the account list with one row per record of accounts, each row owned by its record,
     * plus an add option. If no record matches accountLogin, accountLogin is cleared and
     * accountsReturnState set to -1. The right soft key of state 5 then returns -1 and ends the
     * program.
     */
    private static void showAccountList() {
        Form2 form = new Form2(0, 53, "\u0423\u0447\u0435\u0442\u043d\u044b\u0435 \u0437\u0430\u043f\u0438\u0441\u0438");
        int found = 0;
        Enumeration enumeration = accounts.elements();
        while (enumeration.hasMoreElements()) {
            String[] account = (String[]) enumeration.nextElement();
            TextElement item = TextElement.createIconCentered(44, account[0]);
            item.owner = account;
            form.addElement(item);
            if (account[0].equals(accountLogin)) {
                found = 1;
            }
        }
        form.addOption("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
        if (found == 0) {
            accountsReturnState = -1;
            accountLogin = null;
        }
        if (accountsReturnState != -1) {
            showForm(form, "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", "\u041d\u0430\u0437\u0430\u0434");
        } else {
            showForm(form, "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", "\u0412\u044b\u0445\u043e\u0434");
        }
    }

    /**
     * Handler of the interface settings form, state 4. Commands named fSize and cScheme save the
     * form into the working copies and open the font size list (44) or scheme list (43). Those
     * lists return to state 4, which rebuilds the form from the copies. Save commits everything,
     * applies full screen, soft key reversal, fonts and palette, and writes the options record.
     * Every command except the two list openers, including save, ends in the settings menu, state
     * 3.
     */
    private static int handleSettingsForm() {
        if (currentCommand != null) {
            Form2 form = getCurrentForm();
            String command = currentCommand.getText();
            if (command.equals("fSize")) {
                loadSettingsFromForm();
                fontSizeName = (String) form.getValue("fSize");
                return 44;
            }
            if (command.equals("cScheme")) {
                loadSettingsFromForm();
                colorScheme = (String) form.getValue("cScheme");
                return 43;
            }
            // Saved values are read from the form itself rather than from the working copies,
            // except font size and scheme, which only the lists change.
            if (command.equals("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c")) {
                savedUseGreeting = ((Boolean) form.getValue("flagUseGreeting")).booleanValue();
                greeting = (String) form.getValue("textFieldGreeting");
                savedUseCaption = ((Boolean) form.getValue("flagUseCaption")).booleanValue();
                caption = (String) form.getValue("textFieldCaption");
                quoteOnReply = ((Boolean) form.getValue("flagQuote")).booleanValue();
                fontShadow = ((Boolean) form.getValue("flagShadow")).booleanValue();
                savedCheckVer = ((Boolean) form.getValue("checkVer")).booleanValue();
                boolean fullScreenValue = ((Boolean) form.getValue("flagFullScreen")).booleanValue();
                fullScreen = fullScreenValue;
                repaintPending = true;
                fullScreenApplied = fullScreenValue;
                canvas.setFullScreen(fullScreenValue);
                boolean reverse = ((Boolean) form.getValue("flagSKReverse")).booleanValue();
                softKeyReverse = reverse;
                // Flips busy until it equals the new reversal flag, so setSoftKeys swaps the key
                // types from the next screen on.
                if (reverse != busy) {
                    busy = !busy;
                }
                fontSize = fontSizeOption;
                colorSchemeSetting = colorSchemeIndex;
                initFonts();
                initPalette(colorSchemeIndex);
                // The write order must match the read order in initialize: full screen, quote,
                // counter, greeting flag, caption flag, greeting, caption, reversal, shadow,
                // update check, font size, scheme. A failed write is ignored, leaving the settings
                // applied but not stored.
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream dataOut = new DataOutputStream(bytes);
                    dataOut.writeBoolean(fullScreen);
                    dataOut.writeBoolean(quoteOnReply);
                    dataOut.writeInt(counter);
                    dataOut.writeBoolean(savedUseGreeting);
                    dataOut.writeBoolean(savedUseCaption);
                    dataOut.writeUTF(greeting);
                    dataOut.writeUTF(caption);
                    dataOut.writeBoolean(softKeyReverse);
                    dataOut.writeBoolean(fontShadow);
                    dataOut.writeBoolean(savedCheckVer);
                    dataOut.writeInt(fontSize);
                    dataOut.writeInt(colorSchemeSetting);
                    writeRecordStore("options", bytes.toByteArray());
                } catch (Throwable ex) {
                }
            }
            return 3;
        }
        return 0;
    }

    /**
     * Copies every toggle and text field of the settings form into the working copies, so a visit
     * to the font or scheme list keeps unsaved edits.
     */
    private static final void loadSettingsFromForm() {
        Form2 form = getCurrentForm();
        flagUseGreeting = ((Boolean) form.getValue("flagUseGreeting")).booleanValue();
        flagUseCaption = ((Boolean) form.getValue("flagUseCaption")).booleanValue();
        greetingText = (String) form.getValue("textFieldGreeting");
        captionText = (String) form.getValue("textFieldCaption");
        flagQuote = ((Boolean) form.getValue("flagQuote")).booleanValue();
        flagShadow = ((Boolean) form.getValue("flagShadow")).booleanValue();
        checkVer = ((Boolean) form.getValue("checkVer")).booleanValue();
        flagFullScreen = ((Boolean) form.getValue("flagFullScreen")).booleanValue();
        flagSKReverse = ((Boolean) form.getValue("flagSKReverse")).booleanValue();
    }

    /**
     * Reads one JSON value, using buffer as a pushback stack. A closing bracket, brace or comma is
     * pushed back and null returned, which is how arrays end. Objects become Hashtables with
     * interned keys and arrays become Vectors. Strings go through readJsonString and anything else
     * through readJsonLiteral. A malformed structure throws IllegalArgumentException, which
     * parseResponse turns into null. Whitespace is not skipped.
     */
    private static Object readJsonValue(DataInputStream stream, StringBuffer buffer) throws IOException {
        char ch = readJsonChar(stream, buffer);
        if (ch == ']' || ch == '}' || ch == ',') {
            buffer.append(ch);
            return null;
        }
        if (ch == '{') {
            Hashtable table = new Hashtable();
            Object value;
            // Each key must be a string. Anything else, including the null returned when '}'
            // follows '{' directly, ends the loop in the exception below.
            while ((value = readJsonValue(stream, buffer)) instanceof String) {
                if (readJsonChar(stream, buffer) != ':') {
                    throw new IllegalArgumentException();
                }
                table.put((String) internObject(value), readJsonValue(stream, buffer));
                char separator = readJsonChar(stream, buffer);
                if (separator == '}') {
                    return table;
                }
                if (separator != ',') {
                    throw new IllegalArgumentException();
                }
            }
            throw new IllegalArgumentException();
        }
        // For '[]' the inner call pushes ']' back and returns null, nothing is added and the next
        // read returns the empty Vector. For '[1,2]' the values 1 and 2 are added and ']' ends the
        // loop.
        if (ch == '[') {
            Vector vector = new Vector();
            char separator;
            do {
                Object result;
                if ((result = readJsonValue(stream, buffer)) != null) {
                    vector.addElement(result);
                }
                if ((separator = readJsonChar(stream, buffer)) == ']') {
                    return vector;
                }
            } while (separator == ',');
            throw new IllegalArgumentException();
        }
        if (ch == '"') {
            return readJsonString(stream, buffer);
        }
        // The first character of a literal is pushed back so that readJsonLiteral sees the whole
        // token.
        buffer.append(ch);
        return readJsonLiteral(stream, buffer);
    }

    /**
     * Reads string characters up to the closing quote, translating each byte with cp1251ToChar so
     * that windows-1251 Cyrillic becomes Unicode. The escapes b, f, n, r, t, quote, backslash and
     * slash are decoded. Any other escape letter adds nothing, and the characters after it are
     * kept as plain text.
     */
    private static String readJsonString(DataInputStream stream, StringBuffer buffer) throws IOException {
        StringBuffer result = new StringBuffer();
        char ch;
        char c;
        // each read byte is converted to a character before it is compared
        for (c = cp1251ToChar((ch = readJsonChar(stream, buffer)) > 127 ? (byte)(ch - 256) : (byte)ch); c != '"'; c = cp1251ToChar((ch = readJsonChar(stream, buffer)) > 127 ? (byte)(ch - 256) : (byte)ch)) {
            if (c == '\\') {
                ch = readJsonChar(stream, buffer);
                switch (ch) {
                    case '/':
                        result.append('/');
                        break;
                    case '\\':
                        result.append('\\');
                        break;
                    case '"':
                        result.append('"');
                        break;
                    case 'b':
                        result.append('\b');
                        break;
                    case 'f':
                        result.append('\f');
                        break;
                    case 'n':
                        result.append('\n');
                        break;
                    case 'r':
                        result.append('\r');
                        break;
                    case 't':
                        result.append('\t');
                        break;
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Collects characters up to the next comma, '}' or ']', pushes that terminator back and
     * returns trueValue, falseValue, nullValue or an interned Integer. Any other token, such as a
     * decimal number, throws NumberFormatException.
     */
    private static Object readJsonLiteral(DataInputStream stream, StringBuffer buffer) throws IOException {
        StringBuffer literal = new StringBuffer();
        char ch;
        while ((ch = readJsonChar(stream, buffer)) != ',' && ch != '}' && ch != ']') {
            literal.append(ch);
        }
        buffer.append(ch);
        String text = literal.toString();
        if (text.equals("true")) {
            return trueValue;
        }
        if (text.equals("false")) {
            return falseValue;
        }
        if (text.equals("null")) {
            return nullValue;
        }
        return internInteger(Integer.parseInt(text));
    }

    // Returns a pushed-back character from the buffer first, otherwise reads from the stream.
    private static char readJsonChar(DataInputStream stream, StringBuffer buffer) throws IOException {
        // The last pushed character is returned first. With an empty buffer the next stream byte
        // is returned as a char from 0 to 255, and the end of the data throws EOFException.
        int index = buffer.length() - 1;
        if (index >= 0) {
            char charAt = buffer.charAt(index);
            buffer.setLength(index);
            return charAt;
        }
        int read;
        if ((read = stream.read()) < 0) {
            throw new EOFException();
        }
        return (char) read;
    }

    private static void putValue(Object table, String key, Object value) {
        ((Hashtable) table).put(key, value);
    }

    /**
     * Stores the value as an interned Integer.
     */
    private static void putInt(Object table, String key, int value) {
        ((Hashtable) table).put(key, internInteger(value));
    }

    public static final Object getValue(Object table, String key) {
        return ((Hashtable) table).get(key);
    }

    /**
     * A missing key makes intValue throw NullPointerException, and a value that is not an Integer
     * throws ClassCastException.
     */
    public static final int getInt(Object table, String key) {
        return ((Integer) getValue(table, key)).intValue();
    }

    public static final String getString(Object table, String key) {
        return (String) getValue(table, key);
    }

    private static void addValue(Object vector, Object value) {
        ((Vector) vector).addElement(value);
    }

    private static void addInt(Object vector, int value) {
        ((Vector) vector).addElement(internInteger(value));
    }

    private static Object elementAt(Object vector, int index) {
        return ((Vector) vector).elementAt(index);
    }

    private static String elementString(Object vector, int index) {
        return (String) ((Vector) vector).elementAt(index);
    }

    /**
     * Serialises a value built from Vectors, Hashtables, Strings, Integers and Booleans to JSON
     * text.
     */
    private static String toJsonString(Object value) {
        return writeJson(value, new StringBuffer()).toString();
    }

    /**
     * Appends the JSON form of value. null and nullValue print null, and Booleans and Integers
     * print their toString. Strings are quoted, with control characters, quote, backslash and '/'
     * escaped. Vectors become arrays, and anything else is treated as a Hashtable whose keys are
     * written as JSON values. Example: a Vector of 3 and "a/b" gives [3,"a\/b"].
     */
    private static final StringBuffer writeJson(Object value, StringBuffer buffer) {
        if (value == null || value == nullValue) {
            buffer.append("null");
        } else if (value instanceof Boolean || value instanceof Integer) {
            buffer.append(value);
        } else if (value instanceof String) {
            buffer.append('"');
            String text = (String) value;
            int length = text.length();
            for (int i = 0; i < length; i++) {
                char charAt;
                switch (charAt = text.charAt(i)) {
                    case '\t':
                        buffer.append("\\t");
                        break;
                    case '\n':
                        buffer.append("\\n");
                        break;
                    case '\b':
                        buffer.append("\\b");
                        break;
                    case '\f':
                        buffer.append("\\f");
                        break;
                    case '\r':
                        buffer.append("\\r");
                        break;
                    case '"':
                        buffer.append("\\\"");
                        break;
                    case '\\':
                        buffer.append("\\\\");
                        break;
                    case '/':
                        buffer.append("\\/");
                        break;
                    default:
                        buffer.append(charAt);
                        break;
                }
            }
            buffer.append('"');
        } else if (value instanceof Vector) {
            Vector vector = (Vector) value;
            buffer.append('[');
            int size = vector.size();
            for (int index = 0; index < size; index++) {
                if (index > 0) {
                    buffer.append(',');
                }
                writeJson(vector.elementAt(index), buffer);
            }
            buffer.append(']');
        } else {
            Hashtable hashtable = (Hashtable) value;
            boolean first = true;
            buffer.append('{');
            Enumeration enumeration = hashtable.keys();
            while (enumeration.hasMoreElements()) {
                if (!first) {
                    buffer.append(',');
                }
                Object key = enumeration.nextElement();
                writeJson(key, buffer);
                buffer.append(':');
                writeJson(hashtable.get(key), buffer);
                first = false;
            }
            buffer.append('}');
        }
        return buffer;
    }

    /**
     * A parsed reply counts as successful when it is an array whose element 0 is "AjaxResponse"
     * and element 1 is "OK"; element 2 then carries the data the handlers read.
     */
    private static boolean hasOkStatus(Object reply) {
        return "OK".equals(elementString(reply, 1)) && "AjaxResponse".equals(elementAt(reply, 0));
    }

    /**
     * Turns a Set-Cookie value into a table holding one {name, value, "", "", 0L} entry keyed by
     * name; 'Mpop=abc; path=/' gives name Mpop and value abc. When no ';' follows the value, the
     * substring call throws, the error is swallowed and the table stays empty.
     */
    private static Hashtable parseCookie(String text) {
        Hashtable params = new Hashtable();
        try {
            int eq = text.indexOf('=');
            String name = text.substring(0, eq);
            String rest;
            int end = (rest = text.substring(eq + 1)).indexOf(';');
            String value = rest.substring(0, end);
            Object[] entry = new Object[]{name, value, "", "", new Long(0L)};
            params.put((String) entry[0], entry);
        } catch (Throwable ex) {
        }
        return params;
    }

    /**
     * Copies every cookie entry of source into target under its own name, replacing entries with
     * the same name.
     */
    private static void putAll(Hashtable target, Hashtable source) {
        Enumeration enumeration = source.elements();
        while (enumeration.hasMoreElements()) {
            Object entry = enumeration.nextElement();
            target.put((String) ((Object[]) entry)[0], entry);
        }
    }

    /**
     * Handles the reply to the mark request of state 27. A soft key press while waiting returns to
     * state 11. Each row of element 2 gives msgId and mark as strings, and the id is unmarked in
     * the first folder holding it. Mark 1 sets flag 4 and raises the unread count; any other value
     * clears flag 4 and lowers it. Counts change only when the flag actually changes.
     */
    private static int handleMarkResponse() {
        if (currentCommand != null) {
            return 11;
        }
        if (System.currentTimeMillis() - lastRequestTime > 120000L) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", markErrorState);
        }
        Object[] responseArray;
        if ((responseArray = response) == null) {
            return 0;
        }
        if (!isResponseOk(responseArray)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", markErrorState);
        }
        Object parsed;
        if ((parsed = parseResponse(responseArray)) == null) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", markErrorState);
        }
        Object rows;
        int size = ((Vector) (rows = elementAt(parsed, 2))).size();
        for (int i = 0; i < size; i++) {
            Object row;
            int mark = Integer.parseInt(getString(row = elementAt(rows, i), "mark"));
            String msgId;
            Message msg = findMessage((msgId = getString(row, "msgId")));
            MailFolder folder;
            if ((folder = findFolderContaining(msgId)) != null) {
                folder.unmark(msgId);
            }
            if (mark == 1) {
                if (msg != null && folder != null && !msg.hasFlag(4)) {
                    msg.setFlag(4, true);
                    folder.unreadCount++;
                }
            } else if (msg != null && folder != null && msg.hasFlag(4)) {
                msg.setFlag(4, false);
                folder.decrementUnread();
            }
        }
        return markReturnState;
    }

    /**
     * Shows a centred modal box with one item holding an icon code and the text, a gradient fill
     * and a border, pushed over the current forms.
     */
    private static void showProgress(int code, String text) {
        Form2 form = Form2.newDialog(1);
        TextElement item;
        Form2 dialog = form.addElement(item = TextElement.createOptionItem(code, text).setText("qq").setBorderStyle(3).setFillColors(makeColorRange(0xFFAA33, 0xFF7700)).setBackgroundStyle(3).setBorderColors(new int[]{11154176}));
        dialog.modal = true;
        dialog = dialog.pack();
        item.centerRows();
        alignForm(dialog, 4);
    }

    /**
     * Shows the progress box with only a right soft key; the handlers treat any soft key press
     * while waiting as cancel.
     */
    public static final void showWaiting(String text) {
        showProgress(-1, text);
        setSoftKeys(null, "\u041e\u0442\u043c\u0435\u043d\u0430");
    }

    /**
     * Shows the opened message as a scrollable form. It holds the From, To and Cc lines when
     * present, the subject, then a separator and one line per attachment as 'name (size)', then a
     * separator and the body in a frozen text box.
     */
    private static void showMessageView() {
        Message msg = openedMessage;
        Form2 menu = new Form2(1);
        Vector from;
        if ((from = msg.getFrom()) != null && from.size() > 0) {
            menu.addElement(TextElement.createWithIcon(47, joinRecordNames(from)));
        }
        Vector to;
        if ((to = msg.getTo()) != null && to.size() > 0) {
            menu.addElement(TextElement.createWithIcon(48, joinRecordNames(to)));
        }
        Vector cc;
        if ((cc = msg.getCc()) != null && cc.size() > 0) {
            menu.addElement(TextElement.createWithIcon(49, joinRecordNames(cc)));
        }
        menu.addElement(TextElement.createTextBox(2000, msg.getSubject()));
        Object[] attachments;
        // attachments must not be null. Each entry is the six-string array built in state 23,
        // where index 1 is the shown name and index 2 the size.
        if ((attachments = msg.attachments).length > 0) {
            menu.addElement(TextElement.createBar(0xFFFFFF, 128, 2, 1));
            for (int index = 0; index < attachments.length; index++) {
                String[] attachment = (String[]) attachments[index];
                StringBuffer buffer = new StringBuffer();
                menu.addElement(TextElement.createWithIcon(9, buffer.append(attachment[1]).append(" (").append(attachment[2]).append(")").toString()));
            }
        }
        menu.addElement(TextElement.createBar(0xFFFFFF, 128, 2, 1)).addElement(TextElement.createTextBox(2000, msg.body).freeze().setFillColors(new int[]{0xF0F0F0}));
        menu.scrollable = true;
        showForm(menu, "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", "\u041d\u0430\u0437\u0430\u0434");
    }

    /**
     * Shows every folder except the search result folder as a row 'name unread/total', with the
     * unread count in bold when it is nonzero. The folder name passed as each row's third argument
     * is what state 9 looks up with findFolderByName. The menu is centred over the current screen.
     */
    private static void showFolderPicker() {
        Form2 form = Form2.newMenu(accountLogin);
        Vector vector = new Vector();
        Enumeration enumeration = folderList.elements();
        while (enumeration.hasMoreElements()) {
            MailFolder folder;
            if ((folder = (MailFolder) enumeration.nextElement()) != findFolderByName("$found")) {
                vector.addElement(folder);
            }
        }
        if (!vector.isEmpty()) {
            for (int index = 0; index < vector.size(); index++) {
                MailFolder folder;
                int unread = (folder = (MailFolder) vector.elementAt(index)).unreadCount;
                TextElement item = TextElement.createFramed(24, new StringBuffer().append(folder.getDisplayName()).append(" ").toString(), folder.folderName).layoutText(new StringBuffer().append("").append(unread).toString(), unread > 0 ? proportionalBold : proportionalPlain);
                StringBuffer buffer = new StringBuffer().append("/");
                form.addElement(item.layoutText(buffer.append(folder.messageCount).toString()));
            }
        }
        form.pack();
        showFormAligned(form, 4, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
    }

    /**
     * Handles the reply to the move request of state 36 like handleDeleteResponse does. Cancel and
     * failures go to moveCancelState. On success, every moved id listed in element 2 lowers the
     * counters of the first folder holding it and is then removed from all folders.
     */
    private static int handleMoveResponse() {
        if (currentCommand != null) {
            return moveCancelState;
        }
        if (System.currentTimeMillis() - lastRequestTime > 120000L) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", moveCancelState);
        }
        Object[] responseArray;
        if ((responseArray = response) == null) {
            return 0;
        }
        if (!isResponseOk(responseArray)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", moveCancelState);
        }
        Object parsed;
        if ((parsed = parseResponse(responseArray)) == null) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", moveCancelState);
        }
        if (!hasOkStatus(parsed)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", moveCancelState);
        }
        Object rows;
        int size = ((Vector) (rows = elementAt(parsed, 2))).size();
        for (int i = 0; i < size; i++) {
            Enumeration enumeration = ((Hashtable) elementAt(rows, i)).keys();
            while (enumeration.hasMoreElements()) {
                String key;
                Message msg = findMessage((key = (String) enumeration.nextElement()));
                MailFolder folder = findFolderContaining(key);
                if (msg != null && folder != null && msg.hasFlag(4)) {
                    folder.decrementUnread();
                }
                if (msg != null && folder != null) {
                    folder.decrementMessageCount();
                }
                removeMessageFromFolders(key);
            }
        }
        return moveDoneState;
    }
    /**
     * Проверяет на наличие обновления приложения
     * @return номер следующего состояния
     */
    private static int handleUpdateResponse()
    {
    	if (currentCommand != null) // если уже нажата какая то кнопка выходим
    		return 2;
    	
    	try
    	{
    		// Every poll runs the garbage collector and pauses 50 ms; an interruption is ignored.
    		System.gc();
    		Thread.sleep(50);
    	}
    	catch (Throwable t)
    	{
    	}
    	
    	if ((System.currentTimeMillis() - lastRequestTime) > 120000) // время ожидания истекло 
    		return showAlert("Ошибка", "Истекло время ожидания ответа от сервера.", 2);
    	
        Object[] reply = response;
        if (reply == null)
            return 0;
        
        if (!isResponseOk(reply))
        	return showAlert("Ошибка", "Не удалось определить наличие обновления. Повторите запрос через некоторое время.", 2);

        // ответ делится пробелами на версию, адрес и остаток
        String[] data = new String[3];
        int fieldNo = 0; 
        data[0] = data[1] = data[2] = "";
        byte[] body = (byte[]) reply[3]; 
        // Splits the body at its first two spaces into version, url and the rest, so '1.5 U a b'
        // gives '1.5', 'U' and 'a b'; later spaces stay in the third field.
        for (int i = 0; i < body.length; i++) 
        { 
            char ch = cp1251ToChar(body[i]); 
            if (ch == ' ' && fieldNo <= 1)
            	++fieldNo;
            else 
                data[fieldNo] = data[fieldNo] + ch; 
        }
        
        if (data[0] == null || data[1] == null || data[2] == null)
        	return showAlert("Ошибка", "Не удалось определить наличие обновления. Повторите запрос через некоторое время.", 2);

        // Versions compare as integers from parseVersion, so 1.10 (1010) counts as newer than 1.9
        // (1009).
        int thisVersion = parseVersion(midlet.getAppProperty("MIDlet-Version"));
        int newVersion = parseVersion(data[0]);

        if (newVersion > thisVersion)
        {
        	alertTitle = "Обновление";
        	alertText = "Доступна новая версия приложения " + data[0] + 
        			"\nВы можете загрузить эту версию, если нажмете софтклавишу \"Да\"\nПроизвести попытку загрузки?";
        	// Going to state 7 with alertUrl set shows yes and no keys. Yes leads to state 41,
        	// which makes processState return alertUrl for runLoop to open.
        	alertReturnState = 2;
        	alertUrl = data[1];
        	return 7;
        }
        else
        	return showAlert("Обновление", "Вы используете последнюю версию программы. Обновление не требуется.", 2);
    }

    //парсер номера версии
    private static int parseVersion(String str)
    {
        // Each dot shifts the value left by three decimal digits: '1.2.3' gives ((1 * 1000) + 2) *
        // 1000 + 3 = 1002003. Non-digit characters are skipped, and a part above 999 would spill
        // into the next one.
        int modul = 0;
        int result = 0;
        char ch; 

        for (int i = 0; i < str.length(); i++)
        {
            ch = str.charAt(i);
            if (ch == '.')
            {
                result *= 1000;
                result += modul;
                modul = 0;
            }
            else if (ch >= '0' && ch <= '9')
            {
                modul = modul * 10 + ch - '0';
            }
        }
        return result * 1000 + modul;
    }

    /**
     * Returns {c1} when both colors match. Otherwise it returns c1 and c2, then c1's blue, green
     * and red bytes, then c2's, which is the layout interpolateColor reads.
     */
    private static int[] makeColorRange(int c1, int c2)
    {
        if (c1 == c2)
            return new int[] {c1};
        else
            return new int[] {c1, c2, c1 & 0xFF, (c1 >> 8) & 0xFF, (c1 >> 16) & 0xFF, c2 & 0xFF, (c2 >> 8) & 0xFF, (c2 >> 16) & 0xFF };
    }

    public static final boolean isSingleColor(int[] colors)
    {
        return (colors.length == 1);
    }

    /**
     * Blends the two colors of a gradient row channel by channel: rate 0 gives the first color,
     * 100 the second, and rate is clamped to that range. Example: from 0x000000 to 0x0000C8 at
     * rate 25, the blue channel is (0 * 75 + 200 * 25) / 100 = 50, giving 0x000032. One-color rows
     * return that color.
     */
    public static final int interpolateColor(int[] colors, int rate)
    {
        if (colors.length == 1)
            return colors[0];
        if (rate < 0)
            rate = 0;
        if (rate > 100)
            rate = 100;
        int rn = 100 - rate;
        int r = (colors[4] * rn + colors[7] * rate) / 100;
        int g = (colors[3] * rn + colors[6] * rate) / 100;
        int b = (colors[2] * rn + colors[5] * rate) / 100;
        return r << 16 | g << 8 | b;
    }

    //Удаляет текущий почтовый ящик
    private static int handleAccountDelete() {
        if (currentCommand == null) {
            return 0;
        }
        // A select key resolves to the highlighted option. On yes, the first saved account whose
        // login equals accountToDelete is removed and the accounts store rewritten. Every command
        // then returns to the account list, state 5.
        String cmd = currentCommand.getText();
        if (cmd.equals("Выбрать")) {
            cmd = getCurrentForm().getSelectedValue();
        }
        if (cmd.equals("Да")) {
        	Enumeration en = savedAccounts.elements();
        	while (en.hasMoreElements()) {
        		String[] account = (String[]) en.nextElement();        		
        		if (account[0].equals(accountToDelete)) {
        			savedAccounts.removeElement(account);
        			break;
                 }
            }
        	saveRecords(savedAccounts, "accounts");
        }
        return 5;
    }

    /**
     * Sets up the alert for state 7 with no download url and returns 7, so handlers can return its
     * result directly. The alert's back key then leads to state.
     */
    private static int showAlert(String title, String message, int state)
    {
        alertTitle = title;
        alertText = message;
        alertReturnState = state;
        alertUrl = null;
        return 7;
    }

    //обрабатывает ответы сервера при авторизации: вход, список папок, содержимое текущей папки
    private static int handleLoginResponse() {
        if (currentCommand != null) {
            return 5;
        }
        try {
            System.gc();
            Thread.sleep(50L);
        } catch (Throwable _ex) {
        }
        //если время ожидания истекло 
        if (System.currentTimeMillis() - lastRequestTime > 240000L) {
            return showAlert("Ошибка авторизации!", "Истекло время ожидания ответа от сервера. Авторизация прервана.", 5);
        }
        Object[] reply = response;
        if (reply == null) {
            return 0;
        }
        // All three steps run inside state 8; each starts the next request and returns 0. The
        // 240-second limit is counted from entering the state, so it covers the whole chain.
        switch (loginState) {
        	//проверка результата авторизации
            case 0:
                // Step 0 checks only the transport code. Success also requires the Mpop cookie
                // stored by readResponse; without it the alert reports bad credentials and
                // includes the header log.
                if (((Integer) reply[0]).intValue() == 0) {
                    if (sessionCookies.get("Mpop") != null) {
                        folderList= new Vector();
                        String userId = (String) accountLogin;
                        
                        //заносим значение адреса в поле userInfo
                        userInfo = newAddress(userId, "");
                        // userInfo starts as {login, "", ""}; step 1 fills in the real name when
                        // the server sends one.
                        loginState = 1;
                        startRequest(buildMailboxRequest(0));
                        return 0;
                    } else {
                        return showAlert("Ошибка авторизации!", "Неверный логин или пароль! Возможно, вы ошиблись при вводе имени или пароля, либо выбрали домен, несоответствующий вашему почтовому ящику.\n" + headerLog, loginBackState);
                    }
                } else {
                    return showAlert("Ошибка авторизации!", "Ошибка при авторизации." + reply[2], loginBackState);
                }

            case 1:
            {
                if (!isResponseOk(reply)) {
                    return showAlert("Ошибка!", "Некорректный ответ от сервера", loginBackState);
                }
                Object result = parseResponse(reply);
                if (result == null) {
                    return showAlert("Ошибка!", "Ответ от сервера не является корректным", loginBackState);
                }
                if (!hasOkStatus(result)) {
                    return showAlert("Ошибка!", "Формат ответа от сервера не распознан", loginBackState);
                }
                Object data = elementAt(result, 2);
                loadFolders(data);
                String user = "";
                String userNameValue = getString(data, "realName");
                if (userNameValue != null) {
                    user = userNameValue;
                    userInfo[1] = user;
                }
                // The inbox is found by its Russian or its English name, and the next request asks
                // for its first page of 10 messages.
                currentFolder = findInboxFolder();
                
                loginState = 2;
                startRequest(buildMessagesRequest(0, 10, ""));
                
                return 0;
            }
            
            case 2:
            {
                if (!isResponseOk(reply))
                {
                    return showAlert("Ошибка!", "Некорректный ответ от сервера при запросе контента", loginBackState);
                }
                Object content = parseResponse(reply);
                if (content == null)
                {
                    return showAlert("Ошибка!", "При запросе контента произошла ошибка", loginBackState);
                }
                if (!hasOkStatus(content))
                {
                    return showAlert("Ошибка!", "Контент присланный сервером не является корректным", loginBackState);
                }
                // Merges the ids of the first page into the inbox and moves to the message list,
                // state 11.
                currentFolder.mergeMessageIds(elementAt(content, 2));
                return 11;
            }
            default:
                return 0;
        }
    }
    
   /**
    * Fills encodeTable and decodeTable from four 33-letter strings matched by index, in both
    * cases, then the four entity pairs. For encoding, index 0 maps 'ю' to 'А' and 'Ю' to 'а', and
    * decoding maps them back, so decoding undoes encoding letter by letter.
    */
   private static void initTransliteration() {
        encodeTable = new Hashtable();
        decodeTable = new Hashtable();
        for(int i = 0; i < 33; i++) {
            encodeTable.put(new Character("юабцдеёфгхийклмнопярстужвьыэшзщчъ".charAt(i)), new Character("АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЫЪЭЮЯ".charAt(i)));
            encodeTable.put(new Character("ЮАБЦДЕЁФГХИЙКЛМНОПЯРСТУЖВЬЫЭШЗЩЧЪ".charAt(i)), new Character("абвгдеёжзийклмнопрстуфхцчшщьыъэюя".charAt(i)));
            decodeTable.put(new Character("АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЫЪЭЮЯ".charAt(i)), new Character("юабцдеёфгхийклмнопярстужвьыэшзщчъ".charAt(i)));
            decodeTable.put(new Character("абвгдеёжзийклмнопрстуфхцчшщьыъэюя".charAt(i)), new Character("ЮАБЦДЕЁФГХИЙКЛМНОПЯРСТУЖВЬЫЭШЗЩЧЪ".charAt(i)));            
        }
        int i = 0;
        entityNames = new String[4];
        entityValues = new String[4];        
        entityNames[i] = "&quot;";
        entityValues[i] = "\"";        
        entityNames[++i] = "&nbsp;";
        entityValues[i] = " ";
        entityNames[++i] = "&gt;";
        entityValues[i] = ">";
        entityNames[++i] = "&lt;";
        entityValues[i] = "<";        
        
    }
 
    /**
     * Replaces each character found in encodeTable and keeps all others; the encoding menu of
     * state 39 applies it to the message body.
     */
    private static String convertWinToKoi(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c;
            Character replacement = (Character) encodeTable.get(new Character(c = text.charAt(i)));
            buffer.append(replacement != null ? replacement.charValue() : c);
        }
        return buffer.toString();
    }

    /**
     * Replaces each character found in decodeTable and keeps all others, reversing
     * convertWinToKoi.
     */
    private static String convertKoiToWin(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c;
            Character replacement = (Character) decodeTable.get(new Character(c = text.charAt(i)));
            buffer.append(replacement != null ? replacement.charValue() : c);
        }
        return buffer.toString();
    }

    /**
     * Maps a windows-1251 byte to Unicode for Cyrillic letters only. Bytes 192 to 255 become
     * U+0410 to U+044F, 168 and 184 become Ё and ё, and every other byte keeps its numeric value;
     * for example, 200 gives U+0418.
     */
    public static final char cp1251ToChar(byte b) {
        int unsigned = b & 255;
        char c = (char)unsigned;
        if (unsigned >= 192 && unsigned <= 255) {
            c = (char)(1040 + (unsigned - 192));
        } else if (unsigned == 168) {
            c = '\u0401';
        } else if (unsigned == 184) {
            c = '\u0451';
        }
        return c;
    }

    /**
     * Percent-encodes every character up to '(' and from U+0080 up, plus '[' and ']', using
     * unpadded lower-case hex; letters, digits, ',' and '=' pass through. '["a b"]' becomes
     * %5b%22a%20b%22%5d. A newline becomes the one-digit %a, and Cyrillic letters get three
     * digits, e.g. %410.
     */
    private static String urlEncode(Object value) {
        String str = value.toString();
        StringBuffer buf = new StringBuffer();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c;
            if ((c = str.charAt(i)) <= '(' || c >= '\u0080') {
                buf.append('%');
                buf.append(Integer.toHexString((int) c));
            } else {
                if (c == '[' || c == ']') {
                    buf.append('%');
                    buf.append(Integer.toHexString((int) c));
                } else {
                    buf.append(c);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Encodes Cyrillic letters as UTF-8 percent pairs: 'А' (U+0410) as %D0%90 and 'р' (U+0440) as
     * %D1%80, the second byte in lower-case hex. ASCII from '-' up passes through except ':' to
     * '?'. An existing %uXXXX escape is copied whole. Anything else becomes % and at least two hex
     * digits, e.g. a space gives %20.
     */
    private static String urlEncodeCyrillic(Object value) {
        String str = value.toString();
        StringBuffer buf = new StringBuffer();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c;
            int code = (c = str.charAt(i));
            if (c == '\u0401') {
                buf.append("%D0%81");
            } else if (code == '\u0451') {
                buf.append("%D1%91");
            } else if (code >= '\u0410' && code <= '\u042f') {
                code = 144 + (code - 1040);
                buf.append("%D0%");
                buf.append(Integer.toHexString(code));
            } else if (code >= '\u0430' && code <= '\u043f') {
                code = 176 + (code - 1072);
                buf.append("%D0%");
                buf.append(Integer.toHexString(code));
            } else if (code >= '\u0440' && c <= '\u044f') {
                code = 128 + (code - 1088);
                buf.append("%D1%");
                buf.append(Integer.toHexString(code));
            } else if (c > ',' && c < '\u0080' && (c < ':' || c > '?')) {
                buf.append(c);
            } else if (c == '%' && i < len - 5 && str.charAt(i + 1) == 'u' && Character.digit(str.charAt(i + 2), 16) >= 0 && Character.digit(str.charAt(i + 3), 16) >= 0 && Character.digit(str.charAt(i + 4), 16) >= 0 && Character.digit(str.charAt(i + 5), 16) >= 0) {
                buf.append(str.substring(i, i + 6));
                i += 5;
            } else {
                buf.append('%');
                String hex = Integer.toHexString((int) c);
                if (hex.length() == 1) {
                    buf.append('0');
                }
                buf.append(hex);
            }
        }
        return buf.toString();
    }

    /**
     * Left-pads with zeros to two characters whatever digits is: 7 gives '07' and 12 stays '12'. A
     * one-digit negative such as -1 is already two characters and stays as it is.
     */
    private static String padToTwoDigits(int number, int digits) {
        String text;
        int len = (text = Integer.toString(number)).length();
        if (len < 2) {
            StringBuffer buf = new StringBuffer();
            while (len < 2) {
                buf.append('0');
                len++;
            }
            buf.append(text);
            text = buf.toString();
        }
        return text;
    }

    /**
     * Replaces the four known entities and copies everything else, so '&lt;b&gt; &amp;' gives '<b>
     * &amp;'.
     */
    public static String decodeHtmlEntities(String text) {
        StringBuffer sb = new StringBuffer();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch;
            if ((ch = text.charAt(i)) == '&') {
                boolean replaced = false;
                try {
                    for (int j = 0; j < entityNames.length && !replaced; j++) {
                        String entity = entityNames[j];
                        if (text.startsWith(entity, i)) {
                            i += entity.length() - 1;
                            sb.append(entityValues[j]);
                            replaced = true;
                            continue;
                        }
                    }
                    if (replaced) continue;
                } catch (Exception e) {}
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Returns the cached Integer equal to value if internObject stored one; otherwise it returns a
     * fresh Integer without adding it to the table.
     */
    public static final Integer internInteger(int value) {
        Integer obj = new Integer(value);
        Object cached;
        return (Integer)((cached = internTable.get(obj)) != null ? cached : obj);
    }

    /**
     * Returns the canonical instance equal to obj, storing obj as canonical when none exists; the
     * JSON reader uses it so that equal keys share one String.
     */
    private static final Object internObject(Object obj) {
        if (obj == null) {
            return null;
        }
        Object cached;
        if ((cached = internTable.get(obj)) != null) {
            return cached;
        }
        internTable.put(obj, obj);
        return obj;
    }

    /**
     * Adds the record only when its key, element 0, contains '@' and no record already has that
     * key; adding {"x", ...} or a second {"a@b", ...} changes nothing.
     */
    private static void addRecordIfAbsent(Vector vector, String record[]) {
        String key;
        if ((key = record[0]).indexOf("@") != -1) {
            boolean exists = false;
            Enumeration enumeration = vector.elements();
            while (enumeration.hasMoreElements()) {
                if (key.equals(((String[]) enumeration.nextElement())[0])) {
                    exists = true;
                }
            }
            if (!exists) {
                vector.addElement(record);
            }
        }
    }

    /**
     * Writes the record count, then elements 0 to 2 of each record with writeUTF; a null vector
     * writes count 0. loadRecords reads the same layout.
     */
    private static void writeRecords(Vector vector, DataOutputStream out) throws IOException {
        int count = vector != null ? vector.size() : 0;
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            String record[] = (String[]) vector.elementAt(i);
            out.writeUTF(record[0]);
            out.writeUTF(record[1]);
            out.writeUTF(record[2]);
        }
    }

    /**
     * Pairs the comma-separated names with the values, which are split the same way after entity
     * decoding, adding {name, value, ""} records through addRecordIfAbsent. values needs at least
     * as many items as names. State 23 passes the Cc text for both.
     */
    public static final Vector zipRecords(String names, String values) {
        Vector result = new Vector();
        Vector nameList = splitCommaList(names);
        Vector valueList = splitCommaList(decodeHtmlEntities(values));
        int count = nameList.size();
        for (int i = 0; i < count; i++) {
            String record[] = newAddress((String)nameList.elementAt(i), (String)valueList.elementAt(i));
            addRecordIfAbsent(result, record);
        }
        return result;
    }

    /**
     * Reads a record store written by saveRecords. For 'accounts' the account index comes first,
     * then the records, which are filtered through addRecordIfAbsent. A missing or short store
     * gives an empty Vector, and accountIndex keeps any value read before the failure.
     */
    private static Vector loadRecords(String filename) {
        DataInputStream input = null;
        try {
            Vector result;
            try {
                input = readRecordStore(filename);
                if (filename.equals("accounts")) {
                    accountIndex = input.readInt();
                }
                Vector records = new Vector();
                int count = input.readInt();
                for (int i = 0; i < count; i++) {
                    addRecordIfAbsent(records, new String[]{
                        input.readUTF(), input.readUTF(), input.readUTF()
                    });
                }
                result = records;
            } catch (Throwable ex) {
                result = new Vector();
            }
            return result;
        } finally {
            try {
                input.close();
            } catch (Throwable ex) {}
        }
    }

    /**
     * Rewrites a record store from vector; for 'accounts' it first stores the index of
     * accountLogin. Failures are ignored.
     */
    private static void saveRecords(Vector vector, String filename) {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(baos = new ByteArrayOutputStream());
            if (filename.equals("accounts")) {
                // Scans from the end down to index 1 for the current login; index 0 results both
                // when it matches and when nothing does. With three accounts and the login at
                // index 1, the store records 1.
                for (accountIndex = vector.size() - 1; accountIndex > 0 && !((String[]) vector.elementAt(accountIndex))[0].equals(accountLogin); accountIndex--);
                dos.writeInt(accountIndex);
            }
            writeRecords(vector, dos);
            byte data[] = baos.toByteArray();
            writeRecordStore(filename, data);
        } catch (Throwable e) {}
    }

    /**
     * Shallow copy: the new Vector holds the same record arrays.
     */
    public static final Vector copyRecords(Vector vector) {
        Vector result = new Vector();
        if (vector != null) {
            for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); result.addElement(enumeration.nextElement()));
        }
        return result;
    }

    /**
     * Returns the first record of the list, or null for a null or empty list.
     */
    private static String[] firstRecord(Vector vector) {
        if (vector != null && vector.size() > 0) {
            return (String[]) vector.elementAt(0);
        }
        return null;
    }

    /**
     * Splits at commas, with an implied comma at the end: 'a@x, b@y' gives 'a@x' and 'b@y', while
     * 'a,b' gives 'a' and an empty item because the 'b' is dropped.
     */
    private static final Vector splitCommaList(String text) {
        Vector result = new Vector();
        StringBuffer buf = new StringBuffer();
        int len = text.length();
        boolean newItem = true;
        for (int i = 0; i <= len; i++) {
            char c = i < len ? text.charAt(i) : ',';
            if (newItem) {
                if (c == ',') {
                    result.addElement(buf.toString());
                    buf.setLength(0);
                    newItem = false;
                } else {
                    buf.append(c);
                }
            } else {
                // the character right after each comma is skipped
                newItem = true;
            }
        }
        return result;
    }

    /**
     * Removes only the last record whose key equals key, then stops.
     */
    private static void removeRecordByKey(Vector vector, String key) {
        for(int i = vector.size() - 1; i >= 0; i--) {
            if(key.equals(((String[])vector.elementAt(i))[0])) {
                vector.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Joins display names with '; ', using the email when the name is null or empty.
     */
    private static String joinRecordNames(Vector vector) {
        StringBuffer buf = new StringBuffer();
        if (vector != null) {
            Enumeration enumeration = vector.elements();
            while (enumeration.hasMoreElements()) {
                if (buf.length() > 0) {
                    buf.append("; ");
                }
                String record[];
                if ((record = (String[]) enumeration.nextElement())[1] != null && record[1].length() != 0) {
                    buf.append(record[1]);
                } else {
                    buf.append(record[0]);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Joins the record keys with commas, wrapping each in <> unless it already starts with '<', so
     * {a@x} and {<b@y>} give '<a@x>,<b@y>'.
     */
    private static String joinBracketed(Vector vector, char separator, boolean first) {
        StringBuffer buf = new StringBuffer();
        if (vector != null) {
            Enumeration enumeration = vector.elements();
            boolean isFirst = true;
            while (enumeration.hasMoreElements()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buf.append(',');
                }
                String key;
                boolean needsBrackets = !(key = ((String[]) enumeration.nextElement())[0]).startsWith("<");
                if (needsBrackets) {
                    buf.append('<');
                }
                buf.append(key);
                if (needsBrackets) {
                    buf.append('>');
                }
            }
        }
        return buf.toString();
    }

    /**
     * Sets up shared state in dependency order. internTable comes before internObject and the JSON
     * markers, and colorTable before initPalette. The options record is read before fonts, palette
     * and canvas mode, and the canvas is made before the form vectors and stored lists. Any
     * failure replaces the screen with a plain form showing the exception.
     */
    public static final void initialize(MIDlet midlet, int width, int height, int fullWidth, int fullHeight) {
        try {
            MailClient.midlet = midlet;
            selectionCache = new Hashtable();
            internTable = new Hashtable();
            // nullValue is the interned MIDlet, an object that no parsed JSON value can equal.
            trueValue = (Boolean)internObject(new Boolean(true));
            falseValue = (Boolean)internObject(new Boolean(false));
            nullValue = internObject(MailClient.midlet);
            colorTable = new int[][]{makeColorRange(7829367, 13421772), {7829503}, {16777215}, {10526975}, {4465152}, makeColorRange(16777215, 14655343), makeColorRange(16777215, 16759620), {16777215}, {7811857}, {14505216}, makeColorRange(16742144, 11158528), {17578}, {7829503}, {16777215}, {11579647}};
            initTransliteration();
            requestHeaders = new Hashtable();
            sessionCookies = new Hashtable();
            putHeader("Accept-Charset", "windows-1251");
            putHeader("Connection", "close");
            savedCheckVer = true;
            fontSize = Font.SIZE_SMALL;
            DataInputStream input = null;
            try {
                // Defaults are set before reading, and each field is overwritten as it is read. A
                // missing store therefore keeps all defaults, and a short one keeps those not yet
                // reached.
                counter = 5;
                savedUseGreeting = true;
                savedUseCaption = true;
                greeting = "\u0417\u0434\u0440\u0430\u0432\u0441\u0442\u0432\u0443\u0439\u0442\u0435,"; // Здравствуйте,
                caption = "C \u0443\u0432\u0430\u0436\u0435\u043d\u0438\u0435\u043c"; // C уважением
                input = readRecordStore("options");
                fullScreen = input.readBoolean();
                quoteOnReply = input.readBoolean();
                counter = input.readInt();
                savedUseGreeting = input.readBoolean();
                savedUseCaption = input.readBoolean();
                greeting = input.readUTF();
                caption = input.readUTF();
                softKeyReverse = input.readBoolean();
                fontShadow = input.readBoolean();
                savedCheckVer = input.readBoolean();
                fontSize = input.readInt();
                colorSchemeSetting = input.readInt();
            } catch (Throwable e) {}
            finally {
                try {
                    input.close();
                } catch (Throwable e) {}
            }
            icons = ThemedCanvas.load("/i.png");
            extraIcons = ThemedCanvas.load("/j.png");
            lineBreak = new ItemLayout(2);
            initFonts();
            initPalette(colorSchemeSetting);
            // busy and fullScreenApplied start equal to the stored reversal and full-screen
            // settings.
            busy = softKeyReverse;
            fullScreenApplied = fullScreen;
            TextElement.maxLineWidth = width - 20;
            canvas = new GameScreen(width, height, fullWidth, fullHeight, 0);
            formStack = new Vector();
            formXs = new Vector();
            formYs = new Vector();
            canvas.setFullScreen(fullScreenApplied);
            savedAccounts = loadRecords("accounts");
            loadRecords("abook");
            lock = new Object();
        } catch (Throwable t) {
            Form form = new Form("log");
            form.append(new StringBuffer().append(t).append("\n").toString());
            Display.getDisplay(midlet).setCurrent(form);
        }
    }

    /**
     * Main loop. It shows the canvas, prepares the account list for later, and starts in state 42.
     * While the canvas is hidden it sleeps 100 ms; otherwise it runs processState and either
     * repaints or sleeps 10 ms. It stops when processState returns non-null, and opens a String
     * result with platformRequest. Any Throwable ends the loop silently.
     */
    public static final void runLoop() {
        try {
            setCurrentScreen(canvas);
            Vector accountList = savedAccounts;
            String key = "accounts";
            Vector list = accountList;
            accountsReturnState = -1;
            accounts = list;
            accountsKey = key;
            UpdateChecker.needsUpdate = true;
            UpdateChecker.returnState = 1;
            state = 42;
            Object result;
            do {
                if (!canvas.isShown()) {
                    Thread.yield();
                    Thread.sleep(100L);
                } else {
                    if ((result = processState()) != null) {
                        break;
                    }
                    if (repaintPending) {
                        try {
                            canvas.repaint();
                        } catch (Throwable t) {}
                    } else {
                        try {
                            // While idle, the collector runs on one tick in ten.
                            if (stateTicks % 10 == 5) {
                                System.gc();
                            }
                            Thread.sleep(10L);
                        } catch (Throwable t) {}
                    }
                }
            } while (true);
            if (result instanceof String) {
                midlet.platformRequest((String)result);
            }
        } catch (Throwable e) {
            return;
        }
    }
    /**
     * One tick of the state machine, run under lock. On a state's first tick it stamps
     * lastRequestTime, clears input, builds the screen (often starting a request) and restores the
     * remembered selection. On later ticks it turns the pending key into form navigation or a soft
     * key choice. Then the handler picks nextState: 0 returns null, -1 returns lock to quit, and
     * 41 returns alertUrl. Any other value saves the selection, switches state and recurses to
     * build the new screen at once.
     */
    private static final Object processState() {
        synchronized (lock) {
            if (stateTicks == 0) {
                repaintPending = true;
                lastRequestTime = System.currentTimeMillis();
                currentCommand = null;
                pendingKey = 0;
                switch (state) {
                    // Reads the bundled /id.txt byte by byte into clientId. A read error keeps
                    // what was read so far and still closes the stream.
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
                            // formatVersionCode turns a version such as 1.2.3 into 01020003.
                            clientParams = new StringBuffer().append("&id=").append(clientId).append("&ver=")
                                    .append(formatVersionCode(midlet.getAppProperty("MIDlet-Version"))).toString();
                            break;
                        }
                    // About screen listing the program name, version, platform property and total
                    // and free heap. One of its soft keys leads to the update check, state 40, and
                    // the other back to the settings menu, state 3.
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
                    // Settings menu with three entries; state 3 maps them to the account list, the
                    // about screen and the interface form.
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
                    // Builds the interface form from the working copies, with labels for the
                    // current font size and scheme. The framed fSize and cScheme items let
                    // handleSettingsForm open their lists.
                    case 4:
                        {
                            String fontName = fontSizeOption == Font.SIZE_SMALL ? "\u041c\u0430\u043b\u0435\u043d\u044c\u043a\u0438\u0439"
                                    : fontSizeOption == Font.SIZE_MEDIUM ? "\u0421\u0440\u0435\u0434\u043d\u0438\u0439"
                                    : "\u0411\u043e\u043b\u044c\u0448\u043e\u0439";
                            String schemeName = colorSchemeIndex == 0 ? "\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u0430\u044f"
                                    : colorSchemeIndex == 1 ? "\u0424\u0438\u043e\u043b\u0435\u0442\u043e\u0432\u0430\u044f"
                                    : colorSchemeIndex == 2 ? "\u0417\u0435\u043b\u0435\u043d\u0430\u044f"
                                    : colorSchemeIndex == 3 ? "\u0420\u043e\u0437\u043e\u0432\u0430\u044f"
                                    : "\u0413\u043e\u043b\u0443\u0431\u0430\u044f";
                            Form2 form = new Form2(0, 53, "\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441");
                            Form2 settingsForm;
                            (settingsForm = form.addElement(TextElement.createToggle(flagUseGreeting,
                                    "\u0412\u0441\u0442\u0430\u0432\u043b\u044f\u0442\u044c \u043f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u0435",
                                    "flagUseGreeting"))
                                    .addElement(TextElement.createPlainText("\u0422\u0435\u043a\u0441\u0442 \u043f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u044f"))
                                    .addElement(TextElement.createTextBox(200, greetingText, "textFieldGreeting"))
                                    .addElement(TextElement.createToggle(flagUseCaption,
                                    "\u0412\u0441\u0442\u0430\u0432\u043b\u044f\u0442\u044c \u043f\u043e\u0434\u043f\u0438\u0441\u044c",
                                    "flagUseCaption"))
                                    .addElement(TextElement.createPlainText("\u0422\u0435\u043a\u0441\u0442 \u043f\u043e\u0434\u043f\u0438\u0441\u0438"))
                                    .addElement(TextElement.createTextBox(200, captionText, "textFieldCaption"))
                                    .addElement(TextElement.createToggle(flagQuote,
                                    "\u0426\u0438\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u043f\u0440\u0438 \u043e\u0442\u0432\u0435\u0442\u0435",
                                    "flagQuote"))
                                    .addElement(TextElement.createToggle(flagShadow, "\u0422\u0435\u043d\u044c \u0443 \u0448\u0440\u0438\u0444\u0442\u0430",
                                    "flagShadow"))
                                    .addElement(TextElement.createToggle(checkVer,
                                    "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f",
                                    "checkVer")))
                                    .addElement(TextElement.createToggle(flagFullScreen, "\u041f\u043e\u043b\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d",
                                    "flagFullScreen"));
                            settingsForm.addElement(TextElement.createToggle(flagSKReverse,
                                    "\u0420\u0435\u0432\u0435\u0440\u0441 \u0441\u043e\u0444\u0442\u043a\u043b\u0430\u0432\u0438\u0448",
                                    "flagSKReverse"))
                                    .addElement(TextElement.createPlainText("\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430"))
                                    .addElement(TextElement.createFramed(-1, fontName, "fSize").setBorderStyle(2).setValue(fontName))
                                    .addElement(TextElement.createPlainText("\u0426\u0432\u0435\u0442\u043e\u0432\u0430\u044f \u0441\u0445\u0435\u043c\u0430"))
                                    .addElement(TextElement.createFramed(-1, schemeName, "cScheme").setBorderStyle(2).setValue(schemeName));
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
                    // Alert from showAlert. With alertUrl set it gets yes and no keys for the
                    // update download; otherwise it gets only a back key.
                    case 7:
                        if (alertUrl == null) {
                            showFormTop(null, "\u041d\u0430\u0437\u0430\u0434", Form2.newAlert(alertTitle).addElement(TextElement.createPlainText(alertText)));
                            break;
                        }
                        showFormTop("\u0414\u0430", "\u041d\u0435\u0442", Form2.newAlert(alertTitle).addElement(TextElement.createPlainText(alertText)));
                        break;
                    // Starts the auth GET. The login is split at the first '@', the user part and
                    // the password are encoded by urlEncodeCyrillic, and a doubled '@' before the
                    // host is dropped. sessionCookies is reset so that only the cookie from this
                    // reply counts.
                    case 8:
                        {
                            showWaiting("\u0410\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u044f");
                            String login = accountLogin;
                            int atIndex = login.indexOf(64);
                            String user = login.substring(0, atIndex);
                            String host = login.substring(atIndex + 1);
                            sessionCookies = new Hashtable<>();
                            String password = accountPassword;
                            startRequest(new MailClient(0,
                                    new StringBuffer().append("/cgi-bin/auth?Login=").append(urlEncodeCyrillic(user)).append('@')
                                    .append(host.startsWith("@") ? host.substring(1) : host).append("&Password=").append(urlEncodeCyrillic(password))
                                    .append("&lite=1").append(clientParams).toString()));
                            break;
                        }
                    case 9:
                        showFolderPicker();
                        break;
                    case 10:
                        {
                            showWaiting("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438 \u043e \u044f\u0449\u0438\u043a\u0435");
                            MailClient request = buildMailboxRequest(0);
                            startRequest(request);
                            break;
                        }
                    case 11:
                        showMessageList();
                        break;
                    // Starts step 0 of the folder load. A full reload shows a cancellable progress
                    // box; a next-page load shows a box without soft keys.
                    case 12:
                        {
                            if (listLoading) {
                                showWaiting("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0441\u043f\u0438\u0441\u043a\u0430 \u043f\u0438\u0441\u0435\u043c");
                            } else {
                                showProgress(-1, "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0441\u043f\u0438\u0441\u043a\u0430 \u043f\u0438\u0441\u0435\u043c");
                                setSoftKeys(null, null);
                            }
                            MailFolder folder = folderForAction;
                            startRequest(buildMailboxRequest(folder.id));
                            break;
                        }
                    // Keeps the list, remembers its selected message id and builds the actions
                    // menu. The mark command, the message submenu and delete depend on a row being
                    // selected and on whether the folder is the one named $drafts. Search is
                    // hidden in that folder and in the search results.
                    case 13:
                        {
                            popForms(1);
                            selectedMessageId = getCurrentForm().getSelectedValue();
                            MailFolder folder = currentFolder;
                            Form2 menu;
                            (menu = Form2.newMenu("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f"))
                                    .addCommand(46, "\u041d\u043e\u0432\u043e\u0435 \u043f\u0438\u0441\u044c\u043c\u043e");
                            if (selectedMessageId != null && folder != findFolderByName("$drafts")) {
                                // Command 6 with its label unmarks an already marked message;
                                // command 14 marks it.
                                int command = folder.isMarked(selectedMessageId) ? 6 : 14;
                                menu.addCommand(command, command == 6
                                        ? "\u0421\u043d\u044f\u0442\u044c \u043f\u043e\u043c\u0435\u0442\u043a\u0443"
                                        : "\u041f\u043e\u043c\u0435\u0442\u0438\u0442\u044c");
                            }
                            int checkedCount;
                            if ((checkedCount = folder.markedIds.size()) > 0) {
                                menu.addElement(TextElement.createFramed(14,
                                        new StringBuffer()
                                        .append("\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435(")
                                        .append(checkedCount).append(")").toString(),
                                        "\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435").addChild(createIcon(52)));
                            }
                            if (selectedMessageId != null && folder != findFolderByName("$drafts")) {
                                menu.addElement(TextElement.createIconCentered(38, "\u041f\u0438\u0441\u044c\u043c\u043e").addChild(createIcon(52)));
                            }
                            if (selectedMessageId != null && folder == findFolderByName("$drafts")) {
                                menu.addCommand(4, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
                            }
                            menu.addElement(TextElement.createIconCentered(20, "\u041f\u0430\u043f\u043a\u0438").addChild(createIcon(52)));
                            if (folder != findFolderByName("$drafts") && folder != findFolderByName("$found")) {
                                menu.addCommand(16, "\u041f\u043e\u0438\u0441\u043a");
                            }
                            menu.addCommand(64, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
                            menu.addCommand(66, "\u0412\u044b\u0445\u043e\u0434");
                            menu.finish();
                            showFormAligned(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    // Search form filled with the last search values, with the all-folders toggle
                    // keyed 'all'.
                    case 14:
                        showForm(new Form2(0, 53, "\u041f\u043e\u0438\u0441\u043a")
                                .addElement(TextElement.createWithIcon(47, "\u041e\u0442 \u043a\u043e\u0433\u043e:")).addElement(TextElement.createTextBox(100, searchFrom, "fieldFrom"))
                                .addElement(TextElement.createWithIcon(48, "\u041a\u043e\u043c\u0443:")).addElement(TextElement.createTextBox(100, searchTo, "fieldTo"))
                                .addElement(TextElement.createWithIcon(50, "\u0422\u0435\u043c\u0430:")).addElement(TextElement.createTextBox(2000, searchSubject, "fieldSubject"))
                                .addElement(TextElement.createWithIcon(51, "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435:"))
                                .addElement(TextElement.createTextBox(2000, searchText, "fieldMessage"))
                                .addElement(TextElement.createToggle(searchAllFolders,
                                "\u0418\u0441\u043a\u0430\u0442\u044c \u0432\u043e \u0432\u0441\u0435\u0445 \u043f\u0430\u043f\u043a\u0430\u0445",
                                "all")).pack(), "\u041f\u043e\u0438\u0441\u043a", "\u041d\u0430\u0437\u0430\u0434");
                        break;
                    // Account form. For logins ending in one of the four listed domain suffixes,
                    // the suffix moves into domain and only the user part is shown. Otherwise the
                    // whole login is shown and domain keeps the value from openAccountForm.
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
                                    .addElement(domainField = TextElement.createFramed(-1, domain, "domain").setBorderStyle(2).setValue(domain))
                                    .addElement(TextElement.createPlainText("\u041f\u0430\u0440\u043e\u043b\u044c")).addElement(TextElement.createPasswordField(16, credentials[2], "password")).pack();
                            // Mode -1, used when no account exists yet, gets a login key and an
                            // exit key; other modes get save and back.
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
                                menu.addElement(TextElement.createCenteredText("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0442\u0435\u043c\u0443"));
                            }
                            if (focusedField.equals("messageField")) {
                                menu.addOption("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0442\u0435\u043a\u0441\u0442 \u043f\u0438\u0441\u044c\u043c\u0430");
                            }
                            menu.finish();
                            showFormAligned(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    // Builds the outgoing message as a JSON table of form fields, sends it and
                    // clears sendMessage. The To and CC lists become '<a@x>,<b@y>' strings, and
                    // the draft and receipt fields come from flags 128, 2048 and 4096. Flag 2
                    // turns the send into a forward of messageId that copies its attachments
                    // instead of listing them.
                    case 19:
                        {
                            showProgress(11, "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u043f\u0438\u0441\u044c\u043c\u0430");
                            Message message = sendMessage;
                            Hashtable fields = new Hashtable<>();
                            String[] sender;
                            if ((sender = firstRecord(message.from)) != null) {
                                // The sender's display name goes out as %uXXXX escapes.
                                String senderName = sender[1];
                                StringBuffer escaped = new StringBuffer();
                                int length = senderName.length();
                                for (int index = 0; index < length; index++) {
                                    escaped.append("%u");
                                    char ch = senderName.charAt(index);
                                    String hex;
                                    // Each character becomes %u plus four hex digits, so 'Ab'
                                    // gives %u0041%u0062; urlEncodeCyrillic later copies these
                                    // escapes unchanged.
                                    for (int digits = (hex = Integer.toHexString(ch)).length(); digits < 4; digits++) {
                                        escaped.append('0');
                                    }
                                    escaped.append(hex);
                                }
                                putValue(fields, "From", escaped.toString());
                            }
                            putValue(fields, "To", joinBracketed(message.to, ',', true));
                            if (message.cc != null && message.cc.size() > 0) {
                                putValue(fields, "CC", joinBracketed(message.cc, ',', true));
                                putInt(fields, "copy", 1);
                            }
                            putValue(fields, "Subject", message.subject);
                            putValue(fields, "Body", message.body);
                            // copy is set to 1 for every message, whether or not it has CC.
                            putInt(fields, "copy", 1);
                            if (message.hasFlag(2)) {
                                putInt(fields, "formessage", 1);
                                putValue(fields, "fwd_msg", message.messageId);
                                putInt(fields, "fwd_msg_copyattach", 1);
                            }
                            putInt(fields, "send", 1);
                            putInt(fields, "draft", message.hasFlag(128) ? 1 : 0);
                            putInt(fields, "Receipt", message.hasFlag(2048) ? 1 : 0);
                            putInt(fields, "ReceiptArrived", message.hasFlag(4096) ? 1 : 0);
                            // Attachments are listed as six-field tables only when not forwarding,
                            // and FlagAttach is added when there is at least one.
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
                            String messageId = sent.messageId;
                            Vector data;
                            addValue(data = new Vector(), fields);
                            // A forward adds a back parameter that ends in the message id; the
                            // data array holds the single field table.
                            startRequest(new MailClient(1, "/cgi-bin/ajax_sendmsg")
                                    .setPostData(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_send_msg")
                                    .append(forward ? "&back=http://aj.example/cgi-bin/ajax_sendmsg?forward&id=" : "")
                                    .append(forward ? messageId : "").append(clientParams).append("&data=")
                                    .append(urlEncodeCyrillic(toJsonString(data)))));
                            sendMessage = null;
                            break;
                        }
                    case 20:
                        {
                            Form2 form = new Form2(0, 53,
                                    "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")
                                    .addElement(TextElement.createPlainText("\u0418\u043c\u044f")).addElement(TextElement.createTextBox(200, "")).addElement(TextElement.createPlainText("E-mail")).addElement(TextElement.createEmailField(200, ""));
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
                    // Requests the full data of replyMessageId as [id, "", "tag"]; state 23 then
                    // applies replyMode.
                    case 23:
                        {
                            showWaiting("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043f\u0438\u0441\u044c\u043c\u0430");
                            String messageId = replyMessageId;
                            Vector data;
                            addValue(data = new Vector(), messageId);
                            addValue(data, "");
                            addValue(data, "tag");
                            startRequest(new MailClient(0, "/cgi-bin/ajax_readmsg")
                                    .appendQuery(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_get_msg_data")
                                    .append(clientParams).append("&data=").append(urlEncode(toJsonString(data)))));
                            break;
                        }
                    // Actions menu for the opened message, replacing any menu above the message
                    // view.
                    case 24:
                        {
                            popForms(1);
                            Form2 menu = Form2.newMenu("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f")
                                    .addCommand(0, "\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c")
                                    .addCommand(0, "\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c \u0432\u0441\u0435\u043c")
                                    .addCommand(3, "\u041f\u0435\u0440\u0435\u0441\u043b\u0430\u0442\u044c")
                                    .addElement(TextElement.createIconCentered(30, "\u041a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0430").addChild(createIcon(52)))
                                    .addCommand(15, "\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438")
                                    .addCommand(5,
                                    "\u041f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u0441\u043f\u0430\u043c")
                                    .addCommand(4,
                                    "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443")
                                    .finish();
                            showFormAligned(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    // Menu for the marked messages; it keeps the list and removes the actions
                    // menu.
                    case 25:
                        {
                            popForms(2);
                            currentFolder.getMessage(selectedMessageId);
                            showFormAligned(Form2.newMenu("\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435")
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
                    // Menu for the selected message. The read toggle shows command 28 when flag 4
                    // is set and command 13 otherwise.
                    case 26:
                        {
                            popForms(2);
                            MailFolder folder = currentFolder;
                            int readCommand = folder.getMessage(selectedMessageId).hasFlag(4) ? 28 : 13;
                            showFormAligned(Form2.newMenu("\u041f\u0438\u0441\u044c\u043c\u043e")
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
                    // Sends the mark request for the Vector set by state 25 or 26, then clears
                    // markMessageList.
                    case 27:
                        {
                            showWaiting("\u041f\u043e\u043c\u0435\u0447\u0430\u044e \u043f\u0438\u0441\u044c\u043c\u0430");
                            MailClient request;
                            if (markMode == 1) {
                                request = buildMarkRequest(markMessageList, 2);
                            } else {
                                request = buildMarkRequest(markMessageList, 1);
                            }
                            startRequest(request);
                            markMessageList = null;
                            break;
                        }
                    // Complaint dialog with a delete checkbox, shown over the spamMenuDepth forms
                    // kept from the screens below.
                    case 28:
                        popForms(spamMenuDepth);
                        showFormAligned(Form2.newDialog(0).setHeader("\u0416\u0430\u043b\u043e\u0431\u0430 \u043d\u0430 \u0441\u043f\u0430\u043c")
                                .addElement(TextElement.createPlainText("\u0415\u0441\u043b\u0438 \u0432\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c\u0441\u044f, \u043d\u0430\u0436\u043c\u0438\u0442\u0435 '\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c'"))
                                .addElement(TextElement.createCheckbox("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u0430 \u0441\u043e \u0441\u043f\u0430\u043c\u043e\u043c"))
                                .pack().finish(), 4, "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c",
                                "\u041d\u0430\u0437\u0430\u0434");
                        break;
                    // Moves deleteList to the trash folder, which is found by its Russian or
                    // English name.
                    case 29:
                        {
                            showWaiting("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435");
                            Vector messages = deleteList;
                            MailFolder trash = findTrashFolder();
                            startRequest(buildMoveRequest(messages, trash.id));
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
                            addInt(data, deleteFlag);
                            startRequest(new MailClient(1, "/cgi-bin/ajax_spamabuse")
                                    .setPostData(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_spamabuse")
                                    .append(clientParams).append("&data=").append(urlEncode(toJsonString(data)))));
                            break;
                        }
                    // Account actions menu; select, edit and delete appear only when a record was
                    // selected.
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
                            showFormAligned(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    // Clears the search result folder and posts the search as [all-folders "true"
                    // or "", folder id, from, to, subject, text], with empty strings for unset
                    // fields.
                    case 33:
                        {
                            MailFolder found;
                            (found = findFolderByName("$found")).messageIds.removeAllElements();
                            found.markedIds.removeAllElements();
                            found.messages.clear();
                            found.sourceFolderIds.clear();
                            showWaiting("\u041f\u043e\u0438\u0441\u043a \u043f\u0438\u0441\u0435\u043c");
                            boolean allFolders = searchAllRequested;
                            int folderId = searchFolderId;
                            String from = searchFields[0];
                            String to = searchFields[1];
                            String subject = searchFields[2];
                            String text = searchFields[3];
                            Vector data;
                            addValue(data = new Vector(), allFolders ? "true" : "");
                            addInt(data, folderId);
                            addValue(data, from == null ? "" : from);
                            addValue(data, to == null ? "" : to);
                            addValue(data, subject == null ? "" : subject);
                            addValue(data, text == null ? "" : text);
                            startRequest(new MailClient(1, "/cgi-bin/mailbox")
                                    .setPostData(new StringBuffer().append("ajax_call=1").append("&func_name=majax_search")
                                    .append(clientParams).append("&data=").append(urlEncodeCyrillic(toJsonString(data)))));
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
                            showFormAligned(menu, 2, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    case 35:
                        showForm(new Form2(0, 53, "\u0410\u0434\u0440\u0435\u0441\u0430\u0442").addElement(TextElement.createPlainText("\u0418\u043c\u044f"))
                                .addElement(TextElement.createTextBox(32, addressEntry[1], "name")).addElement(TextElement.createPlainText("E-Mail")).addElement(TextElement.createTextBox(32, addressEntry[0], "mail")).pack(),
                                "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
                                "\u041d\u0430\u0437\u0430\u0434");
                        break;
                    // Moves moveMessages to moveFolderId; the progress text differs when the
                    // target is the trash folder.
                    case 36:
                        {
                            MailFolder trash = findTrashFolder();
                            int trashId = trash.id;
                            if (moveFolderId == trashId) {
                                showWaiting("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435");
                            } else {
                                showWaiting("\u041f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435");
                            }
                            startRequest(buildMoveRequest(moveMessages, moveFolderId));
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
                    // Encoding menu with two items keyed koiWin and winKoi, which state 39 maps to
                    // the two conversion tables.
                    case 39:
                        {
                            popForms(2);
                            Form2 menu = Form2.newMenu("\u041a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0430")
                                    .addElement(TextElement.createFramed(-1,
                                    "\u0421\u043c\u0435\u043d\u0438\u0442\u044c \u043a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0443: Koi",
                                    "koiWin").addChild(createIcon(15)).layoutText("Win"))
                                    .addElement(TextElement.createFramed(-1,
                                    "\u0421\u043c\u0435\u043d\u0438\u0442\u044c \u043a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0443: Koi",
                                    "winKoi").addChild(createIcon(7)).layoutText("Win")).finish();
                            showFormAligned(menu, 4, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
                            break;
                        }
                    // Fetches the update description from a fixed url through newRequest;
                    // handleUpdateResponse parses it.
                    case 40:
                        {
                            showWaiting("\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f");
                            MailClient request = newRequest("http://update.example/postman");
                            startRequest(request);
                            break;
                        }
                    case 42:
                        UpdateChecker.refreshUpdateFlag();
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
                // States 38, 43 and 44 preselect their lists from a stored value instead, so they
                // are excluded here.
                if (state != 38 && state != 44 && state != 43 && (savedSelection = (String) selectionCache.get(internInteger(state))) != null && (form = getCurrentForm()) != null) {
                    form.selectValue(savedSelection);
                }
            }
            int key;
            // Key codes 134152295 and 134152296 map straight to the left and right soft keys.
            if ((key = pendingKey) != 0 && stateTicks > 0) {
                if (key == 134152295) {
                    selectLeft();
                } else if (key == 134152296) {
                    selectRight();
                } else {
                    if (!keyBusy) {
                        keyBusy = true;
                        // Codes -11 and -8 always act as the right soft key. Other keys go through
                        // getGameAction to move the focus or press fire on the top form.
                        if (key != -11 && key != -8) {
                            int gameAction = canvas.getGameAction(key);
                            Form2 form = getCurrentForm();
                            int handled;
                            if (gameAction == Canvas.LEFT) {
                                if (form != null) {
                                    form.moveLeft();
                                }
                                handled = 1;
                            } else if (gameAction == Canvas.RIGHT) {
                                if (form != null) {
                                    form.moveRight();
                                }
                                handled = 1;
                            } else if (gameAction == Canvas.UP) {
                                if (form != null) {
                                    form.moveUp();
                                }
                                handled = 1;
                            } else if (gameAction == Canvas.DOWN) {
                                if (form != null) {
                                    form.moveDown();
                                }
                                handled = 1;
                            } else if (gameAction == Canvas.FIRE) {
                                if (form != null) {
                                    form.pressFire();
                                }
                                handled = 1;
                            } else {
                                handled = 0;
                            }
                            // In full screen an unhandled key may be a soft key. -21, -6 and names
                            // such as SOFT1 select left; -22, -7 and names such as SOFT2 and CLEAR
                            // select right.
                            if (handled == 0 && fullScreenApplied) {
                                // Handsets report soft keys with different codes, so key names are checked too.
                                String keyName = canvas.getKeyName(key);
                                if (key == -21) {
                                    selectLeft();
                                } else if (key == -22) {
                                    selectRight();
                                }
                                if (key != -6 && !"SEND".equals(keyName) && !"SOFT1".equals(keyName)
                                        && !"SOFTKEY 1".equals(keyName) && !"SOFT 1".equals(keyName)
                                        && !"\u0421\u041e\u0424\u0422 1".equals(keyName)) {
                                    if (key == -7 || "CLEAR".equals(keyName) || "SOFT2".equals(keyName)
                                            || "SOFTKEY 4".equals(keyName) || "SOFT 2".equals(keyName)
                                            || "\u0421\u041e\u0424\u0422 2".equals(keyName)) {
                                        selectRight();
                                    }
                                } else {
                                    selectLeft();
                                }
                            }
                        } else {
                            selectRight();
                        }
                        keyBusy = false;
                    }
                }
                pendingKey = 0;
                repaintPending = true;
            }
            int nextState;
            switch (state) {
                // Start-up. With no saved account the account form opens in mode -1 and continues
                // to login; otherwise the account at accountIndex logs in.
                case 1:
                    {
                        int result;
                        if (savedAccounts.size() == 0) {
                            result = openAccountForm(-1, 8, newEmptyAddress());
                        } else {
                            String[] account;
                            accountLogin = (account = (String[]) savedAccounts.elementAt(accountIndex))[0];
                            accountPassword = account[2];
                            loginState = 0;
                            loginBackState = 5;
                            result = 8;
                        }
                        nextState = result;
                        break;
                    }
                // One soft key returns to the settings menu (3); the other starts the update check
                // (40).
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
                // Back returns to the message list, and select resolves the highlighted entry. The
                // accounts entry shows the saved accounts with return state 3 and the about entry
                // goes to state 2. Any other entry copies the saved settings into the working
                // copies and opens the interface form.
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
                                    Vector list = savedAccounts;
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
                                    flagUseGreeting = savedUseGreeting;
                                    flagUseCaption = savedUseCaption;
                                    greetingText = greeting;
                                    captionText = caption;
                                    flagShadow = fontShadow;
                                    checkVer = savedCheckVer;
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
                // The right soft key returns accountsReturnState. Actions opens the account menu
                // for the selected record, and add opens an empty account form. Any other command
                // is a row: its owner record becomes the active account, the store is rewritten so
                // the index is remembered, and login starts.
                case 5:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if (!(command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")
                                    && !command.equals("\u0412\u044b\u0445\u043e\u0434")) {
                                if (command.equals("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f")) {
                                    TextElement item;
                                    String[] entry = (item = getCurrentForm().getSelectedItem()) != null ? (String[]) item.owner : null;
                                    accountReturnState = 5;
                                    accountEntry = entry;
                                    result = 32;
                                } else if (command.equals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c")) {
                                    result = openAccountForm(5, 5, newEmptyAddress());
                                } else {
                                    String[] entry;
                                    accountLogin = (entry = (String[]) currentCommand.owner)[0];
                                    accountPassword = entry[2];
                                    accountIndex = savedAccounts.indexOf(entry);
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
                // Exit question: yes returns -1, which ends runLoop; any other choice goes to the
                // message list.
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
                // Yes goes to state 41, which opens alertUrl; back or no returns alertReturnState.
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
                // Back returns moveReturnState. Otherwise the chosen folder name, unless it is the
                // local drafts entry, either becomes the current folder and loads from its first
                // page (moveSourceState 11) or becomes the target of a move of moveList (36).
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
                // Waits for mailbox data, then loads the folders and the real name and sets
                // currentFolder to the inbox, staying in this state.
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
                            } else if (!isResponseOk(reply)) {
                                result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                        "\u041e\u0448\u0438\u0431\u043a\u0430 1", 0);
                            } else {
                                Object root;
                                if ((root = parseResponse(reply)) == null) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430 2", 0);
                                } else if (!hasOkStatus(root)) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430 3", 0);
                                } else {
                                    Object data;
                                    loadFolders(data = elementAt(root, 2));
                                    String[] info = userInfo;
                                    String realName = getString(data, "realName");
                                    if (realName != null) {
                                        info[1] = realName;
                                    }
                                    currentFolder = findInboxFolder();
                                    result = 0;
                                }
                            }
                        }
                        nextState = result;
                        break;
                    }
                // Message list handler. Refresh clears the folder's ids, marks, messages and
                // counters and reloads from the first page; actions opens the menu; back opens the
                // search form. Any other command is a message row. In the folder named $drafts it
                // opens a new blank message; in the folder named Черновики or Drafts it loads the
                // message into the editor (mode 4); elsewhere it loads it for viewing (mode 0).
                case 11:
                    {
                        MailFolder folder = currentFolder;
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c")) {
                                folder.messageIds.removeAllElements();
                                folder.markedIds.removeAllElements();
                                folder.messages.clear();
                                folder.unreadCount = 0;
                                folder.messageCount = 0;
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
                            // Selecting the last row, when its id differs from folder.lastId,
                            // loads the next page after that id with no cancel key; the search
                            // result folder is never paged.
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
                // Folder load. Step 0 receives mailbox data, updates the folders and real name,
                // and requests the first page or the page after actionQuery. Step 1 merges the ids
                // and shows the list. A soft key press or an error returns actionReturnState. The
                // 120-second limit counts from entering the state, so it covers both requests.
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
                                if (!isResponseOk(reply)) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442 \u0441\u0435\u0440\u0432\u0435\u0440\u0430",
                                            actionReturnState);
                                } else {
                                    Object root;
                                    if ((root = parseResponse(reply)) == null) {
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u0440\u0438\u0435\u043c\u0435 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430",
                                                actionReturnState);
                                    } else if (!hasOkStatus(root)) {
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u0432\u044f\u0437\u0438 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c.",
                                                actionReturnState);
                                    } else {
                                        switch (actionStep) {
                                            case 0:
                                                {
                                                    Object data;
                                                    loadFolders(data = elementAt(root, 2));
                                                    String[] info = userInfo;
                                                    String realName = getString(data, "realName");
                                                    if (realName != null) {
                                                        info[1] = realName;
                                                    }
                                                    actionStep = 1;
                                                    MailFolder folder = folderForAction;
                                                    startRequest(buildMessagesRequest(folder.id, 10, actionQuery));
                                                    result = 0;
                                                    break;
                                                }
                                            case 1:
                                                folderForAction.mergeMessageIds(elementAt(root, 2));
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
                // Actions menu handler; select resolves the highlighted entry. New message opens
                // the editor; mark adds selectedMessageId to markedIds once; unmark removes it.
                // The marked and message entries open their submenus. Search presets the form with
                // this folder, folders opens the picker to switch folder, and settings and exit
                // open their screens.
                case 13:
                    {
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
                                    if (!folder.markedIds.contains(messageId)) {
                                        folder.markedIds.addElement(messageId);
                                    }
                                    result = 11;
                                } else if (command.equals("\u0421\u043d\u044f\u0442\u044c \u043f\u043e\u043c\u0435\u0442\u043a\u0443")) {
                                    folder.unmark(selectedMessageId);
                                    result = 11;
                                } else if (command.equals("\u041f\u043e\u043c\u0435\u0447\u0435\u043d\u043d\u044b\u0435")) {
                                    checkedMessages = folder.markedIds;
                                    result = 25;
                                } else if (command.equals("\u041f\u0438\u0441\u044c\u043c\u043e")) {
                                    result = 26;
                                } else if (command.equals("\u041f\u043e\u0438\u0441\u043a")) {
                                    int folderId = folder.id;
                                    String folderName = folder.folderName;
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
                // Search form handler. Back reloads the folder the search started from, returning
                // here on error. Search copies the fields into the search inputs, empty ones as
                // null, and starts state 33.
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
                                // The toggle's Boolean is auto-unboxed into both flags.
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
                // Account form handler. Save or login reads name, password and domain, appending
                // the domain when the name has no '@'. The entry is kept only when the name then
                // contains '@' and the password is not empty. Back returns accountFormReturnState
                // and exit returns -1. Any other command, the domain item, keeps the typed values
                // in credentials and opens the domain list.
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
                                String previousLogin = editedLogin;
                                String[] entry;
                                int saved;
                                if ((entry = name != null && name.indexOf(64) >= 0
                                        ? password != null && password.length() != 0 ? new String[]{name, "", password} : null : null)
                                        == null) {
                                    saved = 0;
                                } else {
                                    // The record under the old login is removed first, so editing
                                    // an account replaces it; the new one is added only if its
                                    // login is not already present.
                                    removeRecordByKey(accounts, previousLogin);
                                    addRecordIfAbsent(accounts, entry);
                                    saveRecords(accounts, accountsKey);
                                    saved = 1;
                                }
                                if (saved != 0) {
                                    // When the form came from the account list (return state 5),
                                    // it goes back there; otherwise the new account logs in at
                                    // once as index 0.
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
                // Compose handler. Back returns composeReturnState. Send stores the subject and
                // body and goes to state 19 when there is a sender and a recipient, and otherwise
                // shows an alert. The to and cc items save the text, then open the recipient list,
                // or the address form for a first recipient.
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
                                    if (message.getFrom().size() > 0 && message.getTo().size() > 0) {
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
                                        String[] entry = newEmptyAddress();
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
                                        String[] entry = newEmptyAddress();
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
                // Compose menu handler; select resolves the highlighted entry. Send needs a sender
                // and a recipient. Clear field empties the to or cc list depending on
                // focusedField, and clear subject and clear text reset those. Add recipient opens
                // the list or the address form as in state 17.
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
                                    if (message.getFrom().size() > 0 && message.getTo().size() > 0) {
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
                                    // The cleared body is a single space rather than an empty
                                    // string.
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
                                            String[] entry = newEmptyAddress();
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
                                            String[] entry = newEmptyAddress();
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
                // Send reply handler: cancel or failure returns sendErrorState, success returns
                // sendReturnState, and a null response keeps waiting.
                case 19:
                    {
                        Object[] reply;
                        Object root;
                        nextState = currentCommand != null ? sendErrorState
                                : System.currentTimeMillis() - lastRequestTime > 120000L
                                ? showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", sendErrorState)
                                : (reply = response) == null ? 0
                                : !isResponseOk(reply)
                                ? showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", sendErrorState)
                                : (root = parseResponse(reply)) == null
                                ? showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", sendErrorState)
                                : !hasOkStatus(root)
                                ? showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", sendErrorState)
                                : sendReturnState;
                        break;
                    }
                // Both soft keys of the add-recipient form return to the compose screen.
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
                // Recipient list handler. Back returns recipientReturnState, actions opens the
                // menu for the selected record, add opens an empty address form, and a row opens
                // its own record for editing; both forms come back here.
                case 21:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u041d\u0430\u0437\u0430\u0434")) {
                                result = recipientReturnState;
                            } else if (command.equals("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f")) {
                                TextElement item;
                                selectedRecipient = (item = getCurrentForm().getSelectedItem()) != null ? (String[]) item.owner : null;
                                result = 34;
                            } else if (command.equals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430\u0442\u0430")) {
                                String[] entry = newEmptyAddress();
                                addressEntry = entry;
                                addressDoneState = 21;
                                addressBackState = 21;
                                result = 35;
                            } else {
                                String[] entry = (String[]) currentCommand.owner;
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
                // Message load handler. On success it copies Cc, attachments and body into the
                // message from currentFolder, and clears flag 4 and lowers the unread count if the
                // flag was set. By replyMode it then shows the message or opens the editor with a
                // reply, a forward or the message itself. The greeting and caption are used only
                // when enabled.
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
                                if (!isResponseOk(reply)) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430.", messageReturnState);
                                } else {
                                    Object root;
                                    if ((root = parseResponse(reply)) == null) {
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u041e\u0448\u0438\u0431\u043a\u0430.", messageReturnState);
                                    } else if (!hasOkStatus(root)) {
                                        result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                                "\u041e\u0448\u0438\u0431\u043a\u0430.", messageReturnState);
                                    } else {
                                        Message message;
                                        boolean wasUnread = (message = currentFolder.getMessage(replyMessageId)).hasFlag(4);
                                        Object data = elementAt(root, 2);
                                        String cc;
                                        if ((cc = getString(data, "Cc")) != null) {
                                            // The Cc text is split with zipRecords, using the same
                                            // string for addresses and names.
                                            message.cc = zipRecords(cc, cc);
                                        }
                                        Object attachmentList = getValue(data, "Attachments");
                                        int count;
                                        // Each attachment becomes {FileName, FileNameShow,
                                        // FileSize, PartID, URLFileName, ContentType}, the same
                                        // layout state 19 writes back when sending.
                                        Object[] attachments = new Object[count = ((Vector) attachmentList).size()];
                                        for (int index = 0; index < count; index++) {
                                            Object attachment = elementAt(attachmentList, index);
                                            attachments[index] = new String[]{getString(attachment, "FileName"), getString(attachment, "FileNameShow"),
                                                    getString(attachment, "FileSize"), getString(attachment, "PartID"), getString(attachment, "URLFileName"),
                                                    getString(attachment, "ContentType")};
                                        }
                                        message.attachments = attachments;
                                        message.body = getString(data, "Body_Text_HTML");
                                        if (wasUnread) {
                                            message.setFlag(4, false);
                                            currentFolder.decrementUnread();
                                        }
                                        String greetingLine = savedUseGreeting ? greeting : null;
                                        String captionLine = savedUseCaption ? caption : null;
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
                // Message actions handler. The two reply entries and forward open the editor and
                // return to the message view; encoding opens state 39. Complaint, move and delete
                // act on a one-id Vector holding the opened message.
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
                                String greetingLine = savedUseGreeting ? greeting : null;
                                String captionLine = savedUseCaption ? caption : null;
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
                                    (ids = new Vector<>()).addElement(message.messageId);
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
                // Marked-messages handler. The two mark commands send checkedMessages with
                // markMode 1 or 2, and clear removes every mark of the current folder. Complaint,
                // delete and move pass the same Vector on.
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
                                    currentFolder.markedIds.removeAllElements();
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
                // Single-message menu handler. The two reply entries and forward first load the
                // message through state 23 (modes 1 to 3). The other commands wrap
                // selectedMessageId in a one-id Vector for marking, complaint, deletion or moving.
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
                // Continue reads the delete checkbox, keyed by its label, and sends the complaint;
                // the other key returns spamMessagesBackState.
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
                // Delete question: yes hands the pending list and its states to state 29; any
                // other choice returns deleteMessageErrorState.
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
                // Account menu handler. Add opens an empty form, select logs in with the record
                // and stores its index, edit opens the record in the form, and delete asks for
                // confirmation in state 37.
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
                                    result = openAccountForm(5, 5, newEmptyAddress());
                                } else if (command.equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c")) {
                                    accountLogin = accountEntry[0];
                                    accountPassword = accountEntry[2];
                                    accountIndex = savedAccounts.indexOf(accountEntry);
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
                // Search reply handler in two phases. Phase 0 reads groups {fId, mList} from
                // element 2, adds every id to the search result folder with its source folder id,
                // and posts a request for the headers of all those ids. Phase 1 loads those
                // headers into the folder and shows the list.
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
                            } else if (!isResponseOk(reply)) {
                                result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.",
                                        searchReturnState);
                            } else {
                                Object root;
                                if ((root = parseResponse(reply)) == null) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430.", searchReturnState);
                                } else if (!hasOkStatus(root)) {
                                    result = showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!",
                                            "\u041e\u0448\u0438\u0431\u043a\u0430.", searchReturnState);
                                } else if (searchPhase == 0) {
                                    // First reply lists the found ids per folder; the second fetches their headers.
                                    searchPhase = 1;
                                    currentFolder = findFolderByName("$found");
                                    Object data = elementAt(root, 2);
                                    MailFolder found = findFolderByName("$found");
                                    Vector groups = (Vector) data;
                                    found.firstId = "";
                                    found.lastId = "";
                                    Enumeration groupIter = groups.elements();
                                    while (groupIter.hasMoreElements()) {
                                        Hashtable group;
                                        Vector ids = (Vector) getValue(group = (Hashtable) groupIter.nextElement(),
                                                "mList");
                                        String folderId = getString(group, "fId");
                                        Enumeration idIter = ids.elements();
                                        while (idIter.hasMoreElements()) {
                                            Object id = idIter.nextElement();
                                            found.messageIds.addElement(id);
                                            found.sourceFolderIds.put(id, folderId);
                                        }
                                    }
                                    // currentFolder was set to the search result folder above, so
                                    // this request asks for the headers of all found ids at once.
                                    Vector messages = currentFolder.messageIds;
                                    Vector request;
                                    addValue(request = new Vector(), Integer.toString(0));
                                    addValue(request, messages);
                                    startRequest(new MailClient(1, "/cgi-bin/mailbox")
                                            .setPostData(new StringBuffer().append("ajax_call=1")
                                            .append("&func_name=ajax_get_folder_msg_list_info_part").append(clientParams)
                                            .append("&data=").append(urlEncode(toJsonString(request)))));
                                    result = 0;
                                } else {
                                    findFolderByName("$found").loadMessages(elementAt(root, 2));
                                    result = 11;
                                }
                            }
                        }
                        nextState = result;
                        break;
                    }
                // Recipient menu handler. Add and edit open the address form for an empty or the
                // selected record, and delete removes the selected address from recipientList; all
                // of them return to the list.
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
                                    String[] entry = newEmptyAddress();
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
                                    removeRecordByKey(recipientList, mail);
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
                // Address form handler. Coming from compose, with both states 17, a valid address
                // replaces the to or cc list with this single record. Coming from the list, it
                // replaces the edited record and stores the list in the message, or in the record
                // store named by recipientField for other fields. An address without '@' shows an
                // alert that returns here with the typed values kept.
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
                                        addressEntry = newAddress(mail, name);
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
                                        removeRecordByKey(recipientList, oldMail);
                                        addRecordIfAbsent(recipientList, newAddress(newMail, newName));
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
                                        addressEntry = newAddress(mail, name);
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
                // Domain list handler. It stores the choice in domain and, when the login ends in
                // one of the four listed suffixes, swaps that suffix for the chosen one before the
                // form is rebuilt.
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
                // Encoding menu handler: koiWin and winKoi rewrite the opened message body through
                // convertKoiToWin or convertWinToKoi and return to the message view.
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
                    nextState = UpdateChecker.checkForUpdate();
                    break;
                // Scheme list handler. The chosen label sets colorSchemeIndex to 0 to 4, and any
                // command, including back, returns to the interface form.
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
                // Font list handler. The chosen label sets fontSizeOption to the matching Font
                // size, and any command returns to the interface form.
                case 44:
                    {
                        int result;
                        if (currentCommand != null) {
                            String command;
                            if ((command = currentCommand.getText()).equals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c")) {
                                command = getCurrentForm().getSelectedValue();
                            }
                            if (command.equals("\u041c\u0430\u043b\u0435\u043d\u044c\u043a\u0438\u0439")) {
                                fontSizeOption = Font.SIZE_SMALL;
                            }
                            if (command.equals("\u0421\u0440\u0435\u0434\u043d\u0438\u0439")) {
                                fontSizeOption = Font.SIZE_MEDIUM;
                            }
                            if (command.equals("\u0411\u043e\u043b\u044c\u0448\u043e\u0439")) {
                                fontSizeOption = Font.SIZE_LARGE;
                            }
                            result = 4;
                        } else {
                            result = 0;
                        }
                        nextState = result;
                        break;
                    }
                // A state with no handler ends the program through -1.
                default:
                    nextState = -1;
                    break;
            }
            stateTicks++;
            // 0 keeps the state, and the next call runs the same handler again.
            if (nextState == 0) {
                return null;
            }
            // -1 returns the non-null lock object, which stops runLoop without opening anything.
            if (nextState == -1) {
                return lock;
            }
            // 41 leaves the state unchanged and hands alertUrl to runLoop, which stops looping and
            // opens it when it is a String.
            if (nextState == 41) {
                return alertUrl;
            }
            // Remember the selection of the screen being left, then enter the next one.
            Form2 form;
            String selected;
            if ((form = getCurrentForm()) != null && (selected = form.getSelectedValue()) != null) {
                selectionCache.put(internInteger(state), selected);
            }
            // Leaving a state drops any soft key choice before the next state is built.
            currentCommand = null;
            state = nextState;
            stateTicks = 0;
            repaintPending = true;
            // The recursion runs the new state's first tick at once under the same lock, so a
            // chain of transitions completes before the next paint.
            return processState();
        }
    }
    /**
     * Seeds the remembered selection of the compose screen with '.', so each openCompose replaces
     * whatever selection was kept from the last visit.
     */
    private static void initDefaults() {
        selectionCache.put(internInteger(17), ".");
    }

    // Draws the stacked forms and, when shown, the two softkey labels.
    public static final void paintScreen(ThemedCanvas g) {
        synchronized (lock) {
            repaintPending = false;
            int softkeyHeight = getSoftKeyHeight();
            int width = getScreenWidth();
            int height = canvas.getCurrentHeight();
            g.fillGradient(0, 0, width, height, colorTable[11]);
            int softkeyY = height - softkeyHeight;
            int size = formStack.size();
            for (int i = 0; i < size; i++) {
                Form2 form = (Form2) formStack.elementAt(i);
                int x = ((Integer) formXs.elementAt(i)).intValue();
                int y;
                // Forms are clamped to the full canvas height here, unlike layoutForms, which uses
                // the height above the soft keys.
                if ((y = ((Integer) formYs.elementAt(i)).intValue()) + form.height > height) {
                    form.setSize(form.width, height - y);
                }
                form.paint(g, x, y);
            }
            if (fullScreenApplied) {
                if (leftCommand != null) {
                    leftCommand.draw(g, 0, softkeyY, false);
                }
                if (rightCommand != null) {
                    rightCommand.draw(g, width - rightCommand.getWidth(), softkeyY, false);
                }
            }
        }
    }

    /**
     * Finds the inbox by its Russian name first, then by Inbox.
     */
    private static MailFolder findInboxFolder() {
        MailFolder folder;
        return (folder = findFolderByName("Входящие")) == null ? 
            findFolderByName("Inbox")
            : folder;
    }

    /**
     * Finds the trash folder by its Russian name first, then by Trash.
     */
    private static MailFolder findTrashFolder() {
        MailFolder folder;
        return (folder = findFolderByName("Корзина")) == null ? 
            findFolderByName("Trash")
            : folder;
    }

    // Adds new folders from the server list and updates the known ones.
    private static void loadFolders(Object data) {
        Object list = getValue(data, "fList");
        int size = ((Vector) list).size();
        for (int i = 0; i < size; i++) {
            Object entry;
            MailFolder folder;
            // Folders are matched by ID: known ones are updated in place and unknown ones
            // appended, so repeated loads keep the same MailFolder objects.
            if ((folder = findFolderById(getInt(entry = elementAt(list, i), "ID"))) == null) {
                folderList.addElement(new MailFolder(entry));
            } else {
                folder.parseHeader(entry);
            }
        }
        // The folder with id 2147483633 is added once, after the server folders.
        if (findFolderById(2147483633) == null) {
            folderList.addElement(new MailFolder(2147483633));
        }
        Integer.parseInt(getString(data, "fId"));
    }

    /**
     * Returns the first folder whose folderName equals name, or null; names such as $found and
     * $drafts are looked up the same way.
     */
    private static MailFolder findFolderByName(String name) {
        for (Enumeration enumeration = folderList.elements(); enumeration.hasMoreElements();) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if (folder.folderName.equals(name)) {
                return folder;
            }
        }
        return null;
    }

    private static MailFolder findFolderById(int id) {
        for (Enumeration enumeration = folderList.elements(); enumeration.hasMoreElements();) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if (folder.id == id) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Removes the id from the ids and marks of every folder holding it and resets those folders'
     * firstId and lastId.
     */
    private static void removeMessageFromFolders(String id) {
        Enumeration enumeration = folderList.elements();
        while (enumeration.hasMoreElements()) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if (folder.messageIds.contains(id)) {
                folder.messageIds.removeElement(id);
                folder.markedIds.removeElement(id);
                folder.firstId = "";
                folder.lastId = "";
            }
        }
    }

    /**
     * Returns the message from the first folder that has it, or null.
     */
    private static Message findMessage(String messageId) {
        Message message = null;
        for (Enumeration enumeration = folderList.elements(); enumeration.hasMoreElements();) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if ((message = folder.getMessage(messageId)) != null) {
                break;
            }
        }
        return message;
    }

    private static MailFolder findFolderContaining(String messageId) {
        for (Enumeration enumeration = folderList.elements(); enumeration.hasMoreElements();) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if (folder.getMessage(messageId) != null) {
                return folder;
            }
        }
        return null;
    }

    private static String[] newEmptyAddress() {
        return new String[] {"", "", ""};
    }

    private static String[] newAddress(String email, String displayName) {
        return new String[] { email, displayName, "" };
    }

    /**
     * Returns a record only when the email contains '@'; state 35 treats null as rejected input.
     */
    private static String[] parseRecipient(String email, String displayName) {
        return email != null && email.indexOf('@') >= 0 ? 
            new String[] { email, displayName, "" }
            : null;
    }

    /**
     * Reads the stream to its end in 512-byte chunks and returns the bytes. An I/O error is
     * rethrown as RuntimeException with the original text, which readResponse turns into code 6.
     */
    public static final byte[] readAllBytes(DataInputStream in) {
        ByteArrayOutputStream out = null;
        DataOutputStream dataOut = null;
        try {
            dataOut = new DataOutputStream(out = new ByteArrayOutputStream());
            byte chunk[] = new byte[512];
            int count = 0;
            do {
                if (count < 0) {
                    return out.toByteArray();
                }
                if (count > 0) {
                    dataOut.write(chunk, 0, count);
                }
                count = in.read(chunk);
            } while (true);
        } catch (Throwable ee) {
            throw new RuntimeException(ee.toString());
        }
    }

    public static final int max(int first, int second) {
        if (first > second) {
            return first;
        }
        return second;
    }

    public static void setCurrentScreen(Displayable displayable) {
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    /**
     * Prepares the account form for state 16 with the given record, mode and back state, resets
     * the domain to the default suffix, and returns 16.
     */
    private static int openAccountForm(int mode, int returnState, String credentials[]) {
        editedLogin = credentials[0];
        MailClient.credentials = credentials;
        accountFormMode = mode;
        accountFormReturnState = returnState;
        domain = "@mail.ru";
        return 16;
    }

    // Handles the server reply to a spam complaint.
    private static int handleSpamResponse() {
        // A soft key press while waiting cancels to spamErrorState; the timeout and failure checks
        // follow the same pattern as the other reply handlers.
        if (currentCommand != null) {
            return spamErrorState;
        }
        if (System.currentTimeMillis() - lastRequestTime > 120000L) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", spamErrorState);
        }
        Object[] result;
        if ((result = response) == null) {
            return 0;
        }
        if (!isResponseOk(result)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", spamErrorState);
        }
        Object parsed;
        if ((parsed = parseResponse(result)) == null) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", spamErrorState);
        }
        if (!hasOkStatus(parsed)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", spamErrorState);
        }
        Object body;
        // Beyond the OK status, element 2 must report a nonzero status field. Its mList lists the
        // ids, and del tells whether they were deleted.
        if (getInt(body = elementAt(parsed, 2), "status") == 0) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", spamErrorState);
        }
        Object ids = getValue(body, "mList");
        int deleted = getInt(body, "del");
        int size = ((Vector) ids).size();
        // Only deleted messages leave the local folders, and their counters are lowered first.
        if (deleted == 1) {
            for (int i = 0; i < size; i++) {
                String id;
                Message message = findMessage(id = elementString(ids, i));
                MailFolder folder = findFolderContaining(id);
                if (message != null && folder != null && message.hasFlag(4)) {
                    folder.decrementUnread();
                }
                if (message != null && folder != null) {
                    folder.decrementMessageCount();
                }
                removeMessageFromFolders(id);
            }
        }
        return spamReturnState;
    }

    // Pads the dot-separated parts to 2, 2 and 4 digits and joins them.
    private static String formatVersionCode(String versionStr) {
        // '1.2.3' gives '01', '02' and '0003', joined as '01020003'. Missing parts become zeros,
        // so '2' becomes '02000000'.
        String parts[] = {"", "", ""};
        int index = 0;
        for (int i = 0; i < versionStr.length(); i++) {
            char ch;
            if ((ch = versionStr.charAt(i)) == '.') {
                index++;
            } else {
                parts[index] = parts[index] + ch;
            }
        }

        for (; parts[0].length() < 2;  parts[0] = '0' + parts[0]) {
            ;
        }
        for (; parts[1].length() < 2;  parts[1] = '0' + parts[1]) {
            ;
        }
        for (; parts[2].length() < 4;  parts[2] = '0' + parts[2]) {
            ;
        }
        return parts[0] + parts[1] + parts[2];
    }

    /**
     * Opens an existing store and wraps record 1 in a stream. Any failure, including a missing
     * store, returns null, and the store is closed in every case.
     */
    public static final DataInputStream readRecordStore(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } catch (Throwable ee) {
            return null;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Deletes the whole store and recreates it holding only this record, which becomes record 1 in
     * the fresh store, as readRecordStore expects. Returns false if writing fails.
     */
    public static final boolean writeRecordStore(String name, byte data[]) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Throwable ignore) {
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data.length);
            return true;
        } catch (Throwable ee) {
            return false;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Sets the message and back state for the compose screen and returns 17.
     */
    private static int openCompose(int returnState, Message message) {
        composeReturnState = returnState;
        composeMessage = message;
        initDefaults();
        return 17;
    }

    // Builds the compose form for the current message and shows it.
    private static void showComposeScreen() {
        Message message = composeMessage;
        Form2 form = new Form2(0, 53, "\u041d\u0430\u043f\u0438\u0441\u0430\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u043e");
        Vector senders = new Vector();
        if (userInfo == null) {
            userInfo = newEmptyAddress();
        }
        // The sender list is rebuilt from userInfo, replacing any From the message had. userInfo
        // is added only if its address contains '@'; otherwise the list stays empty and the send
        // commands refuse to send.
        addRecordIfAbsent(senders, userInfo);
        message.from = senders;
        form.addElement(TextElement.createWithIcon(48, "\u041a\u043e\u043c\u0443:"));
        form.addElement(TextElement.createFramed(-1, joinRecordNames(message.getTo()), "to").setBorderStyle(2).setFillColors(new int[]{16777215}));
        Vector cc;
        if ((cc = message.getCc()) != null && cc.size() > 0) {
            form.addElement(TextElement.createWithIcon(49, "\u041a\u043e\u043f\u0438\u044f:"));
            form.addElement(TextElement.createFramed(-1, joinRecordNames(cc), "cc").setBorderStyle(2).setFillColors(new int[]{16777215}));
        }
        Object[] attachments;
        if ((attachments = message.attachments).length > 0) {
            form.addElement(TextElement.createPlainText("\u0412\u043b\u043e\u0436\u0435\u043d\u0438\u044f:"));
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < attachments.length; i++) {
                String[] attachment = (String[]) attachments[i];
                buffer.setLength(0);
                buffer.append(attachment[1]);
                buffer.append(" (");
                buffer.append(attachment[2]);
                buffer.append(')');
                form.addElement(TextElement.createWithIcon(9, buffer.toString()));
            }
        }
        form.addElement(TextElement.createWithIcon(50, "\u0422\u0435\u043c\u0430:"));
        String subject;
        if ((subject = message.getSubject()) == null) {
            subject = "";
            message.subject = "";
        }
        form.addElement(TextElement.createTextBox(2000, subject, "subjectField").setFillColors(new int[]{16777215}));
        form.addElement(TextElement.createWithIcon(51, "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435:"));
        String body;
        if ((body = message.body) == null || body.length() == 0) {
            message.body = "";
        }
        String text;
        // Bodies over 8192 characters are shown cut to the text box limit, while message.body
        // keeps the full text until the form values are read back.
        if ((text = message.body).length() > 8192) {
            text = text.substring(0, 8192);
        }
        form.addElement(TextElement.createTextBox(8192, text, "messageField").setFillColors(new int[]{16777215}).freeze()).pack();
        popForms(0);
        pushForm(form, 0, 0);
        setSoftKeys("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
    }

    // Response layout: result code, HTTP status, message text, body bytes.
    private static final Object[] buildResponse(int code, Object text, int status, byte[] body) {
        return new Object[]{internInteger(code), internInteger(status), text.toString(), body};
    }

    /**
     * Error arrays carry status 0 and no body, so isResponseOk rejects them. The text gets a
     * details prefix and the exception text when there is one.
     */
    private static final Object[] buildErrorResponse(int code, String message, String details) {
        boolean hasDetails = details != null && details.length() > 0;
        return buildResponse(code,
                new StringBuffer().append(message).append(' ')
                .append(hasDetails ? "\u0414\u0435\u0442\u0430\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0438: " : "")
                .append(hasDetails ? details : ""), 0, null);
    }

    /**
     * True only for transport code 0 together with HTTP status 200.
     */
    public static final boolean isResponseOk(Object[] result) {
        if (((Integer) result[0]).intValue() == 0 && ((Integer) result[1]).intValue() == 200) {
            return true;
        }
        return false;
    }

    /**
     * Parses the body bytes as JSON. Any exception, including one from a null body, gives null.
     */
    private static Object parseResponse(Object[] result) {
        ByteArrayInputStream in = null;
        DataInputStream data = null;
        try {
            data = new DataInputStream(in = new ByteArrayInputStream((byte[]) result[3]));
            Object value = readJsonValue(data, new StringBuffer());
            return value;
        } catch (Throwable ee) {
            return null;
        } finally {
            try {
                data.close();
            } catch (Throwable ignore) {
            }
            try {
                in.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Rebuilds the four font renderers for the current fontSize; initialize and a settings save
     * call it.
     */
    private static void initFonts() {
        proportionalPlain = ThemedCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
        proportionalBold = ThemedCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSize);
        systemPlain = ThemedCanvas.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        systemBold = ThemedCanvas.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
    }

    // Icons up to 53 take their size from the icon sheet, others are 16x16.
    public static final ItemLayout createIcon(int id) {
        ItemLayout item;
        (item = new ItemLayout(0)).iconOrColor = id;
        if (id <= 53) {
            // Each icon takes six ints in icons.regions, with the width at offset 2 and the height
            // at offset 3, so icon 13 reads regions[80] and regions[81].
            item.width = icons.regions[id * 6 + 2];
            item.height = icons.regions[id * 6 + 3];
        } else {
            item.height = 16;
            item.width = 16;
        }
        return item;
    }

    /**
     * Builds a text layout item sized by the font's height and the measured width of the given
     * substring.
     */
    public static ItemLayout createTextItem(String text, int offset, int length, ThemedCanvas font, int color, int shadowColor) {
        ItemLayout item;
        (item = new ItemLayout(1)).font = font;
        item.text = text;
        item.height = font.font.getHeight();
        item.length = length;
        item.width = font.measureText(text, offset, length);
        item.offset = offset;
        item.iconOrColor = color;
        item.shadowColor = shadowColor;
        return item;
    }
}
