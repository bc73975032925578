package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TextElement
{
    public static int maxLineWidth = 120;
    private int type;
    private Object value;
    public Object owner;
    private String text;
    private int leftLayout;
    private int rightLayout;
    private int layoutMode;
    private Vector children;
    private int[] xOffsets;
    private int[] rows;
    private int width;
    private int height;
    private int tag;
    private int[] fgColors;
    private int[] bgColors;
    private int[] palette;
    private int[] focusPalette;
    private Object extra;
    private Object extra2;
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
        this.width = 16777215;
        this.setPalette(MailClient.getPaletteRow(0));
        this.focusPalette = MailClient.getPaletteRow(1);
        this.setLeftLayout(0);
        this.setRightLayout(2);
        this.fgColors = MailClient.getPaletteRow(2);
        this.bgColors = MailClient.getPaletteRow(3);
    }

    public final int getType()
    {
        return this.type;
    }

    public final TextElement setLeftLayout(int mode)
    {
        this.leftLayout = mode;
        this.updateLayoutMode();
        this.relayout();
        return this;
    }

    public final TextElement setRightLayout(int mode)
    {
        this.rightLayout = mode;
        this.updateLayoutMode();
        this.relayout();
        return this;
    }

    public final TextElement setValue(Object value)
    {
        this.value = value;
        if(this.type != 0 && this.type != 14 && this.type != 1)
        {
            this.children = null;
            this.xOffsets = null;
            this.rows = null;
        }
        if(this.type != 3 && this.type != 5 && this.type != 2)
        {
            if(this.type == 6)
            {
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
                this.addChild(MailClient.createIcon(((Boolean)value).booleanValue() ? 14 : 6));
                this.layoutText((String)this.extra);
            }
            else if(this.type == 8)
            {
                this.layoutText(this.extra + ": " + value);
            }
            else if(this.type == 10)
            {
                this.layoutText(value.toString());
                this.addChild(MailClient.createIcon(22));
            }
            else if(this.type == 12)
            {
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

    public final int getTag()
    {
        return this.tag;
    }

    public final TextElement setWidth(int width)
    {
        this.width = width;
        this.relayout();
        return this;
    }

    public final TextElement fitWidth()
    {
        if(this.frozen)
            return this;
        int count = this.children != null ? this.children.size() : 0;
        if(count > 0 && this.rows[count - 1] == this.layoutMode)
        {
            int newWidth = this.xOffsets[count - 1] + ((ItemLayout)this.children.lastElement()).width + this.layoutMode;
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
        return this.frozen ? MailClient.max(this.height, 100) : this.height;
    }

    public final TextElement setFgColors(int[] colors)
    {
        this.fgColors = colors;
        return this;
    }

    public final TextElement setBgColors(int[] colors)
    {
        this.bgColors = colors;
        return this;
    }

    public final TextElement setPalette(int[] colors)
    {
        this.palette = colors;
        if(this.focusPalette == null)
            this.focusPalette = colors;
        return this;
    }

    public final TextElement addChild(ItemLayout layout)
    {
        if(this.children == null)
        {
            this.children = new Vector();
            this.children.addElement(layout);
            this.xOffsets = new int[] {this.layoutMode};
            this.rows = new int[] {this.layoutMode};
            this.height = layout.height + (this.layoutMode << 1);
        }
        else
        {
            int lastIdx = this.children.size() - 1;
            int maxX = this.width - (this.layoutMode << 1);
            int maxY = this.height - (this.layoutMode << 1);
            ItemLayout last = (ItemLayout)this.children.elementAt(lastIdx);
            int row;
            if((row = this.xOffsets[lastIdx] + last.width + (last.type == 0 ? 2 : 0)) + layout.width > maxX + this.layoutMode || layout.type == 2)
            {
                row = this.layoutMode;
                maxY += this.layoutMode;
            }
            else
            {
                maxY = this.rows[lastIdx];
            }
            this.children.addElement(layout);
            this.xOffsets = MailClient.appendInt(this.xOffsets, row);
            this.rows = MailClient.appendInt(this.rows, maxY);
            this.height = MailClient.max(this.height, maxY + layout.height + this.layoutMode);
        }
        return this;
    }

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
        int[] bgColors = focused ? this.bgColors : this.fgColors;
        if(this.rightLayout == 3)
            g.drawFramed(x, y, this.width, h, this.palette, bgColors);
        else if(this.rightLayout == 2)
            g.drawRoundedGradient(x, y, this.width, h, bgColors);
        else if(this.rightLayout == 1)
            g.drawGradientRect(x, y, this.width, h, bgColors);
        int[] borderColors = focused ? this.focusPalette : this.palette;
        if(this.leftLayout == 3)
            g.drawBubble(x, y, this.width, h, borderColors);
        else if(this.leftLayout == 2)
            g.drawRoundedBorder(x, y, this.width, h, borderColors);
        else if(this.leftLayout == 1)
            g.drawGradientBorder(x, y, this.width, h, borderColors);
        if(this.children != null)
        {
            int count = this.children.size();
            int j;
            // items on the same row are centred vertically on the tallest one
            for(int i = 0; i < count; i = j - 1, i++)
            {
                int row = this.rows[i];
                int maxY = ((ItemLayout)this.children.elementAt(i)).height;
                j = i;
                while(j != count && this.rows[j] == row)
                {
                    maxY = MailClient.max(maxY, ((ItemLayout)this.children.elementAt(j)).height);
                    j++;
                }
                while(i < j)
                {
                    ItemLayout item;
                    int itemY = (item = (ItemLayout)this.children.elementAt(i)).height;
                    int itemX = x + this.xOffsets[i];
                    int itemYDraw = y + this.rows[i];
                    if(item.type == 0)
                    {
                        if(item.iconOrColor <= 53)
                            g.drawRegion(MailClient.icons, item.iconOrColor, itemX, itemYDraw + (maxY - itemY >> 1));
                        else
                            g.drawRegion(MailClient.extraIcons, item.iconOrColor - 53 - 1, itemX, itemYDraw + (maxY - itemY >> 1));
                    }
                    else if(item.type == 1)
                    {
                        if(item.shadowColor != 16777215 && MailClient.fontShadow)
                        {
                            g.setColor(item.shadowColor);
                            g.applyFont(item.font);
                            g.drawText(item.text, item.offset, item.length, itemX + 1, itemYDraw + (maxY - itemY >> 1) + 1);
                        }
                        g.setColor(item.iconOrColor);
                        g.applyFont(item.font);
                        g.drawText(item.text, item.offset, item.length, itemX, itemYDraw + (maxY - itemY >> 1));
                    }
                    i++;
                }
            }
        }
        if(this.type == 13)
        {
            int barH = ((Integer)this.extra2).intValue();
            int barY = y + (h - barH >> 1);
            g.setColor(((Integer)this.extra).intValue());
            g.graphics.fillRect(x, barY, this.width, barH);
        }
    }

    public final void alignRows()
    {
        if(this.children != null)
        {
            int count = this.children.size();
            int maxX;
            for(int i = 0; i < count; i = maxX - 1, i++)
            {
                int rowWidth = 0;
                int row = this.rows[i];
                maxX = i;
                while(maxX != count && this.rows[maxX] == row)
                {
                    rowWidth += ((ItemLayout)this.children.elementAt(maxX)).width;
                    maxX++;
                }
                for(maxX = i; maxX != count && this.rows[maxX] == row; maxX++)
                    this.xOffsets[maxX] += this.width - rowWidth - 6 >> 1;
            }
        }
    }

    public final TextElement layoutText(String text)
    {
        return this.wrapText(text, this.type == 12 ? MailClient.systemPlain : MailClient.proportionalPlain, 0, 11184810);
    }

    public final TextElement layoutTextWithOffset(String text, ThemedCanvas g, int colorOffset)
    {
        return this.wrapText(text, g, colorOffset, 11184810);
    }

    public final TextElement layoutTextDefault(String text, ThemedCanvas g)
    {
        return this.wrapText(text, g, 0, 11184810);
    }

    public final boolean isSelectable()
    {
        return this.type == 0 || this.type == 13 ? false : true;
    }

    private void updateLayoutMode()
    {
        if(this.leftLayout == 3 || this.rightLayout == 3)
            this.layoutMode = 3;
        else if(this.leftLayout == 2 || this.rightLayout == 2 || this.leftLayout == 1)
            this.layoutMode = 2;
        else if(this.rightLayout == 1)
            this.layoutMode = 1;
        else
            this.layoutMode = 0;
    }

    // splits the text into words and line breaks and adds them as children
    private TextElement wrapText(String text, ThemedCanvas g, int colorOffset, int defaultColor)
    {
        int lastBreak = 0;
        int lineLen = 0;
        boolean lineStart = true;
        int len = text.length();
        this.emitLine("", 0, 0, g, colorOffset, defaultColor);
        for(int i = 0; i != len;)
        {
            char ch;
            if((ch = text.charAt(i)) == ' ' && i != 0)
            {
                if(lineLen > 0)
                {
                    this.emitLine(text, lastBreak, lineLen + 1, g, colorOffset, defaultColor);
                    lineLen = 0;
                    lineStart = false;
                }
                lastBreak = i + 1;
            }
            else if(ch == '\n' || ch == '\r')
            {
                if(lineLen > 0)
                {
                    this.emitLine(text, lastBreak, lineLen, g, colorOffset, defaultColor);
                    lineLen = 0;
                    lineStart = false;
                }
                if(!lineStart)
                    this.addChild(MailClient.lineBreak);
                lineStart = true;
                lastBreak = i + 1;
            }
            else if(lineLen <= 0 || ch > 127 || isWordChar(ch))
            {
                ++lineLen;
            }
            else
            {
                do
                {
                    if(i + 1 == len)
                    {
                        lineLen++;
                        break;
                    }

                    char nextCh = text.charAt(i + 1);
                    if(nextCh == ' ' || nextCh == '\n' || nextCh == '\r')
                    {
                        lineLen++;
                        break;
                    }

                    if(nextCh > 0x7f || isWordChar(nextCh))
                    {
                        this.emitLine(text, lastBreak, lineLen + 1, g, colorOffset, defaultColor);
                        lineLen = 0;
                        lineStart = true;
                        lastBreak = i + 1;
                        break;
                    }
                    i++;
                    lineLen++;
                }
                while(true);
            }

            i++;
        }
        if(lineLen > 0)
            this.emitLine(text, lastBreak, lineLen, g, colorOffset, defaultColor);
        return this;
    }

    // adds a text piece, cutting it into several when wider than maxLineWidth
    private void emitLine(String text, int start, int len, ThemedCanvas g, int colorOffset, int defaultColor)
    {
        if(g.measureText(text, start, len) <= maxLineWidth)
        {
            this.addChild(MailClient.createTextItem(text, start, len, g, colorOffset, defaultColor));
        }
        else
        {
            int width = 1;
            while(true)
            {
                if(g.measureText(text, start, width) > maxLineWidth)
                {
                    this.addChild(MailClient.createTextItem(text, start, --width, g, colorOffset, defaultColor));
                    this.emitLine(text, start + width, len - width, g, colorOffset, defaultColor);
                    break;
                }
                width++;
            }
        }
    }

    private static boolean isWordChar(char ch)
    {
        return Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch);
    }

    public static final TextElement createWithIcon(int iconId, String text)
    {
        TextElement elem = new TextElement(0, text).setRightLayout(0);
        if(iconId != -1)
            elem.addChild(MailClient.createIcon(iconId));
        return elem.layoutText(text);
    }

    public static final TextElement createPlainText(String text)
    {
        return new TextElement(0, text).setRightLayout(0).layoutText(text);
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
        (elem = new TextElement(1, name)).focusPalette = MailClient.getPaletteRow(1);
        if(iconId != -1)
            elem.addChild(MailClient.createIcon(iconId));
        return elem.layoutText(text).fitWidth();
    }

    public static final TextElement createTextBox(int tag, String text, String name)
    {
        TextElement elem;
        (elem = new TextElement(2, name)).tag = tag;
        elem.setLeftLayout(2);
        elem.fgColors = new int[] {14737632};
        elem.bgColors = new int[] {11579647};
        elem.setValue(text != null ? text : "");
        return elem;
    }

    public static final TextElement createInputField(int tag, String text)
    {
        TextElement elem;
        (elem = new TextElement(3, text)).tag = tag;
        elem.setLeftLayout(2);
        elem.fgColors = new int[] {14737632};
        elem.bgColors = new int[] {11579647};
        elem.setValue(text);
        return elem;
    }

    public static final TextElement createColoredText(int tag, String text)
    {
        return createTextBox(tag, text, text);
    }

    public static final TextElement createSelectable(int tag, String text, String name)
    {
        TextElement elem;
        (elem = new TextElement(6, name)).tag = tag;
        elem.setLeftLayout(2).fgColors = new int[] {14737632};
        elem.bgColors = new int[] {11579647};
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
        (elem = new TextElement(12, text)).fgColors = MailClient.getPaletteRow(5);
        elem.bgColors = MailClient.getPaletteRow(6);
        (elem = elem.setLeftLayout(2)).setPalette(MailClient.getPaletteRow(4));
        if(iconId >= 0)
            elem.extra = MailClient.createIcon(iconId);
        return elem.setValue(text);
    }

    public static final TextElement createSimpleOption(String text)
    {
        return createOptionItem(-1, text);
    }

    public static final TextElement createBar(int maxVal, int value, int width, int height)
    {
        TextElement elem;
        (elem = new TextElement(13, "")).extra = MailClient.internInteger(maxVal);
        elem.width = 128;
        elem.height = width;
        elem.extra2 = MailClient.internInteger(height > width ? width : height);
        return elem;
    }

    public static final TextElement createHeading(String text)
    {
        return new TextElement(14, text).setValue(text);
    }
}
