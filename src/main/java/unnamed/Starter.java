package unnamed;

import main.Midlet;

public final class Starter
implements Runnable
{
    private static Midlet midlet;
    
    public Starter(Midlet midlet, int x, int y, int width, int height)
    {
        Starter.midlet = midlet;
        MailClient.initialize(midlet, x, y, width, height);
    }

    public Starter()
    {
        (new Thread(this)).start();
    }

    public final void run()
    {
        MailClient.runLoop();
        midlet.destroyApp(true);
    }
}
