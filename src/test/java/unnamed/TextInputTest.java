/*
 * Feeds TextInput one key action per tick, as the game loop does, and checks multi-tap letters,
 * the commit timeout, cursor moves, deletion and the shift key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Multi-tap entry, ticked by hand as the game loop would with the key action. */
public class TextInputTest
{
    private TextInput input;

    @Before
    public void focusedEditableInput()
    {
        input = new TextInput(null, false, true);
        input.focus();
    }

    private void keys(int... keys)
    {
        for (int key : keys)
        {
            GameCanvas.keyAction = key;
            input.tick();
        }
        // MAX_VALUE is the no-key value, so later ticks see no key.
        GameCanvas.keyAction = Integer.MAX_VALUE;
    }

    private String text()
    {
        return new String(input.text, 0, input.length);
    }

    @Test
    public void oneKeyCyclesThroughItsRowAndWraps()
    {
        // 7 cycles p, q, r, s, 7, so five presses leave 7; on 2 the cycle a, b, c, 2 wraps and the
        // fifth press is a again.
        keys('7', '7', '7', '7', '7', '8');
        assertEquals("7", text());
        keys('2', '2', '2', '2', '2', '9');
        assertEquals("7ta", text());
    }

    @Test
    public void anotherKeyOrTheTimeoutCommitsThePendingLetter()
    {
        keys('4', '4', '6');
        assertEquals("h", text());
        // Fourteen idle ticks leave the pending m; the fifteenth commits it.
        for (int i = 0; i < 14; i++) keys(Integer.MAX_VALUE);
        assertEquals("h", text());
        keys(Integer.MAX_VALUE);
        assertEquals("hm", text());
    }

    @Test
    public void cursorMovesDeleteAndShift()
    {
        keys('2', '3', '4', '5');
        for (int i = 0; i < 15; i++) keys(Integer.MAX_VALUE);
        assertEquals("adgj", text());
        // Two lefts put the cursor after d in adgj, and -22 deletes the letter before it.
        keys(-2, -2, -22);
        assertEquals("agj", text());
        keys(-5, 35, '6', '0');
        assertEquals("agMj", text());
        // The second pound turns capitals off again, so '6' gives m.
        keys(-5, -5, -5, 35, '6', '0');
        assertEquals("agMj.m", text());
    }
}
