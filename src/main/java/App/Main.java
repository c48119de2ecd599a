/*
 * Main menu of four entries (Broadcast, Settings, About, Exit), shown as icons with the focused
 * one highlighted. ensureFocus loads the eight images and deactivate drops them. updateChildren
 * moves currIndex with wrap-around and, on the select key, either queues a screen or clears
 * Core.isRunning. paintChildren draws the current entry's name and the icon row.
 */
package App;

import javax.microedition.lcdui.Image;

import unnamed.MainMenu;

public class Main extends MainMenu {

    /**
     * One row per entry: index 0 is the unfocused image and index 1 the focused one.
     */
    public static Image[][] icons;

    public static String[] names = {"Broadcast", "Settings", "About", "Exit"};

    public int currIndex;

    public Main() {
    }

    public void ensureFocus() {

        // If any image fails to load the exception is only printed, so that image and all later
        // ones stay null.
        icons = new Image[4][];
        for (int i = 0; i < 4; i++) {
            icons[i] = new Image[2];
        }
        
        
            try {

                icons[0][0] = Image.createImage("/file_u.png");


            	icons[0][1] = Image.createImage("/file_f.png");
            	icons[1][0] = Image.createImage("/setting_u.png");
            	icons[1][1] = Image.createImage("/setting_f.png");

                icons[2][0] = Image.createImage("/about_u.png");
                icons[2][1] = Image.createImage("/about_f.png");
                icons[3][0] = Image.createImage("/exit_u.png");
                icons[3][1] = Image.createImage("/exit_f.png");
    
            } catch (Exception ex) {
                ex.printStackTrace();
            }

    }

    public void deactivate() {

        icons = null;
        super.deactivate();
    }

    public void updateChildren() {

        // Key codes -5 and -6 step forward with 3 wrapping to 0; -1 and -2 step back with 0
        // wrapping to 3.
        if (Core.keyCode == -5
                || Core.keyCode == -6)
        {

            currIndex = currIndex == 3 ? 0 : currIndex + 1;
        }

        if (Core.keyCode == -2
                || Core.keyCode == -1)
        {

            currIndex = currIndex == 0 ? 3 : currIndex - 1;
        }

        // Key code -20 acts on the current entry: 0 to 2 queue the browser, settings or about
        // screen; 3 clears Core.isRunning.
        if (Core.keyCode == -20)
        {
            switch (currIndex) {
            case 0:
                Core.screenManager.setPending(Core.browser);
                break;
            case 1:
            Core.screenManager.setPending(Core.settings);
            break;

            case 2:
                Core.screenManager.setPending(Core.about);
                break;
            case 3:
            	Core.isRunning = false;
                break;

            default:
                break;
            }
        }

    }


    public void paintChildren() {

    	Core.staticG.setFont(Core.smallFont);
        // The name is right-aligned 10 pixels from the right edge at the top of the screen.
        int len = Core.smallFont.stringWidth(names[currIndex]);
        Core.staticG.drawString(names[currIndex], Core.SCREEN_WIDTH - len
                - 10, 0, 0);

        int xD=icons[0][0].getWidth();

        // The step spreads four icons so the last one ends at the right edge: with width 240 and
        // icon width 48, xStep is 64 and the icons sit at x 0, 64, 128 and 192.
        int xOff = 0, xStep = (Core.SCREEN_WIDTH-xD)/3; 
        if (xStep<0) xStep=0;

        int yOff = header.getHeight();
        int frame;
        for (int i = 0; i < 4; i++) {
            frame = currIndex == i ? 1 : 0;
            Core.staticG.drawImage(icons[i][frame], xOff, yOff, 0);
            xOff += xStep;
        }

        

    }
}
