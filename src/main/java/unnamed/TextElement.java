/*
 * Models one UI element whose type code decides how setValue turns its value into child layouts
 * such as text pieces and icons. addChild flows these children left to right into rows inside a
 * padded box. Style and width setters recompute padding and reflow every child. draw paints the
 * background, the border, and then each row of children vertically centred, plus a filled bar for
 * type 13. Static factories build each kind. freeze stops fitWidth from changing the width and
 * makes getHeight report at least 100.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TextElement
{
    /**
     * Shared by all elements: a single text piece wider than this many pixels is split by
     * emitLine.
     */
    public static int maxLineWidth = 120;
    /**
     * The factories here use 0 for plain and icon text, 1 for framed, 2 for text box, 3 for email,
     * 6 for password, 7 for toggle, 12 for option, 13 for bar and 14 for heading.
     */
    private int type;
    private Object value;
    public Object owner;
    private String text;
    private int borderStyle;
    private int backgroundStyle;
    private int padding;
    /**
     * Parallel to xOffsets and yOffsets: child i is drawn at those offsets from the element's
     * top-left corner.
     */
    private Vector children;
    private int[] xOffsets;
    private int[] yOffsets;
    private int width;
    private int height;
    private int maxSize;
    private int[] fillColors;
    private int[] focusFillColors;
    private int[] borderColors;
    private int[] focusBorderColors;
    /**
     * Holds the label for type 7, the prefix for type 8, the icon for type 12 and the colour
     * Integer for type 13.
     */
    private Object extra;
    /**
     * Holds the bar thickness for type 13, already clamped to the height.
     */
    private Object barHeight;
    private boolean frozen;

    public final TextElement freeze()
    {
        this.frozen = true;
        return this;
    }

    private TextElement(int type, String text)
    {
        this.type = type;
        this.text = text;
        // The initial width is large, so addChild does not wrap until setWidth or fitWidth sets a
        // real width.
        this.width = 16777215;
        // focusBorderColors is still null here, so setBorderColors copies row 0 into it as well;
        // the next line then replaces it with row 1.
        this.setBorderColors(MailClient.getPaletteRow(0));
        this.focusBorderColors = MailClient.getPaletteRow(1);
        // Both style setters recompute padding; children is still null, so relayout does nothing.
        this.setBorderStyle(0);
        this.setBackgroundStyle(2);
        this.fillColors = MailClient.getPaletteRow(2);
        this.focusFillColors = MailClient.getPaletteRow(3);
    }

    public final int getType()
    {
        return this.type;
    }

    public final TextElement setBorderStyle(int style)
    {
        this.borderStyle = style;
        this.updatePadding();
        this.relayout();
        return this;
    }

    public final TextElement setBackgroundStyle(int style)
    {
        this.backgroundStyle = style;
        this.updatePadding();
        this.relayout();
        return this;
    }

    public final TextElement setValue(Object value)
    {
        this.value = value;
        // Types 0, 1 and 14 keep their existing children, so new text is appended. Every other
        // type starts its layout over.
        if(this.type != 0 && this.type != 14 && this.type != 1)
        {
            this.children = null;
            this.xOffsets = null;
            this.yOffsets = null;
        }
        // Types 2, 3 and 5 show the value's text. Types 6, 7, 8, 10 and 12 build their own
        // children. Any other type only stores the value.
        if(this.type != 3 && this.type != 5 && this.type != 2)
        {
            if(this.type == 6)
            {
                // Shows one asterisk per character, so "abc" appears as "***". The value must be a
                // String.
                StringBuffer masked = new StringBuffer();
                int len = ((String)value).length();
                while(len > 0)
                {
                    masked.append('*');
                    len--;
                }
                this.layoutText(masked.toString());
            }
            else if(this.type == 7)
            {
                // Icon 14 is used for true and icon 6 for false, followed by the label in extra.
                // The value must be a Boolean.
                this.addChild(MailClient.createIcon(((Boolean)value).booleanValue() ? 14 : 6));
                this.layoutText((String)this.extra);
            }
            else if(this.type == 8)
            {
                // With extra "Port" and value 25, this shows "Port: 25".
                this.layoutText(this.extra + ": " + value);
            }
            else if(this.type == 10)
            {
                this.layoutText(value.toString());
                this.addChild(MailClient.createIcon(22));
            }
            else if(this.type == 12)
            {
                // The stored icon is re-added before the text on each call, because children were
                // just cleared.
                if(this.extra != null)
                    this.addChild((ItemLayout)this.extra);
                this.layoutText(value.toString());
            }
        }
        else
            this.layoutText(value.toString());
        return this;
    }

    public final Object getValue()
    {
        return this.value;
    }

    public final Boolean getBooleanValue()
    {
        return (Boolean)this.value;
    }

    public final String getText()
    {
        return this.text;
    }

    public final TextElement setText(String text)
    {
        this.text = text;
        return this;
    }

    public final int getMaxSize()
    {
        return this.maxSize;
    }

    public final TextElement setWidth(int width)
    {
        this.width = width;
        this.relayout();
        return this;
    }

    /**
     * Narrows the width to fit the content when every child sits on the first row. The last
     * child's y equals padding only then, since rows are added top down. For example, with padding
     * 2 and a last child at x 40 and 30 wide, newWidth is 72. That becomes 100 for most types but
     * stays 72 for type 12. If the content is wider, setWidth reflows it at the current width.
     */
    public final TextElement fitWidth()
    {
        if(this.frozen)
            return this;
        int count = this.children != null ? this.children.size() : 0;
        if(count > 0 && this.yOffsets[count - 1] == this.padding)
        {
            int newWidth = this.xOffsets[count - 1] + ((ItemLayout)this.children.lastElement()).width + this.padding;
            if(newWidth > this.width)
                this.setWidth(this.width);
            else if(this.width > newWidth)
                this.width = newWidth;
            if(this.type != 12 && this.width < 100)
                this.width = 100;
        }
        return this;
    }

    public final int getWidth()
    {
        return this.width;
    }

    public final int getHeight()
    {
        // A frozen element reports at least 100, e.g. 100 for a height of 20.
        return this.frozen ? MailClient.max(this.height, 100) : this.height;
    }

    public final TextElement setFillColors(int[] colors)
    {
        this.fillColors = colors;
        return this;
    }

    public final TextElement setFocusFillColors(int[] colors)
    {
        this.focusFillColors = colors;
        return this;
    }

    public final TextElement setBorderColors(int[] colors)
    {
        this.borderColors = colors;
        // The focus border follows the normal border only while no focus colours have been set.
        if(this.focusBorderColors == null)
            this.focusBorderColors = colors;
        return this;
    }

    public final TextElement addChild(ItemLayout layout)
    {
        // The first child sits at (padding, padding), and the height becomes its height plus both
        // paddings.
        if(this.children == null)
        {
            this.children = new Vector();
            this.children.addElement(layout);
            this.xOffsets = new int[] {this.padding};
            this.yOffsets = new int[] {this.padding};
            this.height = layout.height + (this.padding << 1);
        }
        else
        {
            int lastIdx = this.children.size() - 1;
            // maxX is the inner width. The wrap test below checks whether the new right edge would
            // pass width minus padding.
            int maxX = this.width - (this.padding << 1);
            int childY = this.height - (this.padding << 1);
            ItemLayout last = (ItemLayout)this.children.elementAt(lastIdx);
            int childX;
            // The candidate x follows the previous child, with a 2-pixel gap after a type 0 item.
            // A type 2 item always starts a new row. For example, with width 100 and padding 2, a
            // previous child at x 2 and 60 wide, and a new child 40 wide, the candidate is 62. 62
            // + 40 = 102 exceeds 98, so the child wraps.
            if((childX = this.xOffsets[lastIdx] + last.width + (last.type == 0 ? 2 : 0)) + layout.width > maxX + this.padding || layout.type == 2)
            {
                childX = this.padding;
                // A new row starts at height minus padding, the bottom of the current content.
                childY += this.padding;
            }
            else
            {
                childY = this.yOffsets[lastIdx];
            }
            this.children.addElement(layout);
            this.xOffsets = MailClient.appendInt(this.xOffsets, childX);
            this.yOffsets = MailClient.appendInt(this.yOffsets, childY);
            // The height only grows, to cover the new child plus the bottom padding.
            this.height = MailClient.max(this.height, childY + layout.height + this.padding);
        }
        return this;
    }

    /**
     * Reflows every child in its original order using the current width and padding. Setting
     * children to null makes the first re-added child reset the offsets and height.
     */
    private void relayout()
    {
        if(this.children != null)
        {
            Vector oldChildren = this.children;
            this.children = null;
            Enumeration en = oldChildren.elements();
            while(en.hasMoreElements())
            {
                ItemLayout item = (ItemLayout)en.nextElement();
                this.addChild(item);
            }
        }
    }

    public final void draw(ThemedCanvas g, int x, int y, boolean focused)
    {
        int h = this.getHeight();
        // focused selects the focus colour arrays for both the fill and the border. Style 0 draws
        // neither.
        int[] fillColors = focused ? this.focusFillColors : this.fillColors;
        if(this.backgroundStyle == 3)
            g.drawFramed(x, y, this.width, h, this.borderColors, fillColors);
        else if(this.backgroundStyle == 2)
            g.drawRoundedGradient(x, y, this.width, h, fillColors);
        else if(this.backgroundStyle == 1)
            g.drawGradientRect(x, y, this.width, h, fillColors);
        int[] borderColors = focused ? this.focusBorderColors : this.borderColors;
        if(this.borderStyle == 3)
            g.drawBubble(x, y, this.width, h, borderColors);
        else if(this.borderStyle == 2)
            g.drawRoundedBorder(x, y, this.width, h, borderColors);
        else if(this.borderStyle == 1)
            g.drawGradientBorder(x, y, this.width, h, borderColors);
        if(this.children != null)
        {
            int count = this.children.size();
            int j;
            // items on the same row are centred vertically on the tallest one
            for(int i = 0; i < count; i = j - 1, i++)
            {
                int row = this.yOffsets[i];
                int rowHeight = ((ItemLayout)this.children.elementAt(i)).height;
                j = i;
                while(j != count && this.yOffsets[j] == row)
                {
                    // rowHeight becomes the tallest item in the row. Each item is then shifted
                    // down by half the difference, e.g. (16 - 10) >> 1 = 3.
                    rowHeight = MailClient.max(rowHeight, ((ItemLayout)this.children.elementAt(j)).height);
                    j++;
                }
                while(i < j)
                {
                    ItemLayout item;
                    int itemHeight = (item = (ItemLayout)this.children.elementAt(i)).height;
                    int itemX = x + this.xOffsets[i];
                    int itemY = y + this.yOffsets[i];
                    if(item.type == 0)
                    {
                        // Ids up to 53 come from icons. Larger ids index extraIcons from zero, so
                        // 54 maps to 0 and 60 maps to 6.
                        if(item.iconOrColor <= 53)
                            g.drawRegion(MailClient.icons, item.iconOrColor, itemX, itemY + (rowHeight - itemHeight >> 1));
                        else
                            g.drawRegion(MailClient.extraIcons, item.iconOrColor - 53 - 1, itemX, itemY + (rowHeight - itemHeight >> 1));
                    }
                    else if(item.type == 1)
                    {
                        // The shadow is drawn one pixel right and down, under the text. It is
                        // skipped when shadowColor is 16777215 or MailClient.fontShadow is off.
                        if(item.shadowColor != 16777215 && MailClient.fontShadow)
                        {
                            g.setColor(item.shadowColor);
                            g.applyFont(item.font);
                            g.drawText(item.text, item.offset, item.length, itemX + 1, itemY + (rowHeight - itemHeight >> 1) + 1);
                        }
                        g.setColor(item.iconOrColor);
                        g.applyFont(item.font);
                        g.drawText(item.text, item.offset, item.length, itemX, itemY + (rowHeight - itemHeight >> 1));
                    }
                    i++;
                }
            }
        }
        if(this.type == 13)
        {
            int barH = ((Integer)this.barHeight).intValue();
            // The bar spans the full width and is centred vertically, e.g. h 10 and barH 4 give y
            // + 3.
            int barY = y + (h - barH >> 1);
            g.setColor(((Integer)this.extra).intValue());
            g.graphics.fillRect(x, barY, this.width, barH);
        }
    }

    /**
     * Shifts each row right by half the unused width, minus 6. For example, width 100 and a row 40
     * wide add (100 - 40 - 6) >> 1 = 27. Offsets change in place until the next relayout.
     */
    public final void centerRows()
    {
        if(this.children != null)
        {
            int count = this.children.size();
            int j;
            for(int i = 0; i < count; i = j - 1, i++)
            {
                int rowWidth = 0;
                int row = this.yOffsets[i];
                j = i;
                while(j != count && this.yOffsets[j] == row)
                {
                    rowWidth += ((ItemLayout)this.children.elementAt(j)).width;
                    j++;
                }
                for(j = i; j != count && this.yOffsets[j] == row; j++)
                    this.xOffsets[j] += this.width - rowWidth - 6 >> 1;
            }
        }
    }

    public final TextElement layoutText(String text)
    {
        // Type 12 uses the system font and every other type the proportional font, with colour 0.
        return this.wrapText(text, this.type == 12 ? MailClient.systemPlain : MailClient.proportionalPlain, 0, 11184810);
    }

    public final TextElement layoutText(String text, ThemedCanvas font, int color)
    {
        return this.wrapText(text, font, color, 11184810);
    }

    public final TextElement layoutText(String text, ThemedCanvas font)
    {
        return this.wrapText(text, font, 0, 11184810);
    }

    public final boolean isSelectable()
    {
        // Types 0 and 13 cannot take focus.
        return this.type == 0 || this.type == 13 ? false : true;
    }

    private void updatePadding()
    {
        // Style 3 on either side gives padding 3. Border 1 or 2, or background 2, gives 2.
        // Background 1 alone gives 1, and anything else gives 0.
        if(this.borderStyle == 3 || this.backgroundStyle == 3)
            this.padding = 3;
        else if(this.borderStyle == 2 || this.backgroundStyle == 2 || this.borderStyle == 1)
            this.padding = 2;
        else if(this.backgroundStyle == 1)
            this.padding = 1;
        else
            this.padding = 0;
    }

    // splits the text into words and line breaks and adds them as children
    private TextElement wrapText(String text, ThemedCanvas font, int color, int shadowColor)
    {
        int wordStart = 0;
        int wordLength = 0;
        boolean lineStart = true;
        int len = text.length();
        // A zero-length text item is added first, so the element gains at least one child even for
        // empty text.
        this.emitLine("", 0, 0, font, color, shadowColor);
        for(int i = 0; i != len;)
        {
            char ch;
            // A space ends the current word, which is emitted with the space included (length +
            // 1); repeated spaces only move wordStart. A space at index 0 instead falls through
            // and begins the first word.
            if((ch = text.charAt(i)) == ' ' && i != 0)
            {
                if(wordLength > 0)
                {
                    this.emitLine(text, wordStart, wordLength + 1, font, color, shadowColor);
                    wordLength = 0;
                    lineStart = false;
                }
                wordStart = i + 1;
            }
            else if(ch == '\n' || ch == '\r')
            {
                if(wordLength > 0)
                {
                    this.emitLine(text, wordStart, wordLength, font, color, shadowColor);
                    wordLength = 0;
                    lineStart = false;
                }
                if(!lineStart)
                    this.addChild(MailClient.lineBreak);
                lineStart = true;
                wordStart = i + 1;
            }
            else if(wordLength <= 0 || ch > 127 || isWordChar(ch))
            {
                ++wordLength;
            }
            else
            {
                // Consumes a run of punctuation after a word. Followed by a space, a line end or
                // the end of text, the punctuation stays in the word. Followed by a word
                // character, the word and its punctuation are emitted as one piece. For example,
                // "a.b" becomes "a." and "b".
                do
                {
                    if(i + 1 == len)
                    {
                        wordLength++;
                        break;
                    }

                    char nextCh = text.charAt(i + 1);
                    if(nextCh == ' ' || nextCh == '\n' || nextCh == '\r')
                    {
                        wordLength++;
                        break;
                    }

                    if(nextCh > 0x7f || isWordChar(nextCh))
                    {
                        this.emitLine(text, wordStart, wordLength + 1, font, color, shadowColor);
                        wordLength = 0;
                        lineStart = true;
                        wordStart = i + 1;
                        break;
                    }
                    i++;
                    wordLength++;
                }
                while(true);
            }

            i++;
        }
        // The last word has no trailing character to include.
        if(wordLength > 0)
            this.emitLine(text, wordStart, wordLength, font, color, shadowColor);
        return this;
    }

    // adds a text piece, cutting it into several when wider than maxLineWidth
    private void emitLine(String text, int start, int len, ThemedCanvas font, int color, int shadowColor)
    {
        // A piece that is too wide grows one character at a time until it exceeds maxLineWidth.
        // The longest prefix that fits is emitted, and the rest recurses. With 10-pixel characters
        // and a 120 limit, 30 characters split into 12, 12 and 6.
        if(font.measureText(text, start, len) <= maxLineWidth)
        {
            this.addChild(MailClient.createTextItem(text, start, len, font, color, shadowColor));
        }
        else
        {
            int count = 1;
            while(true)
            {
                if(font.measureText(text, start, count) > maxLineWidth)
                {
                    this.addChild(MailClient.createTextItem(text, start, --count, font, color, shadowColor));
                    this.emitLine(text, start + count, len - count, font, color, shadowColor);
                    break;
                }
                count++;
            }
        }
    }

    /**
     * Callers test characters above 127 separately before calling this.
     */
    private static boolean isWordChar(char ch)
    {
        return Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch);
    }

    public static final TextElement createWithIcon(int iconId, String text)
    {
        // An iconId of -1 means no icon. Otherwise the icon comes first and the text flows after
        // it.
        TextElement elem = new TextElement(0, text).setBackgroundStyle(0);
        if(iconId != -1)
            elem.addChild(MailClient.createIcon(iconId));
        return elem.layoutText(text);
    }

    public static final TextElement createPlainText(String text)
    {
        return new TextElement(0, text).setBackgroundStyle(0).layoutText(text);
    }

    public static final TextElement createCenteredText(String text)
    {
        return createFramed(-1, text, text);
    }

    public static final TextElement createIconCentered(int iconId, String text)
    {
        return createFramed(iconId, text, text);
    }

    public static final TextElement createFramed(int iconId, String text, String name)
    {
        TextElement elem;
        (elem = new TextElement(1, name)).focusBorderColors = MailClient.getPaletteRow(1);
        if(iconId != -1)
            elem.addChild(MailClient.createIcon(iconId));
        // fitWidth then narrows the frame to a single row of content, but to no less than 100.
        return elem.layoutText(text).fitWidth();
    }

    public static final TextElement createTextBox(int maxSize, String text, String name)
    {
        TextElement elem;
        (elem = new TextElement(2, name)).maxSize = maxSize;
        elem.setBorderStyle(2);
        elem.fillColors = new int[] {14737632};
        elem.focusFillColors = new int[] {11579647};
        // A null text becomes an empty value, because setValue calls toString on it.
        elem.setValue(text != null ? text : "");
        return elem;
    }

    public static final TextElement createEmailField(int maxSize, String text)
    {
        TextElement elem;
        (elem = new TextElement(3, text)).maxSize = maxSize;
        elem.setBorderStyle(2);
        elem.fillColors = new int[] {14737632};
        elem.focusFillColors = new int[] {11579647};
        // The text must be non-null, because setValue calls toString on it.
        elem.setValue(text);
        return elem;
    }

    public static final TextElement createTextBox(int maxSize, String text)
    {
        return createTextBox(maxSize, text, text);
    }

    public static final TextElement createPasswordField(int maxSize, String text, String name)
    {
        TextElement elem;
        (elem = new TextElement(6, name)).maxSize = maxSize;
        elem.setBorderStyle(2).fillColors = new int[] {14737632};
        elem.focusFillColors = new int[] {11579647};
        // The value is laid out masked, one asterisk per character.
        return elem.setValue(text);
    }

    public static final TextElement createCheckbox(String name)
    {
        return createToggle(false, name, name);
    }

    public static final TextElement createToggle(boolean checked, String label, String name)
    {
        TextElement elem;
        (elem = new TextElement(7, name)).extra = label;
        return elem.setValue(checked ? MailClient.trueValue : MailClient.falseValue);
    }

    public static final TextElement createOptionItem(int iconId, String text)
    {
        TextElement elem;
        (elem = new TextElement(12, text)).fillColors = MailClient.getPaletteRow(5);
        elem.focusFillColors = MailClient.getPaletteRow(6);
        elem.setBorderStyle(2).setBorderColors(MailClient.getPaletteRow(4));
        // A negative iconId means no icon. The icon is kept in extra rather than added, so each
        // later setValue puts it back before the text.
        if(iconId >= 0)
            elem.extra = MailClient.createIcon(iconId);
        return elem.setValue(text);
    }

    public static final TextElement createSimpleOption(String text)
    {
        return createOptionItem(-1, text);
    }

    public static final TextElement createBar(int color, int value, int height, int thickness)
    {
        TextElement elem;
        (elem = new TextElement(13, "")).extra = MailClient.internInteger(color);
        elem.width = 128;
        elem.height = height;
        // The thickness is clamped to the height, e.g. height 6 and thickness 10 give 6. The bar
        // has no children and a fixed width of 128.
        elem.barHeight = MailClient.internInteger(thickness > height ? height : thickness);
        return elem;
    }

    public static final TextElement createHeading(String text)
    {
        return new TextElement(14, text).setValue(text);
    }
}
