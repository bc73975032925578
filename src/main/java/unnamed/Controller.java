package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Midlet;

public final class Controller
extends Canvas
{
    public Controller(Midlet midlet)
    {
        int width = this.getWidth();
        int height = this.getHeight();
        this.setFullScreenMode(true);
        new Starter(midlet, width, height, this.getWidth(), this.getHeight());
        new Starter();
    }

    protected final void paint(Graphics g)
    {
    }
}
