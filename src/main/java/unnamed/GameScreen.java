/*
 * Canvas that passes platform input and painting on to MailClient. Key presses and repeats store
 * the key code in MailClient.pendingKey. Pointer presses and the two soft-key commands call
 * MailClient handlers. paint hands the current Graphics to one reused ThemedCanvas before
 * MailClient.paintScreen draws. setFullScreen changes the platform mode and which stored height
 * getCurrentHeight reports.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen 
extends Canvas
implements CommandListener
{
    /**
     * Widths are stored as given; only the height is switched by the fullScreen flag.
     */
    public final int normalWidth;
    public final int fullScreenWidth;
    /**
     * commandAction matches these by identity, and setFullScreen removes them from the canvas.
     */
    public Command leftSoftKey;
    public Command rightSoftKey;
    public boolean fullScreen;
    private int normalHeight;
    private int fullScreenHeight;

    /**
     * A single renderer is kept; only its graphics reference changes per paint.
     */
    private ThemedCanvas renderer;

    private GameScreen(int normalWidth, int normalHeight, int fullScreenWidth, int fullScreenHeight)
    {
        this.normalWidth = normalWidth;
        this.normalHeight = normalHeight;
        this.fullScreenWidth = fullScreenWidth;
        this.fullScreenHeight = fullScreenHeight;
        this.renderer = new ThemedCanvas();
        this.setCommandListener(this);
    }

    public final void keyPressed(int keyCode)
    {
        // Only the latest code is kept, so a second press before MailClient reads the field
        // replaces the first.
        MailClient.pendingKey = keyCode;
    }

    public final void keyRepeated(int keyCode)
    {
        MailClient.pendingKey = keyCode;
    }

    public final void paint(Graphics g)
    {
        // A Graphics object is only valid inside this call, so it is set again on every paint
        // before drawing.
        this.renderer.graphics = g;
        MailClient.paintScreen(this.renderer);
    }

    public final void pointerPressed(int x, int y)
    {
        MailClient.handlePointer(x, y);
    }

    public final int getCurrentHeight()
    {
        return this.fullScreen ? this.fullScreenHeight : this.normalHeight;
    }

    public final void commandAction(Command cmd, Displayable screen)
    {
        if(cmd == this.leftSoftKey)
            MailClient.selectLeft();
        if(cmd == this.rightSoftKey)
            MailClient.selectRight();
    }

    /**
     * The fifth argument is not used.
     */
    public GameScreen(int normalWidth, int normalHeight, int fullScreenWidth, int fullScreenHeight, int ignored)
    {
        this(normalWidth, normalHeight, fullScreenWidth, fullScreenHeight);
    }

    public final void setFullScreen(boolean mode)
    {
        // The flag is set before the platform call so getCurrentHeight already answers for the new
        // mode.
        this.fullScreen = mode;
        this.setFullScreenMode(mode);
        if(mode)
        {
            // Anything removeCommand throws is swallowed so the switch to full screen still
            // completes.
            try
            {
                this.removeCommand(leftSoftKey);
            }
            catch(Throwable e)
            {
            }
            try
            {
                this.removeCommand(rightSoftKey);
            }
            catch(Throwable e)
            {
            }
            // No listener is attached in full screen; leaving it reattaches this canvas.
            this.setCommandListener(null);
        }
        else
            this.setCommandListener(this);
    }
}
