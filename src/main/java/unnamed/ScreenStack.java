package unnamed;

import java.util.Stack;

public final class ScreenStack
{

	public Stack history;
	public Screen current;
	private Screen pending;

	public ScreenStack()
	{
		this.history = new Stack();
	}

	/**
	 * Asignar una pantalla
	 * @param screen
	 */
	public final void setPending(Screen screen)
	{
		// Re-selecting the current screen does nothing. Any change takes effect only at the next
		// switchScreen.
		if(screen != this.current)
		{
			this.pending = screen;
		}
	}

	/**
	 * Deshabilitar la pantalla actual y volver a la anterior.
	 */
	public final void popScreen()
	{
		this.current.deactivate();
		// The previous screen becomes both current and pending, so switchScreen won't push it
		// again. The screen being left is not kept. An empty history throws EmptyStackException.
		this.pending = (this.current = (Screen)this.history.pop());
		this.current.ensureFocus();
	}

	/***
	 * Cambio de pantalla
	 */
	public final void switchScreen()
	{
		if(this.pending != this.current)
		{
			if(this.current != null) 
			{
				// The old screen is deactivated before being pushed, so it is stored in its
				// deactivated state.
				this.current.deactivate();
				this.history.push(this.current);
			}
			this.current = this.pending;
			// pending must not be null once a screen is current.
			this.current.ensureFocus();
		}
		if(this.current != null) 
		{ 
			// Runs once per loop pass on the game thread, before repaint is requested.
			this.current.updateChildren();
		}
	}

	/**
	 * Pintar la pantalla actual
	 */
	public final void paintCurrent()
	{
		if(this.current != null) 
		{ 
			this.current.render(); 
		}
	}

}
