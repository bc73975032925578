package unnamed;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.midlet.MIDlet;

public final class MailClient implements Runnable {
   private byte[] dataBuffer;
   private static MailClient instance;
   private String authQuery;
   private boolean dirty;
   private int retryCount;
   private String responseText;
   private String pendingText;
   private static String emptyText = "";
   private static String errorText;
   private static int[][] valueTable;
   private static boolean searchRequested;
   private static int searchFolderId;
   private static String[] searchFields;
   private static int searchReturnState;
   private static int searchPhase;
   private static Hashtable requestHeaders;
   private static Hashtable formCache;
   public static Object[] response;
   public static Vector accounts2;
   private static String accountLogin;
   private static String accountPassword;
   private static int accountIndex;
   private static String[] userInfo;
   private static Message currentMessage;
   private static Message composeDraft;
   private static MailFolder currentFolder;
   private static String clientParams;
   private static Message sendMessage;
   private static int sendReturnState;
   private static int sendErrorState;
   private static int addressReturnState;
   private static Vector addressList;
   private static String addressField;
   private static Vector deleteList;
   private static int deleteReturnState;
   private static int deleteErrorState;
   private static Vector formStack;
   private static Vector formXs;
   private static Vector formYs;
   private static TextElement headerItem;
   private static TextElement footerItem;
   public static boolean busy;
   private static boolean fullScreenApplied;
   private static boolean keyBusy;
   public static GameScreen canvas;
   public static TextElement currentCommand;
   private static boolean repaintPending;
   public static int pendingKey;
   private static int selectedIndex;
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
   private static int colorIndex;
   private static int colorSchemeIndex;
   private static String replyMessageId;
   private static int replyMode;
   private static int messageReturnState;
   private static Vector markMessageList;
   private static int markMode;
   private static int markReturnState;
   private static int errorCode;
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
   private static int doneCode;
   private static int cancelCode;
   private static int moveFolderId;
   private static String[] recipients;
   private static String fontColorOption;
   private static String[] addressEntry;
   private static int addressReturnStateA;
   private static int addressReturnStateB;
   private static int recipientType;
   private static MailFolder folderForAction;
   private static String actionQuery;
   private static int actionReturnState;
   private static int actionStep;
   private static boolean listLoading;
   private static String currentAccount;
   public static String infoText;
   public static String infoTitle;
   public static int infoValue;
   public static String infoExtra;
   private static int loginState;
   private static int errorCode3;
   private static Hashtable primaryTable;
   private static Hashtable secondaryTable;
   private static String[] entityNames;
   private static String[] entityValues;
   private static Vector readFlaggedMessages;
   private static boolean searchAllFolders;
   private static int searchFolder;
   private static String searchFrom;
   private static String searchTo;
   private static String searchSubject;
   private static String searchText;
   private static String searchFolderName;
   public static Boolean optionFlag;
   public static Boolean secondOptionFlag;
   private static Object appHandle;
   private static Hashtable cache;
   private static Object syncObject;
   private static int refreshCounter;
   private static int frameCounter;
   public static long lastRequestTime;
   private static Hashtable settings;
   private static boolean fullScreen;
   private static boolean autoSave;
   public static boolean confirmOnDelete;
   private static int counter;
   private static boolean savedUseGreeting;
   private static boolean savedUseCaption;
   private static String greeting;
   private static String caption;
   public static boolean offline;
   public static boolean savedCheckVer;
   private static int fontHeight;
   private static int retryLimit;
   private static Vector folderList;
   public static MIDlet midlet;
   private static String accountDomain;
   private static String[] credentials;
   private static int loginResult;
   private static int loginReturnState;
   private static String domain;
   private static TextElement domainField;
   private static Vector spamList;
   private static boolean spamDeleteFlag;
   private static int spamReturnState;
   private static int errorCode2;
   private static int screenCode;
   private static Vector spamMessages;
   private static int spamReturnStateC;
   private static int spamReturnStateD;
   private static int spamType;
   public static IconCanvas iconEnvelope;
   public static ThemedCanvas iconMain;
   public static ThemedCanvas iconPaperclip;
   public static ThemedCanvas accountScreen;
   public static ThemedCanvas attachIconDown;
   private static ThemedCanvas arrowUp;
   private static ThemedCanvas arrowDown;
   private MailClient(int retryCount, String responseText) {
      this.retryCount = retryCount;
      this.responseText = responseText;
   }

   private MailClient(String query) {
      this.authQuery = query;
   }

   private final MailClient setPostData(StringBuffer buffer) {
      this.pendingText = "application/x-www-form-urlencoded";
      this.dataBuffer = buffer.toString().getBytes();
      return this;
   }

   private final MailClient appendQuery(StringBuffer buffer) {
      this.responseText = this.responseText + '?' + buffer;
      return this;
   }

   public final void run() {
      if (instance != null) {
         instance.dirty = true;
      }

      instance = this;

      try {
         Object[] result = this.fetchResponse();
         // a newer request has superseded this one; its result is dropped
         if (!this.dirty) {
            response = result;
         }
      } catch (Throwable e) {
      }

   }

   private final Object[] fetchResponse() {
      HttpConnection connection = null;

      Object[] result;
      try {
         try {
            if (this.authQuery == null) {
               connection = (HttpConnection)Connector.open("http://aj.mail.ru" + this.responseText);
            } else {
               connection = (HttpConnection)Connector.open(this.authQuery);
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
         try {
            connection.close();
         } catch (Throwable e) {
         }

      }

      return result;
   }

   private final Object[] sendRequest(HttpConnection connection) {
      Object[] result = null;

      try {
         connection.setRequestMethod(this.retryCount == 1 ? "POST" : "GET");
         Enumeration headerNames = requestHeaders.keys();

         while(headerNames.hasMoreElements()) {
            String name;
            connection.setRequestProperty(name = (String)headerNames.nextElement(), (String)requestHeaders.get(name));
         }

         Hashtable cookies = formCache;
         StringBuffer cookieLine = new StringBuffer();
         Enumeration cookieKeys = cookies.keys();

         while(true) {
            if (!cookieKeys.hasMoreElements()) {
               String cookie;
               if ((cookie = cookieLine.toString()) != null && cookie.length() > 0) {
                  new StringBuffer().append("set cookie=").append(cookie);
                  connection.setRequestProperty("Cookie", cookie);
               }

               byte[] body;
               if ((body = this.dataBuffer) != null) {
                  connection.setRequestProperty("Content-Type", this.pendingText);
                  connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                  ((OutputConnection)connection).openDataOutputStream().write(body, 0, body.length);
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
               try {
                  String key = connection.getHeaderFieldKey(index);
                  String value = connection.getHeaderField(index);
                  if (key != null || value != null) {
                     emptyText = emptyText + "*header* " + key + "=" + value + "\n";
                     new StringBuffer().append("*header* ").append(key).append("=").append(value);
                     if (key != null && value != null && value.startsWith("Mpop=") && key.toLowerCase().equals("set-cookie")) {
                        try {
                           putAll(formCache, parseParams(value));
                        } catch (Throwable e) {
                        }
                     }

                     ++index;
                     continue;
                  }
               } catch (Throwable e) {
                  ++index;
                  continue;
               }

               code = connection.getResponseCode();
               message = connection.getResponseMessage();
               result = buildResponse(0, "Код ответа: " + code + " " + message, code, readBody(stream = ((InputConnection)connection).openDataInputStream()));
               break;
            }
         } catch (Throwable e) {
            result = buildErrorResponse(6, "Ошибка получения ответа. Возможно, после отправки запроса была потеряна связь с сервером.", e.getMessage() + "(" + code + "," + message + ")");
         }
      } finally {
         try {
            stream.close();
         } catch (Throwable e) {
         }

      }

      return result;
   }
}
