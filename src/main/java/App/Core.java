/*
 * Canvas that runs the app loop on its own thread and paints the current screen from a shared
 * screen stack. run first calls init, which builds the font, the stack and four screens and queues
 * main, then every 50 ms switches screens, resets the key fields and asks for a repaint.
 * keyPressed writes the static keyCode and keyAction that screens read between resets. paint draws
 * the current screen, then overlays any black-screen message on top.
 */
package App;

import unnamed.MainMenu;
import unnamed.ScreenStack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Core extends Canvas implements Runnable
{
    boolean isInited;
    public App_2 app;
    Thread thread;
    public static boolean isRunning;
    public static boolean isKeyPressed;
    public static ScreenStack screenManager;
    public static int keyCode;
    public static int keyAction;  // для хранения однократного события
    public static int SCREEN_HEIGHT;
    public static int SCREEN_WIDTH;
    public static Graphics staticG; // для быстрого рисования кому надо без передачи
    public static Font smallFont;
    public static Main main;
    public static About about;
    public static Settings settings;
    public static FileBrowser browser;
    public static String message; // сообщение на черном экране
    public static boolean _toggleHide;
    /**
     * Defaults to true, so the loop repaints every pass until PaintClientArea turns it off.
     */
    private static boolean _bPaint;

    static
    {
        _bPaint = true;
    }

    public Core()
    {
        isRunning = true;
        // Screen size is fixed here, not read from the canvas.
        SCREEN_HEIGHT = 204;
        SCREEN_WIDTH = 176;
    }

    public void start()
    {
        thread = new Thread(this);
        thread.start();
        thread.setPriority(Thread.NORM_PRIORITY);
    }

    public boolean keyChar(char key, int status, int time)
    {
        return false;
    }

    void init()
    {
        setFullScreenMode(true);

        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        screenManager = new ScreenStack();

        // инит основных экранов
        about = new About();
        main = new Main();
        settings = new Settings();
        browser = new FileBrowser();

        screenManager.setPending(main);

        // Set last, so paint draws nothing until the stack and screens exist.
        isInited = true;
    }

    public static void forceRepaint()
    {
        App_2.instance.canvas.repaint();
    }

    public void run()
    {
        init();

        while (isRunning)
        {
            screenManager.switchScreen();
            // Integer.MAX_VALUE marks no key; resetting after each switchScreen means a press is
            // normally seen in one pass only.
            keyCode = Integer.MAX_VALUE;
            keyAction = Integer.MAX_VALUE;

            if (_bPaint) repaint();

            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException ex)
            {
            }
        }
        App_2.quitApp();
    }

    public static void PaintClientArea(boolean bPaint)
    {
        Core._bPaint = bPaint;
        // Also hides or shows the current screen, so the stack must already have one.
        Core.screenManager.current.visible = bPaint;
    }

    public void paint(Graphics g)
    {
        if (!isInited) return;

        staticG = g;

        screenManager.paintCurrent();

        if(Core.message != null)
        {
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(MainMenu.background, 0, 0, 0);
            g.setColor(0xffffff);
            g.setFont(Core.smallFont);

            int iNCharsforLine = 24;
            // Text is split into fixed 24-character rows; a 50-character message gives 50/24+1 = 3
            // rows.
            int iNrow = Core.message.length()/iNCharsforLine +1;
            // Centers the block; with 3 rows, 3/2 = 1, so the first row sits one font height above
            // the middle.
            int iY = Core.SCREEN_HEIGHT/2 - Core.smallFont.getHeight() * (iNrow / 2);

            int iNch = iNCharsforLine;
            int iHFont = Core.smallFont.getHeight();
            for (int i=0; i < iNrow && iY + iHFont < Core.SCREEN_HEIGHT ;i++, iY += (Core.smallFont.getHeight()+3))
            {
                int iIndexch = i*iNCharsforLine;
                //проверяем границы строки
                if ((iIndexch + iNch) > Core.message.length())
                    iNch = 0;

                // Once a row would run past the end, the rest of the text is taken; 50 characters
                // give rows 0-23, 24-47 and 48-49.
                String sLine;
                if (iNch != 0) sLine = Core.message.substring(iIndexch,iIndexch + iNch);
                else sLine = Core.message.substring(iIndexch);
                g.drawString(sLine, SCREEN_WIDTH/2, iY, Graphics.HCENTER | Graphics.BASELINE);
            }
            if (_toggleHide)
                g.drawString("Press a button to continue", 0, Core.SCREEN_HEIGHT, Graphics.LEFT| Graphics.BASELINE);
        }
    }

    /**
     * An empty string clears the message; sMsg must not be null.
     */
    public static void ShowBlackMessage(String sMsg, boolean bToggleHide)
    {
        _toggleHide = bToggleHide;
        if (sMsg.equals("")) message = null;
        else message = sMsg;
    }

    protected void keyPressed(int keyCode)
    {
        isKeyPressed = true;
        Core.keyCode = keyCode;
        // While a message waits for a key, the dismissing press still sets keyCode but not
        // keyAction.
        if (Core.keyAction != keyCode && !_toggleHide) Core.keyAction = keyCode;

        // глобальный обработчик для сообщений на черном экране

        if (Core._toggleHide) // смотрим, скрывается ли сообщение по нажатию
        {
            //если true то после нажатии любой кнопки скрываем его.
            message = null;
            Core._toggleHide = false;
        }
    }

    /**
     * Lets a screen consume the one-time action before the loop resets it.
     */
    public static void clearAction()
    {
        Core.keyAction = Integer.MAX_VALUE;
    }

    protected void keyReleased(int keyCode)
    {
        isKeyPressed = false;
    }
}
