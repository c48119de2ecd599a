package gui;

import App.Core;

public class GUIHeader {
	
	public GUISkin skin;
	
	public void draw()
	{
		if(skin!=null)
			skin.draw(0, 0, Core.SCREEN_WIDTH, Core.SCREEN_HEIGHT);
		
		Core.staticG.setClip( 0, 0, Core.SCREEN_WIDTH, Core.SCREEN_HEIGHT);
		drawPostSkin();
	}

	public int getHeight() {
		if(skin!=null)
			return skin.sprite.spr_MaxHeight;
		return 0;
	}
	
	public void drawPostSkin() {
		
	}
}
