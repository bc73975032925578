/*
 * Mutable holder for one laid-out item: its size, offset, colors, text, type and the canvas that
 * supplies its font.
 */
package unnamed;

public final class ItemLayout {
    public int height;
    public int width;
    public int offset;
    public int iconOrColor;
    public int shadowColor;
    public int length;
    public String text;
    public int type;
    public ThemedCanvas font;

    public ItemLayout(int type)
    {
        this.type = type;
    }
}
