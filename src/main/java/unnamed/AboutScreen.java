package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends MainMenu 
{
	private Icon aboutImage;
	
	public AboutScreen()
	{
		this.title = "About";
		this.aboutImage = new Icon(0x00, "/about.png");
	}

	/** Check key presses and perform tasks from them */
    public final void updateChildren ()
    {
        switch (GameCanvas.keyCode)
        {
		// Both keys go back. The back label and header, hidden in ensureFocus, are restored before
		// the screen is popped.
		case -8:
		case -22:
			showBack = true;
			showHeader = true;
			GameCanvas.screens.popScreen();
			break;
		default:
			break;
		}
	}
	
	/** Set state for keypad focus */
	public final void ensureFocus ()
	{
		// Hide the back label and header while this screen has focus.
		super.ensureFocus();
		showBack = false;
		showHeader = false;
	}
	
	/** Render the about screen content */
	public final void paintChildren()
	{
		// Center the image on the screen.
		aboutImage.paint((GameCanvas.screenWidth / 2) - (aboutImage.width / 2),
						 (GameCanvas.screenHeight / 2) - (aboutImage.height / 2));
        GameCanvas.graphics.setFont(GameCanvas.font);
        GameCanvas.graphics.drawString("Version 1.0", 20, GameCanvas.screenHeight - 5, Graphics.BASELINE | Graphics.LEFT);
	}
}
