/*
 * The five-argument constructor must run first: it records the midlet and initializes MailClient.
 * The no-argument one then starts a thread that runs the main loop and destroys the midlet once
 * the loop returns.
 */
package unnamed;

import main.Midlet;

public final class Starter
implements Runnable
{
    /**
     * Static so the thread started by the other constructor can reach it.
     */
    private static Midlet midlet;
    
    public Starter(Midlet midlet, int width, int height, int fullWidth, int fullHeight)
    {
        Starter.midlet = midlet;
        MailClient.initialize(midlet, width, height, fullWidth, fullHeight);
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
