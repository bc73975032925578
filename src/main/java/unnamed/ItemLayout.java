package unnamed;

public final class ItemLayout {
    public int y;
    public int x;
    public int flags;
    public int width;
    public int height;
    public int color;
    public String text;
    public int type;
    public ThemedCanvas font;

    public ItemLayout(int _type)
    {
        this.type = _type;
    }
}
