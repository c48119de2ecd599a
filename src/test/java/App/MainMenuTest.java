/*
 * Drives the main menu by key presses and checks that its four-entry selection wraps both ways,
 * that select opens the screen under the selection, and that the right soft key returns to the
 * menu with the selection kept. Also decodes the item placeholder with PackedSprite.
 */
package App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.PackedSprite;

public class MainMenuTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Phone.boot();
    }

    @Test
    public void selectionWrapsRoundAndSelectOpensTheScreenUnderIt() throws Exception
    {
        // From entry 0, three presses reach the last entry, 3, and one more wraps to 0.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(3, GameCanvas.mainMenu.selectedIndex);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameCanvas.mainMenu.selectedIndex);
        Phone.press(Phone.LEFT);
        assertEquals(3, GameCanvas.mainMenu.selectedIndex);
        Phone.press(Phone.LEFT, Phone.SELECT);
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.about);

        // About: the right soft key brings the menu back
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.mainMenu);
        assertEquals(2, GameCanvas.mainMenu.selectedIndex);
    }

    @Test
    public void packedSpriteDecodesThePlaceholder() throws Exception
    {
        PackedSprite sprite = new PackedSprite("/item", false);
        assertEquals(2, sprite.frameCount);
        assertEquals(16, sprite.sheetWidth);
        assertEquals(18, sprite.sheetHeight);
        assertEquals(18, sprite.maxHeight);
        Image sheet = sprite.image;
        assertNotNull(sheet);
        assertEquals(32, sheet.getWidth());
        assertEquals(18, sheet.getHeight());
        int[] pixels = new int[2];
        // Reads pixels (15,17) and (16,17): the bottom-right of frame 0, which is 16 wide, and the
        // bottom-left of frame 1.
        sheet.getRGB(pixels, 0, 2, 15, 17, 2, 1);
        // frame 0 and frame 1 sit side by side, each in its own 12-bit palette colour (0x36C, 0xDDD)
        assertEquals(0x3060C0, pixels[0] & 0xFFFFFF);
        assertEquals(0xD0D0D0, pixels[1] & 0xFFFFFF);
    }
}
