package unnamed;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class MailClient implements Runnable {
	private static int[][] colorTable;
	private static Hashtable requestHeaders;
	public static Object[] response;
	public static Vector accounts2;
	private static MailFolder currentFolder;
	private static String clientParams;
	private static Vector addressList;
	private static String addressField;
	private static int deleteReturnState;
	private static int deleteErrorState;
	private static Vector formStack;
	private static Vector formXs;
	private static Vector formYs;
	private static TextElement headerItem;
	private static TextElement footerItem;
	public static boolean busy;
	private static boolean fullScreenApplied;
	public static GameScreen canvas;
	public static TextElement currentCommand;
	private static boolean repaintPending;
	public static String alertTitle;
	public static String appVersion;
	public static int alertType;
	public static Boolean debugFlag;
	public static long lastRequestTime;
	public static boolean confirmOnDelete;
	public static ItemLayout canvas2;
	public static ThemedCanvas accountScreen;
	public static ThemedCanvas attachIconDown;
	private static ThemedCanvas arrowUp;
	private static ThemedCanvas arrowDown;

	private static void initPalette(int theme) {
		if (theme == 0) {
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

	public static final int[] getPaletteRow(int idx) {
		return colorTable[idx];
	}

	public static final int[] appendInt(int[] baseArray, int newValue) {
		int len = baseArray != null ? baseArray.length : 0;
		int[] result = new int[len + 1];
		if (len > 0) {
			System.arraycopy(baseArray, 0, result, 0, len);
		}

		result[len] = newValue;
		return result;
	}

	private static final void putString(String key, String value) {
		requestHeaders.put(key, value);
	}

	public static final void start2(MailClient rq) {
		response = null;
		new Thread(rq).start();
	}

	private static void showMessageList() {
		MailFolder folder = currentFolder;
		Form2 form = new Form2(0);
		form.fixed = true;
		form.addItem((folder.id == 2147483633 ? TextElement.createOptionItem(53, new StringBuffer().append("Найдено:").append(folder.messageIds.size()).toString()) : (folder.id == 2147483632 ? TextElement.createOptionItem(53, "Локальные черновики") : TextElement.createOptionItem(53, new StringBuffer().append(folder.getDisplayName()).append(" ").toString()).addChild(createIcon(13)).layoutText(new StringBuffer().append(folder.unreadCount).append("/").toString()).addChild(createIcon(28)).layoutText(new StringBuffer().append("").append(folder.messageCount).toString()))).addChild(createIcon(53)));
		int folderId;
		if ((folderId = folder.id) == 2147483632) {
			int count = ((Vector) null).size();

			for (int index = 0; index < count; ++index) {
				form.appendItem(buildMessageItem((Message) ((Vector) null).elementAt(index), 2, folder));
			}
		} else if (folderId == 2147483633) {
			try {
				Vector ids = folder.messageIds;
				int folderType = folder.getFolderType();
				int count = ids.size();

				for (int index = 0; index < count; ++index) {
					form.appendItem(buildMessageItem(folder.getMessage(elementString(ids, index)), folderType, folder));
				}
			} catch (Throwable ignored) {
			}
		} else {
			Vector ids = folder.getExistingIds();
			int folderType = folder.getFolderType();
			int count = ids.size();

			for (int index = 0; index < count; ++index) {
				form.appendItem(buildMessageItem(folder.getMessage(elementString(ids, index)), folderType, folder));
			}
		}

		if (folder != findFolderByName("$found")) {
			showForm(form, "Действия", "Обновить");
		} else {
			showForm(form, "Действия", "Назад");
		}

	}

	private static final TextElement buildMessageItem(Message msg, int viewMode, MailFolder folder) {
		String messageId = msg.messageId;
		boolean unread = msg.hasFlag(4);
		ThemedCanvas font = unread ? attachIconDown : accountScreen;
		ThemedCanvas dateFont = unread ? arrowDown : arrowUp;
		int ellipsisWidth = font.measureText("…", 0, 1);
		int maxWidth = getScreenWidth() - ellipsisWidth - 240 + 227 - 16;
		int textColor = msg.hasFlag(4) ? 0 : 1315920;
		TextElement heading = TextElement.createHeading(messageId).setRightLayout(3);
		TextElement item = heading.setFgColors(colorTable[13]).setBgColors(colorTable[14]).setLeftLayout(3).setPalette(colorTable[12]);
		if (folder.isHidden(messageId)) {
			item.addChild(createIcon(14));
		}

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(1);
		int month = calendar.get(2);
		int day = calendar.get(5);
		calendar.setTime(new Date(msg.date));
		// time for today's messages, date otherwise
		item.layoutTextWithOffset(year == calendar.get(1) && month == calendar.get(2) && day == calendar.get(5) ? new StringBuffer().append(padToTwoDigits(calendar.get(11), 2)).append(':').append(padToTwoDigits(calendar.get(12), 2)).toString() : new StringBuffer().append(padToTwoDigits(calendar.get(5), 2)).append('.').append(padToTwoDigits(calendar.get(2) + 1, 2)).append('.').append(padToTwoDigits(calendar.get(1) - 2000, 2)).toString(), dateFont, 7811840);
		item.layoutTextWithOffset(new StringBuffer().append(" [").append(msg.clearSize).append(" Кб] ").toString(), font, textColor);
		if (msg.hasFlag(1)) {
			item.addChild(createIcon(9));
		}

		item.addChild(canvas2);
		String[] from;
		if ((viewMode & 1) != 0 && (from = cancelRequest(msg.getFrom())) != null) {
			item.layoutTextWithOffset(truncateText(new StringBuffer().append("От: ").append(from[1]).toString(), font, maxWidth, ellipsisWidth), font, textColor);
			item.addChild(canvas2);
		}

		String[] to;
		if ((viewMode & 2) != 0 && (to = cancelRequest(msg.getTo())) != null) {
			item.layoutTextWithOffset(truncateText(new StringBuffer().append("Кому: ").append(to[1]).toString(), font, maxWidth, ellipsisWidth), font, textColor);
			item.addChild(canvas2);
		}

		item.addChild(createIcon(unread ? 13 : 28));
		item.layoutTextWithOffset(truncateText(msg.getSubject(), font, maxWidth - 22, ellipsisWidth), font, textColor);
		if (folder == findFolderByName("$found")) {
			item.addChild(canvas2);
			item.addChild(createIcon(24));
			String foundId = msg.messageId;
			item.layoutTextWithOffset(findFolderById(Integer.parseInt((String) folder.cache.get(foundId))).getDisplayName(), accountScreen, textColor);
		}

		return item;
	}

	private static final String truncateText(String text, ThemedCanvas font, int maxWidth, int ellipsisWidth) {
		String measured = text;
		if ((measured == null ? 0 : font.measureText(measured, 0, measured.length())) > maxWidth + ellipsisWidth) {
			// binary search for the prefix length that fits the width
			int low = 4;
			int high;
			int mid;
			int width;
			for (mid = (high = text.length()) + 4 >> 1; mid != low && (width = font.measureText(text, 0, mid)) != maxWidth; mid = low + high >> 1) {
				if (width > maxWidth) {
					high = mid;
				} else {
					low = mid;
				}
			}

			text = new StringBuffer().append(text.substring(0, mid + 1)).append("…").toString();
			return text;
		}
		return text;
	}

	private static void showRecipients() {
		new StringBuffer().append("r=").append(addressField);
		Form2 form = addressField.equals("to") ? new Form2(0, 53, "Кому") : (addressField.equals("cc") ? new Form2(0, 53, "Копия") : new Form2(0, 53, "Адресат"));
		Enumeration entries = addressList.elements();

		while (entries.hasMoreElements()) {
			String[] address = (String[]) entries.nextElement();
			TextElement element;
			(element = TextElement.createCenteredText(new StringBuffer().append(address[1]).append(" <").append(address[0]).append(">").toString())).owner = address;
			form.appendItem(element);
		}

		form.setTitle("Добавить адресата");
		showForm(form, "Действия", "Назад");
	}

	private static MailClient buildMailboxRequest(int accountId) {
		Vector params = new Vector();
		addInt(params, accountId);
		addValue((Object) params, (Object) "");
		addInt(params, 1);
		new StringBuffer().append("0-> ").append(toJsonString((Object) params));
		new StringBuffer().append("0=> ").append(urlEncode((Object) toJsonString((Object) params)));
		return (new MailClient(0, "/cgi-bin/mailbox")).setParams(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_get_mailbox_data").append(clientParams).append("&data=").append(urlEncode((Object) toJsonString((Object) params))));
	}

	private static MailClient buildMessagesRequest(int folderId, int pageSize, String sortField) {
		Vector params = new Vector();
		addValue((Object) params, (Object) Integer.toString(folderId));
		addValue((Object) params, (Object) Integer.toString(10));
		addValue((Object) params, (Object) "1");
		addValue((Object) params, (Object) sortField);
		addValue(params, new Vector());
		new StringBuffer().append("1-> ").append(toJsonString((Object) params));
		new StringBuffer().append("1=> ").append(urlEncode((Object) toJsonString((Object) params)));
		return (new MailClient(0, "/cgi-bin/mailbox")).setParams(new StringBuffer().append("ajax_call=1").append("&func_name=majax_get_msgs").append(clientParams).append("&data=").append(urlEncode((Object) toJsonString((Object) params))));
	}

	private static MailClient buildMoveRequest(Object messageIds, int targetFolderId) {
		Vector params = new Vector();
		addInt(params, targetFolderId);
		addValue(params, messageIds);
		new StringBuffer().append("-> ").append(toJsonString((Object) params));
		return (new MailClient(1, "/cgi-bin/mailbox")).setBody(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_move_msgs").append(clientParams).append("&data=").append(urlEncode((Object) toJsonString((Object) params))));
	}

	private static final MailClient buildMarkRequest(Object messageIds, int markType) {
		Integer mark = internInteger(markType);
		Vector marks = new Vector();
		int count = ((Vector) messageIds).size();

		for (int index = 0; index < count; ++index) {
			Hashtable entry;
			putValue(entry = new Hashtable(), "msgId", elementAt2(messageIds, index));
			putValue(entry, "mark", mark);
			addValue(marks, entry);
		}

		Vector params;
		addValue(params = new Vector(), marks);
		new StringBuffer().append("-> ").append(toJsonString((Object) params));
		return (new MailClient(1, "/cgi-bin/ajax_markmsg")).setBody(new StringBuffer().append("ajax_call=1").append("&func_name=ajax_mark_msg").append(clientParams).append("&data=").append(urlEncode((Object) toJsonString((Object) params))));
	}

	public static final MailClient newRequest(String url) {
		return new MailClient(url);
	}

	private static int refreshMailbox() {
		if (currentCommand != null) {
			return deleteErrorState;
		} else {
			Object[] result;
			Object payload;
			if (System.currentTimeMillis() - lastRequestTime > 120000L) {
				return showAlert("Ошибка!", "Ошибка.", deleteErrorState);
			} else if ((result = response) == null) {
				return 0;
			} else if (!isOkResponse(result)) {
				return showAlert("Ошибка!", "Ошибка.", deleteErrorState);
			} else if ((payload = parseResponse(result)) == null) {
				return showAlert("Ошибка!", "Ошибка.", deleteErrorState);
			} else if (!isResultOk(payload)) {
				return showAlert("Ошибка!", "Ошибка.", deleteErrorState);
			} else {
				Object groups = elementAt2(payload, 2);
				int count = ((Vector) groups).size();

				for (int index = 0; index < count; ++index) {
					Enumeration keys = ((Hashtable) elementAt2(groups, index)).keys();

					while (keys.hasMoreElements()) {
						String messageId = (String) keys.nextElement();
						Message message = findMessage(messageId);
						MailFolder folder = findFolderContaining(messageId);
						if (message != null && folder != null && message.hasFlag(4)) {
							folder.decrementUnread();
						}

						if (message != null && folder != null) {
							folder.decrementMessageCount();
						}

						removeFromFolders(messageId);
					}
				}

				return deleteReturnState;
			}
		}
	}

	public static final int getScreenWidth() {
		GameScreen screen;
		return (screen = canvas).fullScreen ? screen.height : screen.width;
	}

	private static void pushForm(Form2 form, int x, int y) {
		currentCommand = null;
		formStack.addElement(form);
		formXs.addElement(internInteger(x));
		formYs.addElement(internInteger(y));
		layoutForms();
	}

	private static void showFormAligned(Form2 form, int alignment, String leftLabel, String rightLabel) {
		alignForm(form, alignment);
		setSoftKeys(leftLabel, rightLabel);
	}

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

	private static void showFormTop(String leftLabel, String rightLabel, Form2 form) {
		alignForm(form, 4);
		setSoftKeys(leftLabel, rightLabel);
	}

	private static void showFormLeft(String leftLabel, String rightLabel, Form2 form) {
		alignForm(form, 0);
		setSoftKeys(leftLabel, rightLabel);
	}

	private static void showForm(Form2 form, String leftLabel, String rightLabel) {
		popForms(0);
		pushForm(form, 0, 0);
		setSoftKeys(leftLabel, rightLabel);
	}

	private static void setSoftKeys(String leftLabel, String rightLabel) {
		TextElement left = leftLabel != null ? TextElement.createSimpleOption(leftLabel) : null;
		TextElement right = rightLabel != null ? TextElement.createSimpleOption(rightLabel) : null;
		headerItem = left;
		footerItem = right;
		int leftType = busy ? 2 : 4;
		int rightType = busy ? 4 : 2;
		if (headerItem != null) {
			headerItem.fitWidth();
			if (!fullScreenApplied) {
				addSoftKey(new Command((String) headerItem.getValue(), leftType, 1));
			}
		} else if (!fullScreenApplied) {
			addSoftKey(new Command("", leftType, 1));
		}

		if (footerItem != null) {
			footerItem.fitWidth();
			if (!fullScreenApplied) {
				addSoftKey(new Command((String) footerItem.getValue(), rightType, 2));
			}
		} else if (!fullScreenApplied) {
			addSoftKey(new Command("", rightType, 2));
		}

		if (fullScreenApplied && (headerItem != null || footerItem != null)) {
			layoutForms();
		}

	}

	private static final void addSoftKey(Command softKey) {
		GameScreen screen = canvas;
		if (softKey.getPriority() == 1) {
			((Displayable) screen).removeCommand(screen.okCommand);
			screen.okCommand = softKey;
		} else {
			((Displayable) screen).removeCommand(screen.backCommand);
			screen.backCommand = softKey;
		}

		((Displayable) screen).addCommand(softKey);
	}

	private static final void layoutForms() {
		int count = formStack.size();
		int contentHeight = getContentHeight();

		for (int index = 0; index < count; ++index) {
			Form2 form = (Form2) formStack.elementAt(index);
			int y;
			if ((y = ((Integer) formYs.elementAt(index)).intValue()) + form.height > contentHeight) {
				form.scrollBy(form.width, contentHeight - y);
			}
		}

	}

	public static final int getContentHeight() {
		return canvas.getCurrentHeight() - getSoftKeyHeight();
	}

	public static final Form2 getCurrentForm() {
		return formStack.size() > 0 ? (Form2) formStack.lastElement() : null;
	}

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

	public static final void handlePointer(int x, int y) {
		repaintPending = true;
		if (fullScreenApplied) {
			int top = getContentHeight();
			if (headerItem != null) {
				int right = headerItem.getWidth();
				int bottom = top + headerItem.getHeight();
				if (x >= 0 && x <= right && y >= top && y <= bottom) {
					selectLeft();
					return;
				}
			}

			if (footerItem != null) {
				int screenWidth = getScreenWidth();
				int left = screenWidth - footerItem.getWidth();
				int bottom = top + footerItem.getHeight();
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

	public static final void selectLeft() {
		repaintPending = true;
		if (headerItem != null) {
			currentCommand = headerItem;
		}

	}

	public static final void selectRight() {
		repaintPending = true;
		if (footerItem != null) {
			currentCommand = footerItem;
		}

	}

	private static final int getSoftKeyHeight() {
		int height = 0;
		if (fullScreenApplied) {
			if (headerItem != null) {
				height = headerItem.getHeight();
			}

			if (footerItem != null) {
				height = max(footerItem.getHeight(), height);
			}
		}

		return height;
	}

}
