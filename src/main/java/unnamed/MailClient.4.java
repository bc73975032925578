package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

public final class MailClient implements Runnable {

    private int requestType;

    // значения, полученные от сервера при авторизации (например, "Mpop")
    private static Hashtable formCache;
    // ответ сервера на последний запрос
    public static Object[] response;
    // список почтовых ящиков    
    public static Vector accounts2;
    //адрес текущего ящика
    private static String accountLogin;
    //данные о пользователе, в элементе [1] хранится realName
    private static String[] userInfo;
    //текущая папка 
    private static MailFolder currentFolder;

    public static boolean busy;
    public static GameScreen canvas;
    //нажатая в данный момент софткнопка 
    public static TextElement currentCommand;
    
    //текущий выбранный ящик
    private static String currentAccount;

    // заголовок, текст и следующее состояние для окна сообщения
    public static String alertTitle;
    public static String alertMessage;
    public static int alertState;
    // адрес загрузки новой версии, если сообщение предлагает обновление
    public static String alertUrl;
	
    //Время последнего запроса        
    public static long lastRequestTime;

    /**
     * Проверяет на наличие обновления приложения
     * @return номер следующего состояния
     */
    private static int checkForUpdate()
    {
    	if (currentCommand != null) // если уже нажата какая то кнопка выходим
    		return 2;
    	
    	try
    	{
    		System.gc();
    		Thread.sleep(50);
    	}
    	catch (Throwable t)
    	{
    	}
    	
    	if ((System.currentTimeMillis() - lastRequestTime) > 120000) // время ожидания истекло 
    		return showAlert("Ошибка", "Истекло время ожидания ответа от сервера.", 2);
    	
        Object[] cf = response;
        if (cf == null)
            return 0;
        
        if (!isOkResponse(cf))
        	return showAlert("Ошибка", "Не удалось определить наличие обновления. Повторите запрос через некоторое время.", 2);

        // ответ делится пробелами на версию, адрес и остаток
        String[] data = new String[3];
        int fieldNo = 0; 
        data[0] = data[1] = data[2] = "";
        byte[] b = (byte[])((Object[])cf)[3]; 
        for (int i = 0; i < b.length; i++) 
        { 
            char ch = cp1251ToChar(b[i]); 
            if (ch == ' ' && fieldNo <= 1)
            	++fieldNo;
            else 
                data[fieldNo] = data[fieldNo] + ch; 
        }
        
        if (data[0] == null || data[1] == null || data[2] == null)
        	return showAlert("Ошибка", "Не удалось определить наличие обновления. Повторите запрос через некоторое время.", 2);

        int thisVersion = parseVersion(midlet.getAppProperty("MIDlet-Version"));
        int newVersion = parseVersion(data[0]);

        if (newVersion > thisVersion)
        {
        	alertTitle = "Обновление";
        	alertMessage = "Доступна новая версия приложения " + data[0] + 
        			"\nВы можете загрузить эту версию, если нажмете софтклавишу \"Да\"\nПроизвести попытку загрузки?";
        	alertState = 2;
        	alertUrl = data[1];
        	return 7;
        }
        else
        	return showAlert("Обновление", "Вы используете последнюю версию программы. Обновление не требуется.", 2);
    }

    //парсер номера версии
    private static int parseVersion(String str)
    {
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
    private static int deleteAccount() {
        if (currentCommand == null) {
            return 0;
        }
        String cmd = currentCommand.getText();
        if (cmd.equals("Выбрать")) {
            cmd = getCurrentScreen().getSelectedItemText();
        }
        if (cmd.equals("Да")) {
        	Enumeration en = accounts2.elements();
        	while (en.hasMoreElements()) {
        		String[] account = (String[]) en.nextElement();        		
        		if (account[0].equals(currentAccount)) {
        			accounts2.removeElement(account);
        			break;
                 }
            }
        	saveRecords(accounts2, "accounts");
        }
        return 5;
    }

    private static int showAlert(String title, String message, int state)
    {
        alertTitle = title;
        alertMessage = message;
        alertState = state;
        alertUrl = null;
        return 7;
    }

    //обрабатывает ответы сервера при авторизации: вход, список папок, содержимое текущей папки
    private static int processLogin() {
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
        Object[] cf = response;
        if (cf == null) {
            return 0;
        }
        switch (loginState) {
        	//проверка результата авторизации
            case 0:
                if (((Integer) cf[0]).intValue() == 0) {
                    if (formCache.get("Mpop") != null) {
                        folderList= new Vector();
                        String userId = (String) accountLogin;
                        
                        //заносим значение адреса в поле userInfo
                        userInfo = newAddress(userId, "");
                        loginState = 1;
                        start2(buildMailboxRequest(0));
                        return 0;
                    } else {
                        return showAlert("Ошибка авторизации!", "Неверный логин или пароль! Возможно, вы ошиблись при вводе имени или пароля, либо выбрали домен, несоответствующий вашему почтовому ящику.\n" + emptyText, errorCode3);
                    }
                } else {
                    return showAlert("Ошибка авторизации!", "Ошибка при авторизации." + cf[2], errorCode3);
                }

            case 1:
            {
                if (!isOkResponse(cf)) {
                    return showAlert("Ошибка!", "Некорректный ответ от сервера", errorCode3);
                }
                Object result = parseResponse(cf);
                if (result == null) {
                    return showAlert("Ошибка!", "Ответ от сервера не является корректным", errorCode3);
                }
                if (!hasOkStatus(result)) {
                    return showAlert("Ошибка!", "Формат ответа от сервера не распознан", errorCode3);
                }
                Object data = elementAt2(result, 2);
                loadFolders(data);
                String user = "";
                String userNameValue = getString(data, "realName");
                if (userNameValue != null) {
                    user = userNameValue;
                    userInfo[1] = user;
                }
                currentFolder = findInboxFolder();
                
                loginState = 2;
                start2(buildMessagesRequest(0, 10, ""));
                
                return 0;
            }
            
            case 2:
            {
                if (!isOkResponse(cf))
                {
                    return showAlert("Ошибка!", "Некорректный ответ от сервера при запросе контента", errorCode3);
                }
                Object content = parseResponse(cf);
                if (content == null)
                {
                    return showAlert("Ошибка!", "При запросе контента произошла ошибка", errorCode3);
                }
                if (!hasOkStatus(content))
                {
                    return showAlert("Ошибка!", "Контент присланный сервером не является корректным", errorCode3);
                }
                currentFolder.mergeMessageIds(elementAt2(content, 2));
                return 11;
            }
            default:
                return 0;
        }
    }
    
    private static String emptyText = "";
    private static int loginState;
    // состояние, в которое переходим после ошибки
    private static int errorCode3;
    //справочник таблицы кириллических символов
    private static Hashtable encodeTable;
    private static Hashtable decodeTable;
    
    private static String[] entityNames;
    private static String[] entityValues;
    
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
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        
    }
 
    private byte[] dataBuffer; 
    
    public static MIDlet midlet;
    
    public static ThemedCanvas composeView;
    
    public static ThemedCanvas accountScreen;
    
    public static ThemedCanvas attachIconDown;
    
    private static Vector folderList;

}
