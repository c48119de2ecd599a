/*
 * Drives the settings screen with key presses, typing into its fields by multi-tap, toggling rows
 * and leaving by accept or cancel, then reads the stored values back through a new SettingsScreen.
 * Also paints a multi-line TextInput whose first word is wider than the field, which passes when
 * paint returns without throwing.
 */
package App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.Menu;
import unnamed.SettingsScreen;
import unnamed.TextInput;

public class SettingsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Phone.boot();
    }

    static void open() throws Exception
    {
        // Entry 1 of the main menu opens the settings; right is pressed until it is selected,
        // whatever the selection was before.
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.mainMenu);
        while (GameCanvas.mainMenu.selectedIndex != 1) Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.settings);
    }

    /** Types keys into the selected row and waits for the last pending letter to be committed. */
    static void type(int row, String expected, int... keys) throws Exception
    {
        Phone.press(keys);
        // Each settings row is a Menu whose item 1 is the text field.
        final TextInput field = (TextInput) ((Menu) GameCanvas.settings.settingsList.items.elementAt(row)).items.elementAt(1);
        // The last letter is only committed by the timeout, hence the wait.
        Phone.waitFor(() -> new String(field.text, 0, field.length).equals(expected));
    }

    @Test
    public void acceptStoresTheValuesAndCancelLeavesThem() throws Exception
    {
        open();
        // '2' twice gives b, then '3' commits it and leaves d pending.
        type(0, "bd", '2', '2', '3');
        Phone.press(Phone.DOWN);
        // Pound switches to capitals, so '7' gives P; the second pound switches back, so '9' gives
        // w.
        type(1, "P", Phone.POUND, '7');
        type(1, "Pw", Phone.POUND, '9');
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.mainMenu);

        // A new SettingsScreen loads what accept stored.
        SettingsScreen stored = new SettingsScreen();
        assertEquals("bd", stored.nickname);
        assertEquals("Pw", stored.password);
        assertTrue(stored.friendsOnly);
        assertTrue(stored.deleteFile);

        open();
        type(0, "bdg", '4');
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.mainMenu);
        stored = new SettingsScreen();
        assertEquals("bd", stored.nickname);
        assertTrue(stored.friendsOnly);
        // Cancel also keeps the typed g out of the live settings.
        assertFalse(GameCanvas.settings.nickname.equals("bdg"));
    }

    @Test
    public void multilineTextPaintsAFirstWordWiderThanTheField() throws Exception
    {
        TextInput text = new TextInput(GameCanvas.font, true, false);
        text.width = GameCanvas.font.stringWidth("Broad");
        text.setText("Broadcasting now");
        GameCanvas.graphics = Image.createImage(176, 204).getGraphics();
        text.paint(0, 0);
    }
}
