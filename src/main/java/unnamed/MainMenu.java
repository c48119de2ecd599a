/*
 * Base for menu screens that share one header, one input overlay, several skins and icons, and a
 * dimming full-screen background, all held in static fields. render calls these overrides in
 * order: header with title and shift mark, white content with back icon, children, and the overlay
 * only when flagged visible.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Menú de opciones principal
 */
public class MainMenu extends Screen
{
	public static Updater defaultHeader;
	public static InputPanel defaultOverlay;
	public static Skin footerSkin;
	private static Icon backIcon;
	public static Skin itemSkin;
	public static Skin acceptSkin;
	public static Skin cancelSkin;
	public static Icon shiftIcon;
	public boolean showBack;
	public boolean showHeader;
	public boolean overlayVisible;
	public static Image background;
	public String title;
	
	/**
	 * Runs once on first use of the class, and InputPanel receives GameCanvas.font as it is at
	 * that moment, so the font should be assigned first.
	 */
	static 
	{
		defaultHeader = new HeaderScreen();
		defaultOverlay = new InputPanel(GameCanvas.font);
		footerSkin = new Skin("/footer", true, 1);
		backIcon = new Icon(0, "/back.png");
		itemSkin = new Skin("/item", false, 0);
		acceptSkin = new Skin("/accept", false, 0);
		cancelSkin = new Skin("/cancel", false, 0);
		shiftIcon = new Icon(1, "/shift");
	}
	
	
	public MainMenu()
	{
		this.header = defaultHeader;
		// All MainMenu screens share one header and one overlay.
		this.overlay = defaultOverlay;
		this.overlay.background = footerSkin;
		this.overlay.backgroundColor = 0xffffff;
		this.title = "";
		this.showBack = true;
		this.showHeader = true;
		this.overlayVisible = false;
		// Built once and kept in the static field, which GameCanvas also draws behind messages. On
		// a 176 by 204 screen that is 35904 pixels of black with alpha 0xAA, and passing true
		// keeps that alpha so what lies below shows through dimmed.
		if(background == null)
		{
			int[] imgData = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
            int color = 0xAA000000;
            for(int i = 0; i < GameCanvas.screenWidth * GameCanvas.screenHeight; i++)
            {
            	imgData[i] = color;
            }
            background = Image.createRGBImage(imgData, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
		}
		
	}
	
	/**
	 * ScreenStack calls this when the screen is left or popped, so the screen has no children
	 * until some are added again.
	 */
	public void deactivate() 
	{ 
		this.children.removeAllElements();
	}

	/**
	 * Pinta el panel superpuesto solo si está visible
	 */
	public final void paintOverlay()
	{
		if(this.overlayVisible)
		{
			super.paintOverlay();
		}
	}

	public final void paintHeader()
	{
		// With the header off, it and its height are skipped and children start at y 0.
		if(this.showHeader) 
		{
			super.paintHeader();
			// The shift mark is clipped to the header strip against the right edge, then the clip
			// goes back to the full screen.
			if(TextInput.upperCase)
			{
				GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth , this.header.getHeight());
				
				shiftIcon.paint(GameCanvas.screenWidth- shiftIcon.tiles.sheetWidth, 0);
				GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth , GameCanvas.screenHeight);
			
			}
			// Right-aligns the title with a 10 px margin; anchor 0 means x is the text's left
			// edge.
			int titleWidth = GameCanvas.font.stringWidth(this.title);
			GameCanvas.graphics.setFont(GameCanvas.font);
			GameCanvas.graphics.drawString(this.title, GameCanvas.screenWidth - titleWidth - 10, 0, 0);
		}
	}

	public void handleAction(int action) 
	{
		switch(action) 
		{
		  case 2:
		    GameCanvas.screens.popScreen();
		    break;
		  default:
		    break;
		}
		// Consumes the key action so nothing else reacts to it before the game loop resets it.
		GameCanvas.keyAction = -1;
	}
	
	public final void paintContent(int offsetX, int offsetY)
	{
		// The clip starts at the header height, so the white fill leaves the header as drawn.
		GameCanvas.graphics.setClip(0, this.header.getHeight(), GameCanvas.screenWidth , GameCanvas.screenHeight);
		int prevColor = GameCanvas.graphics.getColor();
		GameCanvas.graphics.setColor(0xffffff);
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth , GameCanvas.screenHeight);
		GameCanvas.graphics.setColor(prevColor);
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth , GameCanvas.screenHeight);
		if(this.showBack)
		{
			backIcon.paint(offsetX, offsetY);
		}
	}
	
	public static WidgetList createList()
	{
		WidgetList list = new WidgetList();
		list.width = GameCanvas.screenWidth;
		list.height = GameCanvas.screenHeight - defaultHeader.getHeight();
		return list;
	}
	
	public static Menu createItem()
	{
		Menu menu = new Menu();
		menu.skin = itemSkin;
		menu.width = GameCanvas.screenWidth;
		menu.height = itemSkin.image.maxHeight;
		menu.focusColor = 0xffffff;
		menu.normalColor = 0x424242;
		return menu;
	}
	
	public static Menu createAcceptButton() 
	{
		Menu menu = new Menu();
		menu.skin = acceptSkin;
		menu.width = acceptSkin.image.sheetWidth;
		menu.height = acceptSkin.image.maxHeight;
		// On a 176 px screen the accept button's left edge lands at 44, and the cancel button
		// mirrors it with its right edge 44 px from the right.
		menu.x = (GameCanvas.screenWidth / 2 ) / 2;
		menu.focusColor = 0xffffff;
		menu.normalColor = 0x424242;
		return menu;
	}

	public static Menu createCancelButton()
	{
		Menu menu = new Menu();
		menu.skin = cancelSkin;
		menu.width = cancelSkin.image.sheetWidth;
		menu.height = cancelSkin.image.maxHeight;
		menu.x = (GameCanvas.screenWidth - menu.width) - ((GameCanvas.screenWidth / 2 ) / 2);
		menu.focusColor = 0xffffff;
		menu.normalColor = 0x424242;
		return menu;
	}
	
	public static TextInput createTitle()
	{
		TextInput title = new TextInput(GameCanvas.font, false, false);
		title.x = 0;
		//titulo del tamaño de la pantalla menos 8 px
		title.width = GameCanvas.screenWidth - 8;
		title.height = itemSkin.image.sheetHeight;
		return title;
	}

}
