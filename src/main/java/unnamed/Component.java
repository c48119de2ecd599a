package unnamed;

/**
 * Abstract base class for components
 */
public abstract class Component 
{
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean advancesY;
	public boolean focused;
	public boolean checked;
	public Skin skin;
	
	public Component()
	{
		this.focused = false;
		this.checked = false;
		this.advancesY = true;
	}
	/**
	 * Copia los valores de los miembros de esta clase al destino.
	 */
	public Object copyTo(Object to)
	{
		Component obj = (Component)to;
		obj.x = this.x;
		obj.y = this.y;
		obj.width = this.width;
		obj.height = this.height;
		obj.advancesY = this.advancesY;
		// A copy never carries focus. checked is not copied and stays false from the
		// constructor.
		obj.focused = false;
		obj.skin = this.skin;
		return obj;
	}
	/**
	 * Se utilizara esta función para que quienes hereden tengan que utlizar el método.
	 */
	public abstract Object copy();
	/**
	 * Función para actualizar 
	 */
	public void tick(){}
	
	
	public void paint(int x, int y)
	{
		//asigna una zona rectangular donde se dibujan los objetos
		GameCanvas.graphics.clipRect(this.x + x, this.y + y, this.width, this.height);
	}
	/**
	 * Da el focus del objeto 
	 */
	public void focus()
	{
		this.focused = true;
	}
	/**
	 * Le quita el focus al objeto
	 */
	public void unfocus()
	{
		this.focused = false;
	}
}
