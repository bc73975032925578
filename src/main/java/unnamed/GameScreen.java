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
    public final int width;
    public final int height;
    public Command okCommand;
    public Command backCommand;
    public boolean fullScreen;
    private int normalHeight;
    private int fullscreenHeight;

    private ThemedCanvas renderer;

    private GameScreen(int width, int height, int normalHeight, int fullscreenHeight)
    {
        this.width = width;
        this.normalHeight = height;
        this.height = normalHeight;
        this.fullscreenHeight = fullscreenHeight;
        new StringBuffer().append("h=").append(height).append(" fh=").append(fullscreenHeight);
        this.renderer = new ThemedCanvas();
        this.setCommandListener(this);
    }

    public final void keyPressed(int keyCode)
    {
        MailClient.pendingKey = keyCode;
    }

    public final void keyRepeated(int keyCode)
    {
        MailClient.pendingKey = keyCode;
    }

    public final void paint(Graphics g)
    {
        ThemedCanvas renderer;
        (renderer = this.renderer).graphics = g;
        MailClient.paintScreen(renderer);
    }

    public final void pointerPressed(int x, int y)
    {
        MailClient.handlePointer(x, y);
    }

    public final int getCurrentHeight()
    {
        return this.fullScreen ? this.fullscreenHeight : this.normalHeight;
    }

    public final void commandAction(Command cmd, Displayable screen)
    {
        if(cmd == this.okCommand)
            MailClient.selectLeft();
        if(cmd == this.backCommand)
            MailClient.selectRight();
    }

    public GameScreen(int width, int height, int normalHeight, int fullscreenHeight, int ignored)
    {
        this(width, height, normalHeight, fullscreenHeight);
    }

    public final void setFullScreen(boolean mode)
    {
        this.fullScreen = mode;
        this.setFullScreenMode(mode);
        if(mode)
        {
            try
            {
                this.removeCommand(okCommand);
            }
            catch(Throwable e)
            {
            }
            try
            {
                this.removeCommand(backCommand);
            }
            catch(Throwable e)
            {
            }
            this.setCommandListener(null);
        }
        else
            this.setCommandListener(this);
    }
}
