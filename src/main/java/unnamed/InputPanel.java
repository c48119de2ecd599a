package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Panel anchored to the bottom of the screen: the background is drawn in two halves, and a text
 * input is painted over each half.
 */
public final class InputPanel 
{
    public Skin background;
    public int backgroundColor;
    public TextInput inputTemplate;
    public TextInput inputField;

    public InputPanel(Font f)
    {
        this.inputTemplate = new TextInput(f, false, false);
        this.inputTemplate.width = GameCanvas.screenWidth / 2;
        this.inputTemplate.alignment = Graphics.HCENTER | Graphics.TOP;
        // The field is a copy of the template, so it gets the same font, width and alignment; only
        // its x moves to the right half.
        this.inputField = (TextInput) this.inputTemplate.copy();
        this.inputField.x = GameCanvas.screenWidth / 2;
        
    }

    /** Paint the input panel with background, template input and input field */
    public final void paint()
    {
        // Without a background nothing is painted, not even the inputs.
        if (this.background != null)
        {
            // Retrieve current graphics state and set background field dimensions and color
            int gColor = GameCanvas.graphics.getColor();
            GameCanvas.graphics.setColor(this.backgroundColor);
            // Reset the clip to the whole screen before each half so that neither half is cut by a
            // clip left from earlier drawing.
            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.background.draw(0, GameCanvas.screenHeight - this.getSpriteHeight(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight);

            // Paint template input in left-side
            this.paintInputPart(true);

            // Paint background in right-side
            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.background.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - this.getSpriteHeight(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight);

            // Paint input field
            this.paintInputPart(false);

            // Set graphics state back to normal
            GameCanvas.graphics.setColor(gColor);
        }
    }

    /** Get full height of the background sprite
     * @return number of pixels in height */
    private int getSpriteHeight()
    {
        // The band is twice the tallest frame, so frames of 12 px give a 24 px band. It is 0
        // without a background, which puts the inputs on the bottom edge.
        return (this.background != null) ? this.background.image.maxHeight * 2 : 0;
    }

    /** Paint an input text component if its exists
     * @param template "true" if the template should be painted or "false" if the input field should */
    private void paintInputPart(boolean template)
    {
        if (template)
        {
            if (this.inputTemplate != null) this.inputTemplate.paint(0, GameCanvas.screenHeight - this.getSpriteHeight());
        }
        else
        {
            if (this.inputField != null) this.inputField.paint(0, GameCanvas.screenHeight - this.getSpriteHeight());
        }
    }
}
