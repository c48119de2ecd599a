package App;

import gui.GUIHeader;
import gui.GUIImage;

public class CommonHeader extends GUIHeader
{
    public GUIImage header;

    public CommonHeader()
    {
        header = new GUIImage(0, "/header.png");
        // Stretched to the full screen size, so render covers the whole screen from the origin.
        header.dx = Core.SCREEN_WIDTH;
        header.dy = Core.SCREEN_HEIGHT;
    }

    public void drawPostSkin()
    {
        header.render(0,0);
    }

    public int getHeight()
    {
        // Height comes from the bitmap itself, not from the stretched dy.
        return header.image.getHeight();
    }
}
