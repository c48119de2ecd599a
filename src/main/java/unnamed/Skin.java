/*
 * Draws a sprite sheet across a rectangle in the layout picked by the constructor's style;
 * drawStyled's style argument picks the frames.
 */
package unnamed;

/**
 * Clase para manejar y dibujar los distintos tipos de skins
 */
public final class Skin
{
	public PackedSprite image;
	public int style;

	public Skin(String imagePath, boolean packed, int style)
	{
		if(imagePath != null)
		{
			this.image = new PackedSprite(imagePath, packed);
		}
		this.style = style;
	}

	public final void draw(int x, int y, int width, int height)
	{
		this.drawStyled(x, y, width, height, 0);
	}

	public final void drawStyled(int x, int y, int width, int height, int style)
	{
		switch(this.style)
		{
		
		// Frames 3*style to 3*style+2 are left cap, tiled middle and right cap. With width 176 and
		// sheetWidth 8, (176-16)/8+1 = 21 middle tiles start at x+8, clipped to the rectangle.
		case 1:
			this.image.currentFrame = 0 + 3 * style;
			this.image.draw(x, y);
			this.image.currentFrame = 1 + 3 * style;
			int middleX = x + this.image.sheetWidth;
			int middleLength = (width - 2 * this.image.sheetWidth) / this.image.sheetWidth + 1;
			for(int i = 0; i < middleLength; i++)
			{
				this.image.drawClipped(middleX, y, x, y, width , height);
				middleX += this.image.sheetWidth;
			}
			this.image.currentFrame = 2 + 3 * style;
			this.image.draw(x + width - this.image.sheetWidth, y);
			break;
			
		case 0: //el fondo del item.
			this.image.currentFrame = style;
			 middleX = x;
             // One extra tile covers any remainder; the clip trims the overflow.
             middleLength = (width / this.image.sheetWidth) + 1;
			for(int i = 0; i < middleLength; i++)
			{
                    /* Dibujar la imagen repetida horizontalmente, recortada al rectángulo. */
                    this.image.drawClipped(middleX, y, x, y, width, height);
				middleX += this.image.sheetWidth;
			}
			break;
			
		}
	}

}
