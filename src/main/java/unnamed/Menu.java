package unnamed;

import java.util.Vector;

/**
 * Objeto de menú
 */
public final class Menu extends Component
{
	public Vector items;
	public int actionId;
	public int focusColor;
	public int normalColor;
	public boolean wrap;
	public boolean selectable;
	public boolean visibleFlag;

	public Menu()
	{
		// Integer.MAX_VALUE is the default id passed to the current screen by toggle.
		this.actionId = Integer.MAX_VALUE;
		this.items = new Vector();
		this.wrap = false;
		this.selectable = true;
		this.visibleFlag = true;
	}
	
	/**
	 * Implementación de la función copy
	 * @return menu copiado
	 */
	public final Object copy()
	{
		return this.copyTo(new Menu());
	}

	/**
	 * Copia valores de variables miembros de esta clase a su destino.
	 */
	public final Object copyTo(Object to)
	{
		Menu obj = (Menu)to;
		// Copia las propiedades del menu
		obj.actionId = this.actionId;
		obj.focusColor = this.focusColor;
		obj.normalColor = this.normalColor;
		obj.wrap = this.wrap;
		obj.selectable = this.selectable;
		obj.visibleFlag = this.visibleFlag;
		// asignarle la capacidad de items al vector
		int itemsSize = this.items.size();
		// Items are deep-copied and appended after any items obj already holds. copy() starts from
		// an empty Menu, so the lists match.
		obj.items.ensureCapacity(itemsSize);
		for(int i = 0; i < itemsSize; i++)
		{
			Component item = (Component)this.items.elementAt(i);
			obj.items.addElement(item.copy());
		}
		// Runs last, so the copy ends unfocused, as do the copied items.
		return super.copyTo(obj);
	}

	/**
	 * Añade un item (button ..) al menu 
	 * @param item
	 */
	public final void addItem(Component item)
	{
		this.items.addElement(item);
	}

	public final void focus()
	{
		// Focus spreads to every item so they paint in the focused state.
		super.focus();
		int itemsSize = this.items.size();
		for(int i = 0; i < itemsSize; i++)
		{
			Component item = (Component)this.items.elementAt(i);
			item.focus();
		}
	}

	public final void unfocus()
	{
		super.unfocus();
		int itemsSize = this.items.size();
		for(int i = 0; i < itemsSize; i++)
		{
			Component item = (Component)this.items.elementAt(i);
			item.unfocus();
		}
	}

	public final void tick()
	{
		int itemsSize = this.items.size();
		for(int i = 0; i < itemsSize; i++) 
		{
			Component item = (Component)this.items.elementAt(i);
			item.tick();
		}
	}

	public final void paint(int offsetX, int offsetY)
	{
		// Narrows the clip to the menu's rectangle; everything below draws inside it.
		super.paint(offsetX, offsetY);
		int color = GameCanvas.graphics.getColor();
		if(this.skin != null)
		{
			int style;
			// Focused selects style 0, otherwise 1: frames 0-2 or 3-5 on a three-slice skin, frame
			// 0 or 1 on a tiled one.
			if(this.focused) 
			{ 
				GameCanvas.graphics.setColor(this.focusColor); 
				style = 0; 
			}
			else { 
				GameCanvas.graphics.setColor(this.normalColor); 
				style = 1; 
				}
			this.skin.drawStyled(this.x + offsetX, this.y + offsetY, this.width, this.height, style);
		}
		int itemsSize = this.items.size();
		
		for(int i = 0; i < itemsSize; i++)
		{
			// Guardar la zona de recorte actual
			int clipX = GameCanvas.graphics.getClipX();
			int clipY = GameCanvas.graphics.getClipY();
			int clipWidth = GameCanvas.graphics.getClipWidth();
			int clipHeight = GameCanvas.graphics.getClipHeight();
			Component item = (Component)this.items.elementAt(i);
			item.paint(this.x + offsetX, this.y + offsetY);
			// Items flow left to right. For example, widths 20 then 30 put the second item 20 px
			// right of the first.
			offsetX += item.width;
			GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		GameCanvas.graphics.setColor(color);
	}

	/**
	 * Alterna el estado marcado del menú y de sus componentes
	 */
	public final void toggle()
	{
		// Items receive the menu's new state rather than toggling their own.
		this.checked = !this.checked;
		
		int itemsSize = this.items.size();
		for(int i = 0; i < itemsSize; i++)
		{
			Component item = (Component)this.items.elementAt(i);
			item.checked = this.checked;
		}
		//Dependiendo de la pantalla actual llama a la función handleAction
		GameCanvas.screens.current.handleAction(this.actionId);
	}

}
