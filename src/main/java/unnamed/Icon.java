package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Utilizada para los iconos de los items.<br>
 */
public final class Icon extends Component
{
	public Image image;
	public PackedSprite tiles;
	public int type;
	public int frame;

	/**
	 * Used by copy(). type stays 0 with no image, so paint draws nothing until fields are copied
	 * in.
	 */
	public Icon()
	{
		super();
	}

	public Icon(int type, String path)
	{
		this.type = type;
		this.frame = 0;
		// 0 = imagen individual - 1 = grilla de varias imagenes
		if(0 == type) 
		{
			try 
			{
				this.image = Image.createImage(path);
				this.width = this.image.getWidth();
				this.height = this.image.getHeight();
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		} 
		else if(1 == type) 
		{
			this.tiles = new PackedSprite(path, false);
			// Sized to one frame of the sheet.
			this.width = this.tiles.sheetWidth;
			this.height = this.tiles.sheetHeight;
		}

	}

	/**
	 * Implementación del método paint de la clase Component 
	 */
	public final void paint( int offsetX, int offsetY )
	{
		super.paint( offsetX, offsetY );

		if(this.type == 0) 
		{
			if(this.image != null) 
			{
				GameCanvas.graphics.drawImage(this.image, x + offsetX, y + offsetY, 0);
			}
		} 
		else if(this.type == 1) 
		{
			if(this.tiles != null) 
			{
				int frame = this.frame;
				if(this.checked) 
				{ 
					// A checked icon shows the next frame, so the sheet needs at least frame + 2 frames.
					frame++; 
				}
				// Deja la imagen definida asignandole el frame inicial
				this.tiles.currentFrame = frame;
				// Dibuja la imagen seleccionada
				this.tiles.drawClipped(this.x + offsetX, this.y + offsetY, this.x + offsetX, this.y + offsetY, this.width , this.height );
			}
		}

	}

	/**
	 * Implementación del método para copiar este objeto
	 */
	public final Object copyTo(Object target)
	{
		Icon icon = (Icon) target;
		icon.image = this.image;
		// Copies share the same Image and PackedSprite objects.
		icon.tiles = this.tiles;
		icon.type = this.type;
		icon.frame = this.frame;
		return super.copyTo(icon);
	}

	/**
	 * Implementación de la función copy
	 * @return icono copiado
	 */
	public final Object copy()
	{
		return this.copyTo(new Icon());
	}



}
