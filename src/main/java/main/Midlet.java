/*
 * MIDlet entry point: creates one Controller on first start and acknowledges pause and destroy
 * requests to the platform.
 */
package main;

import javax.microedition.midlet.MIDlet;

import unnamed.Controller;

public final class Midlet
extends MIDlet
{
    private boolean started;

    public final void startApp()
    {
        // The platform calls startApp again after each resume, so this flag stops a second
        // Controller being built.
        if(!started)
        {
            this.started = true;
            new Controller(this);
        }
    }

    public final void pauseApp()
    {
        this.notifyPaused();
    }

    public final void destroyApp(boolean unconditional)
    {
        this.notifyDestroyed();
    }
}
