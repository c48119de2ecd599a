/*
 * MIDlet entry point: the first startApp creates the canvas, shows it and starts its thread, and
 * the static instance lets quitApp end the app from anywhere.
 */
package App;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class App_2 extends MIDlet
{
    public static App_2 instance = null;

    public GameCanvas canvas = null;

    public void startApp()
    {
        // Skips setup when startApp runs again after a pause.
        if (instance == null)
        {
            instance = this;
            canvas = new GameCanvas();

            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public static void quitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
