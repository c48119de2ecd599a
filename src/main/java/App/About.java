package App;

import gui.GUIImage;

import javax.microedition.lcdui.Graphics;

public class About extends CommonScreen
{
    private GUIImage _about;

    About()
    {
        screenName = "About";
        _about = new GUIImage(0, "/about.png");
    }

    public void update()
    {
        // Key codes -8 and -22 both leave this screen; header and back button are restored before
        // returning so the previous screen draws normally.
        if((Core.keyCode == -8) || (Core.keyCode == -22))
        {
            drawBack = true;
            drawHeader = true;         
            Core.screenManager.backScreen();
        }
    }

    public void onShow()
    {
        super.onShow();

        // The about image is shown full screen, so header and back button stay hidden while this
        // screen is active.
        drawBack = false;
        drawHeader = false;
    }

    public void drawBody()
    {
        _about.render(Core.SCREEN_WIDTH/2 - _about.dx / 2, Core.SCREEN_HEIGHT/2 - _about.dy / 2);
        Core.staticG.setFont(Core.smallFont);
        Core.staticG.drawString("Version 1.0", 20, Core.SCREEN_HEIGHT - 5, Graphics.LEFT|Graphics.BASELINE);
    }
}
