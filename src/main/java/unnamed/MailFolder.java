/*
 * Keeps one mail folder's state: header counts parsed from a server table, an ordered list of
 * message ids, a table from id to Message, and a list of marked ids. Header values arrive through
 * parseHeader, and message records through loadMessages or mergeMessageIds. mergeMessageIds also
 * extends the id list and realigns the first and last id bounds. Readers then use getMessage,
 * getExistingIds and the display-name and folder-type mappings.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MailFolder {
    /**
     * Every public constructor chains here, so the three final collections exist before any header
     * or message data is stored.
     */
    private MailFolder()
    {
        this.messageIds = new Vector();
        this.markedIds = new Vector();

        this.messages = new Hashtable();
    }

    public MailFolder(Object data)
    {
        this();

        parseHeader((Hashtable)data);
    }

    /**
     * Builds the local search-results folder "$found" with a fixed id. Only this constructor
     * creates sourceFolderIds; the other constructors leave it null.
     */
    public MailFolder(int ignored)
    {
        this();

        this.folderName = "$found";
        this.id = 2147483633;
        this.sourceFolderIds = new Hashtable();
    }

    /**
     * Reads the four header values through MailClient lookups. Calling it again overwrites the
     * counts and leaves loaded messages untouched.
     */
    public final void parseHeader(Object data)
    {
        this.folderName = MailClient.getString(data, "Name");
        this.messageCount = MailClient.getInt(data, "Messages");
        this.id = MailClient.getInt(data, "ID");
        this.unreadCount = MailClient.getInt(data, "Unread");
    }

    /**
     * Each record becomes a Message stored under its messageId, so a repeated id replaces the
     * earlier object. messageIds is not changed here.
     */
    public final void loadMessages(Object list)
    {
        Enumeration e = ((Vector)list).elements();

        while(e.hasMoreElements()) {
            Message message = new Message((Hashtable)e.nextElement());
            messages.put(message.messageId, message);
        }

    }

    /**
     * Merges the received id lists into messageIds: they are appended when the known
     * list is empty or they overlap its end, prepended when they overlap its start.
     */
    public final void mergeMessageIds(Object data)
    {
        Vector listLarge = (Vector)MailClient.getValue(data, "lList");
        Vector listAll = (Vector)MailClient.getValue(data, "mListAll");
        Vector listSmall = (Vector)MailClient.getValue(data, "rList");

        this.firstId = MailClient.getValue(data, "firstMsgId");
        this.lastId = MailClient.getValue(data, "lastMsgId");

        // The three id lists are concatenated in the order lList, mListAll, rList. From then on
        // they are treated as one ordered run of ids.
        Vector rows = (Vector)MailClient.getValue(data, "mList");
        Vector combined = new Vector();

        Enumeration e;

        for(e = listLarge.elements(); e.hasMoreElements(); combined.addElement(e.nextElement())) { ;
        }

        for(e = listAll.elements(); e.hasMoreElements(); combined.addElement(e.nextElement())) { ;
        }

        for(e = listSmall.elements(); e.hasMoreElements(); combined.addElement(e.nextElement())) { ;
        }

        // There are three outcomes. If messageIds is empty, or it holds the first received id but
        // not the last, the ids are appended. If it lacks the first id but holds the last, the ids
        // are inserted in order at the front. If it holds both or neither, nothing changes.
        // Example: known [a,b,c] with received [x,y,a] inserts x at 0 and y at 1, giving
        // [x,y,a,b,c].
        if(!combined.isEmpty()) {
            Object first = combined.firstElement();
            Object last = combined.lastElement();
            Object id;

            if(this.messageIds.size() != 0 && (!this.messageIds.contains(first) || this.messageIds.contains(last))) {
                if(!this.messageIds.contains(first) && this.messageIds.contains(last)) {
                    int i = 0;

                    for(e = combined.elements(); e.hasMoreElements(); ) {
                        id = e.nextElement();

                        if(!this.messageIds.contains(id)) {
                            this.messageIds.insertElementAt(id, i++);
                        }
                    }
                }
            } else {
                for(e = combined.elements(); e.hasMoreElements(); ) {
                    id = e.nextElement();

                    if(!this.messageIds.contains(id)) {
                        this.messageIds.addElement(id);
                    }
                }
            }
        }

        // The contains check also ensures the list is non-empty before firstElement is called. A
        // reported bound that is a known id but not at the front is replaced by the list's actual
        // first id.
        if(this.messageIds.contains(this.firstId) && !this.messageIds.firstElement().equals(this.firstId)) {
            this.firstId = this.messageIds.firstElement();
        }

        // Same rule for the end: a known lastId is moved to whatever id now sits last.
        if(this.messageIds.contains(this.lastId) && !this.messageIds.lastElement().equals(this.lastId)) {
            this.lastId = this.messageIds.lastElement();
        }

        // Message rows are stored whether or not the id merge changed the list.
        e = rows.elements();

        while(e.hasMoreElements()) {
            Message message = new Message((Hashtable)e.nextElement());
            this.messages.put(message.messageId, message);
        }

    }

    /**
     * Removes only the first equal entry. An id that is not marked is ignored.
     */
    public final void unmark(String messageId)
    {
        this.markedIds.removeElement(messageId);
    }

    /**
     * Known server names map to localized labels. Any other name, such as a user folder, is
     * returned unchanged.
     */
    public final String getDisplayName()
    {
        return folderName.equals("Inbox")?"Входящие":(folderName.equals("Trash")?"Корзина":(folderName.equals("Sent")?"Отправленные":(folderName.equals("Drafts")?"Черновики":(folderName.equals("$drafts")?"Локальные черновики":(folderName.equals("$found")?"Найденные":folderName)))));
    }

    public final void decrementUnread()
    {
        --unreadCount;
    }

    public final void decrementMessageCount()
    {
        --messageCount;
    }

    public final Message getMessage(String messageId)
    {
        return (Message)messages.get(messageId);
    }

    public final boolean isMarked(String messageId)
    {
        return markedIds.contains(messageId);
    }

    /**
     * Keeps messageIds order but drops ids with no loaded Message, so the result can be shorter
     * than messageIds.
     */
    public final Vector getExistingIds()
    {
        Vector v = new Vector();
        Enumeration e = messageIds.elements();
        String id;

        while(e.hasMoreElements()) {
            if(messages.get(id = (String)e.nextElement()) != null) {
                v.addElement(id);
            }
        }

        return v;
    }

    /**
     * Returns 1 for inbox and spam names, 2 for sent and draft names including the local $drafts,
     * and 3 for everything else. English and localized names are checked alike.
     */
    public final int getFolderType()
    {
        return !this.folderName.equals("Inbox") && !this.folderName.equals("Входящие") && !this.folderName.equals("Spam") && !this.folderName.equals("Сомнительные")?(!this.folderName.equals("Sent") && !this.folderName.equals("Draft") && !this.folderName.equals("Drafts") && !this.folderName.equals("$drafts") && !this.folderName.equals("Отправленные") && !this.folderName.equals("Черновики")?3:2):1;
    }

    /**
     * Non-null only for the $found folder.
     */
    public Hashtable sourceFolderIds;
    public int id;
    public String folderName;
    public int messageCount;
    public int unreadCount;
    /**
     * Ordered ids as built by mergeMessageIds. It may list ids whose Message has not been loaded
     * yet.
     */
    public final Vector messageIds;
    public final Vector markedIds;
    public final Hashtable messages;
    /**
     * Bounds of the id range last reported by the server, realigned to the list ends when those
     * bounds are known ids.
     */
    public Object firstId;
    public Object lastId;
}
