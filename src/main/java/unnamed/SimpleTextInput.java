package unnamed;

/**
 * Campo de texto que usa la fuente principal del juego
 */
public final class SimpleTextInput extends TextInput
{
	
	public SimpleTextInput()
	{
		// GameCanvas.font must already be set, as init() does, or a null font is passed.
		super(GameCanvas.font, false, true);
	}
	
	/**
	 * Devuelve la copia de este objeto
	 */
	public final Object copy()
	{
		return this.copyTo(new SimpleTextInput());
	}
	
	/**
	 * Copies the member variables of this object to the specified destination object.
	 */
	public final Object copyTo(Object to)
	{
		// Throws ClassCastException if the target is not a SimpleTextInput.
		return super.copyTo((SimpleTextInput)to);
	}
	
	/**
	 * Pinta el componente
	 */
	public final void paint(int offsetX, int offsetY)
	{
		// The color is written back unchanged, so text uses whatever color the parent left set,
		// such as Menu's focus or normal color.
		int prevColor = GameCanvas.graphics.getColor();
		GameCanvas.graphics.setColor(prevColor);
		super.paint(offsetX, offsetY);
	}

}
