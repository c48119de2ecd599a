package unnamed;

/**
 * Motor de renderes para el título de la pantalla
 */
public class Updater
{
	public Skin skin;

	public final void render()
	{
		if(this.skin != null)
		{
			// The skin is tiled across the full screen width.
			this.skin.draw(0, 0, GameCanvas.screenWidth , GameCanvas.screenHeight);
		}
		// Gives afterRender the full-screen clip.
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth , GameCanvas.screenHeight);
		this.afterRender();
	}

	public int getHeight()
	{
		// Without a skin the header takes no height, so content starts at y 0.
		if(this.skin != null) 
		{
			//Obtener el alto de la imagen.
			return this.skin.image.maxHeight;
		}
		return 0;
	}

	public void afterRender(){}
}
