/*
 * Main menu with four entries, each drawn as an icon in an unfocused or a focused form.
 * ensureFocus loads the eight icon images into a shared static table and deactivate drops that
 * table, so paintChildren depends on ensureFocus having run first. updateChildren moves the
 * selection on key codes, wrapping at both ends, and on key -20 it either queues the chosen screen
 * or clears the running flag.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends MainMenu
{

	public static Image[][] icons;
	public static String[] menuLabels;
	public int selectedIndex;

	static
	{
		menuLabels = new String[]
		{ "Broadcast", "Settings", "About", "Exit" };
	}

	public final void ensureFocus()
	{
		// Row i matches menuLabels[i]; column 0 holds the unfocused image and column 1 the focused
		// one. A failed load is only printed, which leaves null entries.
		icons = new Image[4][];
		for (int i = 0; i < 4; i++)
		{
			icons[i] = new Image[2];
		}
		try
		{
			icons[0][0] = Image.createImage("/file_u.png");
			icons[0][1] = Image.createImage("/file_f.png");
			icons[1][0] = Image.createImage("/setting_u.png");
			icons[1][1] = Image.createImage("/setting_f.png");
			icons[2][0] = Image.createImage("/about_u.png");
			icons[2][1] = Image.createImage("/about_f.png");
			icons[3][0] = Image.createImage("/exit_u.png");
			icons[3][1] = Image.createImage("/exit_f.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void deactivate()
	{
		icons = null;
		super.deactivate();
	}

	public final void updateChildren()
	{
		if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == -6)
		{
			// Wraps from 3 back to 0; the decrement below wraps from 0 to 3.
			selectedIndex = (selectedIndex == 3) ? 0 : (selectedIndex + 1);
		}
		if (GameCanvas.keyCode == -2 || GameCanvas.keyCode == -1)
		{
			selectedIndex = (selectedIndex == 0) ? 3 : (selectedIndex - 1);
		}
		if (GameCanvas.keyCode == -20)
		{
			switch (selectedIndex)
			{
			case 0:
				GameCanvas.screens.setPending(GameCanvas.browser);
				break;
			case 1:
				GameCanvas.screens.setPending(GameCanvas.settings);
				break;
			case 2:
				GameCanvas.screens.setPending(GameCanvas.about);
				break;
			case 3:
				GameCanvas.running = false;
				break;
			}
		}
	}

	public final void paintChildren()
	{
		GameCanvas.graphics.setFont(GameCanvas.font);
		final int stringWidth = GameCanvas.font
				.stringWidth(menuLabels[selectedIndex]);
		// The selected entry's label is right-aligned with a 10-pixel margin along the top edge.
		GameCanvas.graphics
				.drawString(menuLabels[selectedIndex], GameCanvas.screenWidth
						- stringWidth - 10, 0, 0);
		final int width = icons[0][0].getWidth();
		int x = 0;
		int spacing;
		// Icons are spaced by a third of the width left over after one icon, so the fourth icon
		// starts at about screen width minus icon width. On a screen narrower than an icon, all
		// four icons overlap at x 0.
		if ((spacing = (GameCanvas.screenWidth - width) / 3) < 0)
		{
			spacing = 0;
		}
		final int top = header.getHeight();

		for (int i = 0; i < 4; i++)
		{
			int state = ((selectedIndex == i) ? 1 : 0);
			GameCanvas.graphics.drawImage(icons[i][state], x, top, 0);
			x += spacing;
		}
	}
}
