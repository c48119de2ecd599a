/*
 * Header that paints one image at the top-left after the skin, reporting the image's own height
 * rather than the size set in the constructor.
 */
package App;

import gui.GUIHeader;
import unnamed.Icon;

public class CommonHeader extends GUIHeader
{
    public Icon header;

    public CommonHeader()
    {
        header = new Icon(0, "/header.png");
        header.width = Core.SCREEN_WIDTH;
        header.height = Core.SCREEN_HEIGHT;
    }

    public void drawPostSkin()
    {
        header.paint(0,0);
    }

    public int getHeight()
    {
        return header.image.getHeight();
    }
}
