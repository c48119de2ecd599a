/*
 * Paints an optional skin over the full screen, resets the clip to the whole screen, and then
 * calls the drawPostSkin hook, which does nothing here and is meant for subclasses.
 */
package gui;

import App.Core;
import unnamed.Skin;

public class GUIHeader {
	
	public Skin skin;
	
	public void draw()
	{
		if(skin!=null)
			skin.draw(0, 0, Core.SCREEN_WIDTH, Core.SCREEN_HEIGHT);
		
		Core.staticG.setClip( 0, 0, Core.SCREEN_WIDTH, Core.SCREEN_HEIGHT);
		drawPostSkin();
	}

	public int getHeight() {
		if(skin!=null)
			return skin.image.maxHeight;
		return 0;
	}
	
	public void drawPostSkin() {
		
	}
}
