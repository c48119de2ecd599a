package unnamed;

import java.util.Vector;

/**
 * Pantalla base con componentes
 */
public class Screen
{
	public boolean visible;
	public InputPanel overlay;
	public Vector children;
	public Component focused;
	public Updater header;
	public int offsetX;
	public int offsetY;

	public Screen()
	{
		this.visible = true;
		//Crear vector con espacio predefinido de 20 elementos
		this.children = new Vector(20);
	}

	/**
	 * Añade un nuevo componente
	 */
	public final void addChild(Component child)
	{
		this.children.addElement(child);
	}

	public void ensureFocus()
	{
		// Only the field is set; Component.focus() is not called here.
		if(this.focused == null && !this.children.isEmpty())
		{
			this.focused = (Component)this.children.elementAt(0);
		}
	}

	public void deactivate(){}
	
	/**
	 * Actualiza todos los elementos de la pantalla.
	 */
	public void updateChildren()
	{
		int childrenSize = this.children.size();
		for(int i = 0; i < childrenSize; i++)
		{
			Component child = (Component)this.children.elementAt(i);
			child.tick();
		}
	}

	/**
	 * Pinta todos los componentes de la pantalla
	 */
	public final void render()
	{
		// Offsets restart every frame. paintHeader then adds the header height and paintChildren
		// stacks children below it.
		this.offsetX = 0;
		this.offsetY = 0;
		this.paintHeader();
		// A hidden screen still draws its header but skips content, children and overlay.
		if(!this.visible)
		{
			return;
		}
		this.paintContent(this.offsetX, this.offsetY);
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth , GameCanvas.screenHeight);
		this.paintChildren();
		this.paintOverlay();
	}

	public void paintContent(int offsetX, int offsetY)
	{
	}
	
	public void paintOverlay()
	{
		if(this.overlay != null)
		{
			this.overlay.paint();
		}
	}

	public void paintHeader()
	{
		if(this.header != null)
		{
			this.header.render();
			this.offsetY += this.header.getHeight();
		}
	}

	public void paintChildren()
	{
		int childrenSize = this.children.size();
		for(int i = 0; i < childrenSize; i++)
		{
			// Component.paint narrows the clip with clipRect, so the clip is reset before every
			// child.
			GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth , GameCanvas.screenHeight);
			Component child = (Component)this.children.elementAt(i);
			child.paint(this.offsetX,this.offsetY);
			// Children stack vertically. For example, a 20 px header and a 30 px first child put
			// the second child at offsetY 50 plus its own y.
			this.offsetY += child.height;
		}
	}

	/**
	 * Función principal del menú para acciones del usuario
	 */
	public void handleAction(int action)
	{
	}


}
