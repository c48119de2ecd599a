/*
 * Screen showing a centered image and a version line; while focused it hides the back label and
 * header, and on key code -8 or -22 restores both and pops itself.
 */
package App;

import unnamed.Icon;
import unnamed.MainMenu;

import javax.microedition.lcdui.Graphics;

public class About extends MainMenu
{
    private Icon _about;

    About()
    {
        title = "About";
        _about = new Icon(0, "/about.png");
    }

    public void updateChildren()
    {
        if((Core.keyCode == -8) || (Core.keyCode == -22))
        {
            // Restored here because ensureFocus cleared them.
            showBack = true;
            showHeader = true;         
            Core.screenManager.popScreen();
        }
    }

    public void ensureFocus()
    {
        super.ensureFocus();

        showBack = false;
        showHeader = false;
    }

    public void paintChildren()
    {
        // Centered by offsetting by half the icon's size.
        _about.paint(Core.SCREEN_WIDTH/2 - _about.width / 2, Core.SCREEN_HEIGHT/2 - _about.height / 2);
        Core.staticG.setFont(Core.smallFont);
        Core.staticG.drawString("Version 1.0", 20, Core.SCREEN_HEIGHT - 5, Graphics.LEFT|Graphics.BASELINE);
    }
}
