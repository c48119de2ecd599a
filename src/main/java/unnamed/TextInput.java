/*
 * A text field that keeps its characters in a fixed 256-char buffer, with a length and a cursor
 * index into it. tick drives multi-tap keypad entry: each number key cycles through a row of
 * keyCharTable, and the pending character is committed on a timeout or when a different digit is
 * pressed. tick also handles cursor moves, delete, case toggling and the scrolling of overflowing
 * read-only text. paint draws the blinking cursor and pending character either line by line from
 * lineWidths or as one scrolled line. setText, insertChar and delete call layoutLines so
 * lineWidths stays in step with the text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextInput extends Component
{
    public Font font;
    private boolean multiline, editable;
    // Tricks for password mode
    public boolean passwordMode;
    private char[] maskChars;
    // Text tricks and cursor info
    public char[] text;
    public int length;
    public int alignment = Graphics.TOP | Graphics.LEFT;
    private Vector lineWidths = new Vector();
    private int keyTimeout, charIndex;
    private char pendingChar;
    private int lastKey, blinkCounter;
    public static boolean upperCase;
    private int cursor, scrollOffset, textWidth;

    /**
     * The row index is the digit pressed, and each repeat of that digit moves one step along the
     * row, wrapping around; pressing 2 three times gives 'c'.
     */
    public static final char[][] keyCharTable =
    {
        {'.', ',', '0'},
        {' ', '@', '1'},
        {'a', 'b', 'c', '2'},
        {'d', 'e', 'f', '3'},
        {'g', 'h', 'i', '4'},
        {'j', 'k', 'l', '5'},
        {'m', 'n', 'o', '6'},
        {'p', 'q', 'r', 's', '7'},
        {'t', 'u', 'v', '8'},
        {'w', 'x', 'y', 'z', '9'}
    };

    /**
     * '%' marks "no pending character", and -1 in charIndex and lastKey marks "no multi-tap in
     * progress". keyTimeout counts ticks before a pending character is committed. upperCase is
     * static, so resetting it here affects every instance.
     */
    public TextInput(Font font, boolean multiline, boolean editable)
    {
        this.font = font;
        this.multiline = multiline;
        this.editable = editable;
        this.width = GameCanvas.screenWidth;
        this.text = new char[256];
        this.length = 0;
        this.charIndex = -1;
        this.lastKey = -1;
        this.pendingChar = '%';
        this.keyTimeout = 15;
        this.upperCase = false;
        this.cursor = 0;
        this.passwordMode = false;
        this.scrollOffset = 0;
    }

    /**
     * Appends the line widths to the target's list rather than replacing it. The cursor is not
     * copied, so a copy made through copy() starts with its cursor at 0.
     */
    public Object copyTo(Object component)
    {
        TextInput input = (TextInput) component;
        input.length = this.length;
        System.arraycopy(this.text, 0, input.text, 0, this.length);
        input.passwordMode = this.passwordMode;
        input.alignment = this.alignment;
        int i = this.lineWidths.size();
        input.lineWidths.ensureCapacity(i);
        for (int k = 0; k < i; k++) input.lineWidths.addElement(this.lineWidths.elementAt(k));
        return super.copyTo(input);
    }

    public Object copy()
    {
        // Font, multiline and editable are passed to the constructor because copyTo does not carry
        // them over.
        return copyTo(new TextInput(this.font, this.multiline, this.editable));
    }

    /** Insert a char into the input field */
    public final void insertChar()
    {
        // Both lastKey and charIndex must be set (not -1), or the table lookup throws; the buffer
        // also needs room for one more character.
        char ins = TextInput.keyCharTable[this.lastKey][this.charIndex];
        ins = (this.upperCase) ? Character.toUpperCase(ins) : ins;
        // Shifts the tail from the cursor right by one so the new character goes in at the cursor.
        System.arraycopy(this.text, this.cursor, this.text, this.cursor + 1, this.length - this.cursor);
        this.text[this.cursor] = ins;
        this.length++;
        this.cursor++;
        this.layoutLines();
        this.charIndex = -1;
        this.lastKey = -1;
        this.pendingChar = '%';
    }

    /** Process key presses and motion */
    public final void tick()
    {
        int keyAction = GameCanvas.keyAction;

        // Animate text increasing x offset till overflowing
        if (!this.multiline && !this.editable && this.textWidth > this.width)
        {
            // Advances 3 pixels per tick and jumps to -width once past width, so the text
            // re-enters from the other side; with width 60, an offset of 63 becomes -60.
            this.scrollOffset += 3;
            if (this.scrollOffset > this.width) this.scrollOffset = -this.width;
        }
        if (this.passwordMode && this.maskChars == null)
        {
            // Filled once, as a full 256-entry row of '*', so any text length can be masked by
            // drawing the first characters.
            this.maskChars = new char[256];
            for (int i = 0; i < 256; i++) this.maskChars[i] = '*';
        }

        if (this.editable && this.focused)
        {
            // Counts 0 to 17 and wraps; paint shows '|' while the count is 8 or less and a space
            // after that.
            if (this.blinkCounter++ > 16) this.blinkCounter = 0;
            if (this.keyTimeout != 0) this.keyTimeout--;

            // The timeout is checked before this tick's key, so a character left alone for 15
            // ticks is committed even if no key is pressed.
            if (-1 != this.charIndex && 0 == this.keyTimeout) this.insertChar();

            switch (keyAction)
            {
                // Move cursor right
                case -5:
                    if (this.cursor < this.length) this.cursor++;
                break;
                // Delete
                case -22:
                    if (this.cursor > 0)
                    {
                        // Removes the character before the cursor by shifting the tail left over
                        // it.
                        System.arraycopy(this.text, this.cursor, this.text, this.cursor - 1, this.length - this.cursor);
                        this.cursor--;
                        this.length--;
                        this.layoutLines();
                    }
                break;
                // Move cursor left
                case -2:
                    if (this.cursor > 0) this.cursor--;
                break;
                // Toggle between upper and lower cases ('#')
                case Canvas.KEY_POUND:

                    this.upperCase = !this.upperCase;
                    break;

                // Number keys '0' to '9'
                case Canvas.KEY_NUM0:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9:
                {
                    // Canvas.KEY_NUM0 to KEY_NUM9 equal the character codes '0' to '9', so this
                    // gives the digit 0 to 9.
                    int digit = keyAction - '0';
                    // A different digit commits the pending character first and starts the new row
                    // at index 0. The same digit, or no pending key, advances the index, from -1
                    // to 0 on a first press. For example, 2, 2, 3 leaves 'b' inserted and 'd'
                    // pending.
                    if (this.lastKey != digit && this.lastKey != -1)
                    {
                        this.insertChar();
                        this.charIndex = 0;
                    }
                    else
                    {
                        this.charIndex++;
                    }
                    this.lastKey = digit;
                    this.keyTimeout = 15;
                    // Wraps past the row end; a fifth press of 2 returns to 'a'.
                    if (this.charIndex > TextInput.keyCharTable[this.lastKey].length - 1) this.charIndex = 0;
                    this.pendingChar = TextInput.keyCharTable[this.lastKey][this.charIndex];
                    break;
                }
                default: break;
            }
        }
    }

    public void paint(int x, int y)
    {
        if (this.text == null) return;

        super.paint(x, y);

        GameCanvas.graphics.setFont(this.font);
        // x moves to the anchor inside the field width.
        if ((this.alignment & Graphics.HCENTER) == Graphics.HCENTER) x += this.width / 2;
        if ((this.alignment & Graphics.RIGHT) == Graphics.RIGHT) x += this.width;

        // Animate text increasing x offset till overflowing
        if (!this.multiline && !this.editable && this.textWidth > this.width) x -= this.scrollOffset;

        int len = this.length;
        int blinkChar = 0x20;
        if (this.editable && this.focused)
        {
            blinkChar = (this.blinkCounter > 8) ? 0x20 : 0x7C;
            // The cursor and pending characters are written past length, into the buffer only for
            // drawing, so they never count as content; len includes them for the single-line
            // width.
            this.text[len++] = (char) blinkChar;
            if (this.pendingChar != '%')
            {
				// Stores the upper-cased form, so the pending character stays upper case until it
				// is replaced.
				this.pendingChar = (this.upperCase) ? Character.toUpperCase(this.pendingChar) : this.pendingChar;
                this.text[len++] = this.pendingChar;
            }
        }

        if (this.multiline)
        {
            int lineCount = this.lineWidths.size();

            if (lineCount == 0)
            {
                // With no lines, which happens for empty text, only the cursor and pending
                // character are drawn.
                GameCanvas.graphics.drawChar((char) blinkChar, this.x + x, this.y + y, this.alignment);
                if (this.pendingChar != '%') GameCanvas.graphics.drawChar(this.pendingChar, this.x + x + this.font.charWidth(this.pendingChar), this.y + y, this.alignment);
            }

            // lineWidths holds character counts, not pixels; offset is each line's start in the
            // buffer, and the +1 below skips the space removed at each break.
            int offset = 0;
            for (int i = 0; i < lineCount; i++)
            {
                int width = ((Integer) this.lineWidths.elementAt(i)).intValue();
                // The line holding the cursor is split so the cursor glyph and the pending
                // character sit between its two halves.
                if (this.editable && offset <= this.cursor && offset + width >= this.cursor)
                {
                    int cursorWidthFront = this.font.charsWidth(this.text, offset, this.cursor - offset);
                    int cursorWidthBack = cursorWidthFront + this.font.charWidth((char) blinkChar);
                    int pendingWidth = cursorWidthBack + ((this.pendingChar == '%') ? 0 : this.font.charWidth(this.pendingChar));
                    // Draw front part of text
                    GameCanvas.graphics.drawChars(this.text, offset, this.cursor - offset, this.x + x, this.y + y, this.alignment);
                    // Draw text cursor
                    GameCanvas.graphics.drawChar((char) blinkChar, this.x + x + cursorWidthFront, this.y + y, this.alignment);
                    if (this.pendingChar != '%') GameCanvas.graphics.drawChar(this.pendingChar, this.x + x + cursorWidthBack, this.y + y, this.alignment);
                    // Draw back side of the text
                    GameCanvas.graphics.drawChars(this.text, this.cursor, width + offset - this.cursor, this.x + x + pendingWidth, this.y + y, this.alignment);
                }
                else
                {
                    GameCanvas.graphics.drawChars(this.text, offset, width, this.x + x, this.y + y, this.alignment);
                }
                y += this.font.getHeight();
                offset += width + 1;
            }
        }
        else
        {
            char[] textSource = (this.passwordMode) ? this.maskChars : this.text;
            int textLength = len;
            int fullWidth = this.font.charsWidth(textSource, 0, textLength);
            // Shifts left by the overflow, but never past the cursor's position. With width 100, a
            // full width of 150 and the cursor at 30 pixels, the shift is 30; with the cursor at
            // the end it is 50.
            int scrollLimit = 0;
            if (fullWidth > this.width) scrollLimit = fullWidth - this.width;
            int widthUntilCursor = this.font.charsWidth(textSource, 0, this.cursor);
            if (widthUntilCursor < scrollLimit) scrollLimit = widthUntilCursor;
            // Centres one text row vertically within the component height.
            y += (this.height - this.font.getHeight()) / 2;
            if (this.editable && this.focused)
            {
                widthUntilCursor = this.font.charsWidth(textSource, 0, this.cursor);
                int widthUntilCursorItem = widthUntilCursor + this.font.charWidth((char) blinkChar);
                int pendingWidth = widthUntilCursorItem + ((this.pendingChar == '%') ? 0 : this.font.charWidth(this.pendingChar));
                // Draw front part of text
                GameCanvas.graphics.drawChars(textSource, 0, this.cursor, this.x + x - scrollLimit, this.y + y, this.alignment);
                // Draw text cursor
                GameCanvas.graphics.drawChar((char) blinkChar, this.x + x + widthUntilCursor - scrollLimit, this.y + y, this.alignment);
                if (this.pendingChar != '%') GameCanvas.graphics.drawChar(this.pendingChar, this.x + x + widthUntilCursorItem - scrollLimit, this.y + y, this.alignment);
                // Draw back side of the text
                GameCanvas.graphics.drawChars(textSource, this.cursor, this.length - this.cursor, this.x + x + pendingWidth - scrollLimit, this.y + y, this.alignment);
            }
            else
            {
                // Uses length rather than len because no cursor or pending characters were
                // appended.
                GameCanvas.graphics.drawChars(textSource, 0, this.length, this.x + x - scrollLimit, this.y + y, this.alignment);
            }
        }
    }

    /** Set given text into the text label
     * @param newText */
    public final void setText(String newText)
    {
        // newText must fit the 256-char buffer. Multiline text also needs length + 1 below 256,
        // because layoutLines writes there.
        this.length = newText.length();
        System.arraycopy(newText.toCharArray(), 0, this.text, 0, this.length);

        this.layoutLines();
        this.cursor = this.length;
        // textWidth is updated only here, so the scrolling checks in tick and paint use the width
        // from the last setText.
        this.textWidth = this.font.charsWidth(this.text, 0, this.length);
    }

    /** Perform text justification for wrapping as needed */
    private void layoutLines()
    {
        // Greedy word wrap. Each space-separated word extends the current line, and when the line
        // up to that word's end is wider than the field, the line is closed before the word. For
        // "ab cd" where only "ab" fits, the second measurement closes a line of 2 characters and
        // the tail adds "cd" as another 2.
        if (this.multiline)
        {
            String str = new String(this.text, 0, this.length);

            int p = 0, wordStart = 0, startPos = 0;
            this.text[this.length + 1] = ' ';
            this.lineWidths.removeAllElements();
            boolean done = false;
            do
            {
                p = str.indexOf(' ', wordStart);
                if (-1 == p)
                {
                    done = true;
                    p = str.length();
                }
                int lineWidth = this.font.substringWidth(str, startPos, p - startPos);
                // A first word wider than the field keeps its line, as nothing stands before it.
                if (lineWidth > this.width && wordStart > startPos)
                {
                    // Stores the line's character count without the space that ends it.
                    this.lineWidths.addElement(new Integer(wordStart - startPos - 1));
                    startPos = wordStart;
                }
                wordStart = p + 1;
            }
            while(!done);
            // Adds the unfinished tail as the last line; for empty text startPos and p are both 0,
            // so no line is stored.
            if (startPos != p)
            {
                this.lineWidths.addElement(new Integer(p - startPos));
            }
        }
    }
}
