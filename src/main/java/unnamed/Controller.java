package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Midlet;

public final class Controller
extends Canvas
{
    public Controller(Midlet midlet)
    {
        // The normal-mode size comes from this canvas and the full-screen size from a second
        // instance, which leaves this one unchanged; Starter receives both pairs.
        int width = this.getWidth();
        int height = this.getHeight();
        Controller full = new Controller();
        full.setFullScreenMode(true);
        new Starter(midlet, width, height, full.getWidth(), full.getHeight());
        new Starter();
    }

    private Controller()
    {
    }

    /**
     * Draws nothing.
     */
    protected final void paint(Graphics g)
    {
    }
}
