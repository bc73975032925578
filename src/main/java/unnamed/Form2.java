/*
 * Form2 lays out a vertical list of TextElement items inside a box that is either full screen
 * width or a popup narrowed by MARGIN, and tracks which item is selected and how far the body is
 * scrolled. Callers build a form with a constructor or factory, add items, then call pack or
 * finish. Key, pointer and paint calls then work on the shared fields items, selectedIndex, scroll
 * and height. Every change to content or size ends in layout, which recomputes height and calls
 * reveal so that scroll stays clamped to the current view. When fixed is set, item 0 is drawn as a
 * pinned header above the scrolling body and can never take focus.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class Form2
{
    /**
     * Inner padding on each side of the box, in pixels; inner width is width minus twice PAD.
     */
    private static final int PAD = 3;
    /**
     * Vertical space added after every item and after the title; itemTop counts one GAP after the
     * last item too.
     */
    private static final int GAP = 2;
    /**
     * Total width a popup gives up from the screen width, so a popup is MARGIN pixels narrower
     * than a full-screen form.
     */
    private static final int MARGIN = 8;
    public Vector items;
    /**
     * Index of the focused item, or -1 when nothing is focused; navigation only ever sets it to an
     * index that isFocusable accepts.
     */
    public int selectedIndex;
    public int width;
    public int height;
    /**
     * When true, item 0 is a pinned header: it is skipped by itemTop, by hit testing and by focus,
     * and its height is counted in bodyTop.
     */
    public boolean fixed;
    /**
     * When true, moveUp, moveDown, paging, pressFire and pointerDown all return without doing
     * anything.
     */
    public boolean modal;
    /**
     * Only decides whether paint draws the scroll bar; scrolling itself works either way.
     */
    public boolean scrollable;
    /**
     * Only mode 0 lets items take focus, so forms in any other mode have no selection.
     */
    private final int mode;
    private final boolean popup;
    private TextElement title;
    /**
     * Upper bound for height; a full-screen form always takes exactly this height.
     */
    private int maxHeight;
    /**
     * Pixel offset of the body; scrollTo keeps it between 0 and content height minus view.
     */
    private int scroll;

    /**
     * Width must be set before fit, because fit sizes the title from this.width; layout runs last,
     * after the title exists, so height includes it.
     */
    private Form2(int mode, boolean popup, int titleIcon, String title)
    {
        this.items = new Vector();
        this.selectedIndex = -1;
        this.mode = mode;
        this.popup = popup;
        this.width = popup ? MailClient.getScreenWidth() - MARGIN : MailClient.getScreenWidth();
        this.maxHeight = MailClient.getContentHeight();
        if(title != null)
        {
            this.title = TextElement.createOptionItem(titleIcon, title);
            this.fit(this.title);
        }
        this.layout();
    }

    public Form2(int mode)
    {
        this(mode, false, -1, null);
    }

    public Form2(int mode, int titleIcon, String title)
    {
        this(mode, false, titleIcon, title);
    }

    public static final Form2 newDialog(int mode)
    {
        return new Form2(mode, true, -1, null);
    }

    public static final Form2 newMenu(String title)
    {
        return new Form2(0, true, -1, title);
    }

    public static final Form2 newAlert(String title)
    {
        return new Form2(0, true, -1, title);
    }

    /**
     * The text element gets focus only if isFocusable accepts it, so a question form may start
     * with selectedIndex -1.
     */
    public static final Form2 newQuestion(String text)
    {
        return new Form2(0, true, -1, null).addElement(TextElement.createPlainText(text));
    }

    public static final Form2 newList()
    {
        return new Form2(0, true, -1, null);
    }

    /**
     * Replacing the title changes bodyTop, so layout must run again to update height and scroll.
     */
    public final Form2 setHeader(String title)
    {
        this.title = TextElement.createOptionItem(-1, title);
        this.fit(this.title);
        this.layout();
        return this;
    }

    /**
     * The first focusable item added becomes the selection and later additions never move it;
     * layout runs on every add so height grows with the list.
     */
    public final Form2 addElement(TextElement item)
    {
        this.items.addElement(item);
        this.fit(item);
        int index = this.items.size() - 1;
        if(this.selectedIndex < 0 && this.isFocusable(index))
            this.selectedIndex = index;
        this.layout();
        return this;
    }

    public final Form2 addCommand(int icon, String label)
    {
        return this.addElement(TextElement.createIconCentered(icon, label));
    }

    public final Form2 addOption(String label)
    {
        return this.addElement(TextElement.createCenteredText(label));
    }

    /**
     * For popups this shrinks the width to the widest content. Example: screen 240 gives inner
     * 240-8-6=226; if the widest item fits in 150, width becomes 156. Full-screen forms only run
     * layout.
     */
    public final Form2 pack()
    {
        if(this.popup)
        {
            int inner = MailClient.getScreenWidth() - MARGIN - (PAD << 1);
            int count = this.items.size();
            int w = this.title != null ? this.title.setWidth(inner).fitWidth().getWidth() : 0;
            for(int i = 0; i < count; i++)
            {
                TextElement item = (TextElement)this.items.elementAt(i);
                // Only focusable items are re-wrapped at full inner width; the other items keep
                // the width fit gave them, but they still count towards w.
                if(this.isFocusable(i))
                    item.setWidth(inner).fitWidth();
                w = MailClient.max(w, item.getWidth());
            }
            this.width = w + (PAD << 1);
            // A second pass stretches every focusable item to the common width w, so their
            // highlights line up.
            for(int i = 0; i < count; i++)
            {
                TextElement item = (TextElement)this.items.elementAt(i);
                if(this.isFocusable(i) && item.getWidth() != w)
                    item.setWidth(w);
            }
            if(this.title != null && this.title.getWidth() != w)
                this.title.setWidth(w);
        }
        this.layout();
        return this;
    }

    public final Form2 finish()
    {
        return this.pack();
    }

    /**
     * Picks the first focusable item whose text equals the argument and scrolls it into view. A
     * null text or no match leaves the selection unchanged.
     */
    public final Form2 selectValue(String text)
    {
        int count = this.items.size();
        for(int i = 0; text != null && i < count; i++)
        {
            if(this.isFocusable(i) && text.equals(((TextElement)this.items.elementAt(i)).getText()))
            {
                this.selectedIndex = i;
                this.reveal(i);
                break;
            }
        }
        return this;
    }

    public final TextElement getSelectedItem()
    {
        // The bounds check matters because selectedIndex is public and may point past the end of
        // items.
        return this.selectedIndex >= 0 && this.selectedIndex < this.items.size() ? (TextElement)this.items.elementAt(this.selectedIndex) : null;
    }

    public final String getSelectedValue()
    {
        TextElement item = this.getSelectedItem();
        return item != null ? item.getText() : null;
    }

    /**
     * Unlike selectValue, this matches any item, focusable or not, and returns the value of the
     * first match. A null name throws NullPointerException.
     */
    public final Object getValue(String name)
    {
        int count = this.items.size();
        for(int i = 0; i < count; i++)
        {
            TextElement item = (TextElement)this.items.elementAt(i);
            if(name.equals(item.getText()))
                return item.getValue();
        }
        return null;
    }

    public final void moveUp()
    {
        if(this.modal)
            return;
        // If the selected item's top is above the window, this only scrolls one step, so an item
        // taller than the view can be read piece by piece before focus leaves it.
        if(this.selectedIndex >= 0 && this.itemTop(this.selectedIndex) < this.scroll)
        {
            this.scrollTo(this.scroll - this.step());
            return;
        }
        for(int i = this.selectedIndex - 1; i >= 0; i--)
        {
            if(this.isFocusable(i))
            {
                this.selectedIndex = i;
                this.reveal(i);
                return;
            }
        }
        // No focusable item lies above, so the body scrolls up one step instead.
        this.scrollTo(this.scroll - this.step());
    }

    public final void moveDown()
    {
        if(this.modal)
            return;
        TextElement selected = this.getSelectedItem();
        // Mirrors moveUp: while the selected item's bottom is below the window, scroll down a step
        // before moving focus.
        if(selected != null && this.itemTop(this.selectedIndex) + selected.getHeight() > this.scroll + this.view())
        {
            this.scrollTo(this.scroll + this.step());
            return;
        }
        int count = this.items.size();
        for(int i = this.selectedIndex + 1; i < count; i++)
        {
            if(this.isFocusable(i))
            {
                this.selectedIndex = i;
                this.reveal(i);
                return;
            }
        }
        this.scrollTo(this.scroll + this.step());
    }

    public final void moveLeft()
    {
        this.page(-1);
    }

    public final void moveRight()
    {
        this.page(1);
    }

    /**
     * Items of type 7 hold a Boolean and flip between MailClient.falseValue and trueValue. Types
     * 2, 3, 5, 6 and 8 open a text editor. Any other type is handed to the caller through
     * MailClient.currentCommand.
     */
    public final void pressFire()
    {
        TextElement item;
        if(this.modal || (item = this.getSelectedItem()) == null)
            return;
        int type = item.getType();
        if(type == 7)
        {
            item.setValue(item.getBooleanValue().booleanValue() ? MailClient.falseValue : MailClient.trueValue);
            this.layout();
        }
        else if(type == 2 || type == 3 || type == 5 || type == 6 || type == 8)
            this.edit(item);
        else
            MailClient.currentCommand = item;
    }

    /**
     * y is compared with bodyTop, so it must be relative to the form's top edge; x is ignored. A
     * tap on a focusable item selects and fires it. A tap anywhere else scrolls one step towards
     * the tapped half.
     */
    public final void pointerDown(int x, int y)
    {
        if(this.modal)
            return;
        int top = this.bodyTop();
        if(y < top)
            return;
        // Converts the tap into body coordinates. Example: bodyTop 25, scroll 40, y 60 gives
        // position 75.
        int position = y - top + this.scroll;
        int itemY = 0;
        int count = this.items.size();
        for(int i = this.fixed ? 1 : 0; i < count; i++)
        {
            int h = ((TextElement)this.items.elementAt(i)).getHeight();
            if(position >= itemY && position < itemY + h)
            {
                if(this.isFocusable(i))
                {
                    this.selectedIndex = i;
                    this.reveal(i);
                    this.pressFire();
                    return;
                }
                // A tap on a non-focusable item falls through to the scroll below. A tap in a GAP
                // matches no item, so the loop ends and it scrolls too.
                break;
            }
            itemY += h + GAP;
        }
        // Shift binds tighter than the comparison, so this tests y - top < view/2. Example: view
        // 200, tap at 50 below the body top scrolls up by step 50.
        this.scrollTo(this.scroll + (y - top < this.view() >> 1 ? -this.step() : this.step()));
    }

    /**
     * A height change only updates maxHeight, because layout may still make a popup shorter. A
     * width change re-fits the title and all items to the new inner width.
     */
    public final void setSize(int w, int h)
    {
        if(h != this.height)
            this.maxHeight = h;
        if(w != this.width)
        {
            this.width = w;
            if(this.title != null)
                this.fit(this.title);
            int count = this.items.size();
            for(int i = 0; i < count; i++)
                this.fit((TextElement)this.items.elementAt(i));
        }
        this.layout();
    }

    public final void paint(ThemedCanvas g, int x, int y)
    {
        Graphics graphics = g.graphics;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // clipRect intersects with the caller's clip, which is saved above and restored at the
        // end.
        graphics.clipRect(x, y, this.width, this.height);
        g.drawFramed(x, y, this.width, this.height, MailClient.getPaletteRow(8), MailClient.getPaletteRow(7));
        int top = y + PAD;
        if(this.title != null)
        {
            // Additive operators bind tighter than the shift, so this centers: x + (width -
            // titleWidth) / 2.
            this.title.draw(g, x + (this.width - this.title.getWidth() >> 1), top, false);
            top += this.title.getHeight() + GAP;
        }
        int count = this.items.size();
        int first = 0;
        if(this.fixed && count > 0)
        {
            TextElement header = (TextElement)this.items.elementAt(0);
            header.draw(g, x + (this.width - header.getWidth() >> 1), top, false);
            top += header.getHeight() + GAP;
            first = 1;
        }
        int bottom = y + this.height - 1;
        // The body gets its own clip, so scrolled items cannot draw over the title, the pinned
        // header or the bottom padding.
        graphics.clipRect(x, top, this.width, bottom - top);
        int itemY = top - this.scroll;
        for(int i = first; i < count && itemY < bottom; i++)
        {
            TextElement item = (TextElement)this.items.elementAt(i);
            int h = item.getHeight();
            // Skips items that end above the body top, and the loop stops once an item starts at
            // or below bottom.
            if(itemY + h > top)
                item.draw(g, x + (this.width - item.getWidth() >> 1), itemY, i == this.selectedIndex);
            itemY += h + GAP;
        }
        // Total content height, including the trailing GAP; layout and view use the same measure.
        int content = this.itemTop(count);
        int view = this.view();
        if(this.scrollable && content > view && view > 0)
        {
            g.setColor(MailClient.getPaletteRow(9)[0]);
            // Thumb position and length are proportional to the view. Example: content 400, view
            // 200, scroll 100 gives a thumb at top+50 that is 100 tall, but never shorter than 4.
            graphics.fillRect(x + this.width - PAD, top + this.scroll * view / content, 2, MailClient.max(view * view / content, 4));
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Opens a TextBox bound to an InputHandler. Its label is the form title, unless the item just
     * before this one has type 0, in which case that item's text is used.
     */
    private void edit(TextElement item)
    {
        InputHandler handler = new InputHandler(item);
        String label = this.title != null ? this.title.getText() : "";
        int index = this.items.indexOf(item);
        TextElement previous;
        if(index > 0 && (previous = (TextElement)this.items.elementAt(index - 1)).getType() == 0)
            label = previous.getText();
        // MIDP TextBox rejects a maximum size of zero or less, so a handler without a size limit
        // gets 1.
        TextBox box = new TextBox(label, null, handler.maxSize > 0 ? handler.maxSize : 1, handler.constraints);
        Object value = item.getValue();
        String text = value != null ? value.toString() : "";
        // The implementation may grant a smaller maximum than requested, so the text is cut to
        // box.getMaxSize() before setString.
        if(text.length() > box.getMaxSize())
            text = text.substring(0, box.getMaxSize());
        try
        {
            // setString throws IllegalArgumentException when the text breaks the constraints; it
            // is ignored here, so the box opens with its initial empty content.
            box.setString(text);
        }
        catch(IllegalArgumentException e)
        {
        }
        box.addCommand(new Command("OK", Command.OK, 1));
        // A CANCEL-type command; the handler's command listener decides what OK and cancel do.
        box.addCommand(new Command("\u041e\u0442\u043c\u0435\u043d\u0430", Command.CANCEL, 2));
        box.setCommandListener(handler);
        handler.inputBox = box;
        MailClient.setCurrentScreen(box);
    }

    /**
     * Scrolls by one full view. If the selected item is then not fully visible, focus moves to the
     * first focusable item that is; if none is, the old selection stays.
     */
    private void page(int direction)
    {
        if(this.modal)
            return;
        int view = this.view();
        this.scrollTo(this.scroll + direction * view);
        if(this.selectedIndex >= 0 && !this.isVisible(this.selectedIndex, view))
        {
            int count = this.items.size();
            for(int i = 0; i < count; i++)
            {
                if(this.isFocusable(i) && this.isVisible(i, view))
                {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }

    private boolean isFocusable(int index)
    {
        TextElement item = (TextElement)this.items.elementAt(index);
        // A pinned header, items that are not selectable and items of type 12 never take focus,
        // whatever the mode.
        return this.mode == 0 && !(this.fixed && index == 0) && item.isSelectable() && item.getType() != 12;
    }

    private boolean isVisible(int index, int view)
    {
        int top = this.itemTop(index);
        // True only when the item lies entirely within [scroll, scroll + view].
        return top >= this.scroll && top + ((TextElement)this.items.elementAt(index)).getHeight() <= this.scroll + view;
    }

    /**
     * Full-screen forms and the title are forced to exactly the inner width. Items in a popup are
     * only narrowed, followed by fitWidth, when they are wider than inner.
     */
    private void fit(TextElement item)
    {
        int inner = this.width - (PAD << 1);
        if(!this.popup || item == this.title)
        {
            if(item.getWidth() != inner)
                item.setWidth(inner);
        }
        else if(item.getWidth() > inner)
            item.setWidth(inner).fitWidth();
    }

    private void layout()
    {
        // GAP is taken off because itemTop adds one after the last item. Example: title 20 tall
        // gives bodyTop 25; two items 18 tall give itemTop 40; natural = 25+40+3-2 = 66.
        int natural = this.bodyTop() + this.itemTop(this.items.size()) + PAD - GAP;
        // A popup shrinks to its natural height when that fits under maxHeight; a full-screen form
        // always fills maxHeight.
        this.height = this.popup && natural < this.maxHeight ? natural : this.maxHeight;
        // Calling reveal re-clamps scroll to the new view, even when nothing is selected.
        this.reveal(this.selectedIndex);
    }

    /**
     * Moves scroll as little as possible. The bottom check, which includes the GAP, runs first and
     * the top check second, so an item taller than the view is shown from its top.
     */
    private void reveal(int index)
    {
        int position = this.scroll;
        if(index >= 0)
        {
            int top = this.itemTop(index);
            int bottom = top + ((TextElement)this.items.elementAt(index)).getHeight() + GAP;
            int view = this.view();
            if(bottom > position + view)
                position = bottom - view;
            if(top < position)
                position = top;
        }
        this.scrollTo(position);
    }

    private void scrollTo(int position)
    {
        // The limit is clamped first and 0 second, so content shorter than the view, where limit
        // is negative, always gives scroll 0.
        int limit = this.itemTop(this.items.size()) - this.view();
        this.scroll = position > limit ? limit : position;
        if(this.scroll < 0)
            this.scroll = 0;
    }

    /**
     * A quarter of the view, at least 1, so scrolling always moves even in a tiny view.
     */
    private int step()
    {
        return MailClient.max(this.view() >> 2, 1);
    }

    private int view()
    {
        // Adding GAP makes the view at natural height equal itemTop(count) exactly, so a popup
        // that fits has a scroll limit of 0.
        return this.height - this.bodyTop() - PAD + GAP;
    }

    private int bodyTop()
    {
        int top = PAD;
        if(this.title != null)
            top += this.title.getHeight() + GAP;
        if(this.fixed && this.items.size() > 0)
            top += ((TextElement)this.items.elementAt(0)).getHeight() + GAP;
        return top;
    }

    /**
     * Sum of height plus GAP for the items before index, starting after the pinned header;
     * itemTop(size) is the full content height. Each call walks the list.
     */
    private int itemTop(int index)
    {
        int top = 0;
        for(int i = this.fixed ? 1 : 0; i < index; i++)
            top += ((TextElement)this.items.elementAt(i)).getHeight() + GAP;
        return top;
    }
}
