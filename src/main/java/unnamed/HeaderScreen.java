/*
 * Loads the header icon, sets its width and height fields to the screen size, paints it at the
 * top-left corner after rendering, and reports the loaded image's own height.
 */
package unnamed;

public final class HeaderScreen extends Updater
{
    public Icon headerImage;
    
    public HeaderScreen()
    {
		this.headerImage = new Icon(0x00, "/header.png");
        this.headerImage.width = GameCanvas.screenWidth;
		this.headerImage.height = GameCanvas.screenHeight;
    }

    public final void afterRender()
    {
        headerImage.paint(0, 0);
    }
    
    public final int getHeight()
    {
        // The height comes from the loaded image itself, not from the height field that the
        // constructor set to the screen height.
        return headerImage.image.getHeight();
    }
}
