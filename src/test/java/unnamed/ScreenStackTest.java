/*
 * Checks ScreenStack's hook order with a screen that logs ensureFocus as +, deactivate as - and
 * updateChildren as u. A pending screen becomes current only on switchScreen, which pushes the old
 * one to history; switching to the current screen only updates it, and popScreen restores the
 * previous screen at once while its hooks run on the next switch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ScreenStackTest
{
    static class Recorded extends Screen
    {
        String log = "";

        public void ensureFocus() { log += "+"; }

        public void deactivate() { log += "-"; }

        public void updateChildren() { log += "u"; }
    }

    @Test
    public void pushOnSwitchAndPopBack()
    {
        ScreenStack stack = new ScreenStack();
        Recorded menu = new Recorded(), about = new Recorded();
        stack.setPending(menu);
        assertEquals(null, stack.current);
        stack.switchScreen();
        assertSame(menu, stack.current);

        stack.setPending(about);
        stack.switchScreen();
        assertSame(about, stack.current);
        assertSame(menu, stack.history.peek());

        stack.setPending(about);
        stack.switchScreen();
        assertEquals("+uu", about.log);

        stack.popScreen();
        assertSame(menu, stack.current);
        assertEquals(0, stack.history.size());
        stack.switchScreen();
        assertEquals("+u-+u", menu.log);
        assertEquals("+uu-", about.log);
    }
}
