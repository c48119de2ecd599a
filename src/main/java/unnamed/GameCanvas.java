package unnamed;

import App.App_2;
import App.FileBrowser;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas principal del juego
 */
public final class GameCanvas extends Canvas
implements Runnable
{
	/**
	 * Loop thread created in start(); run() performs init() on it, so init happens off the
	 * caller's thread.
	 */
	public Thread thread;
	//Boolean que indica si la aplicación sigue en ejecución
	public static boolean running;
	//Stack de pantallas
	public static ScreenStack screens;
	// Tecla actual presionada 
	public static int keyCode;
	//Acción de la tecla presionada, vista durante un solo ciclo del loop
	public static int keyAction;
	//Resolución de pantalla
	public static int screenHeight;
	public static int screenWidth;
	//Graphics actual del juego
	public static Graphics graphics;
	//Fuente principal del juego
	public static Font font;
	// El boot screen
	public static MainMenuScreen mainMenu;
	//Creditos
	public static AboutScreen about;
	public static SettingsScreen settings;
	//Explorador de archivos, que también transmite el clip elegido
	public static FileBrowser browser;
	//Indica si el juego termino de cargar
	public boolean ready;
	//Mensaje a mostrar
	public static String message;
	public static boolean messageWaiting;
	private static boolean repaintEnabled = true;

	public GameCanvas()
	{
		running = true;
		// Fixed 176 by 204 resolution. MainMenu sizes its shared background from these values, so
		// they must be set before any MainMenu is built.
		this.screenHeight = 204;
		this.screenWidth = 176;
	}
	
	public final void start() 
	{
		this.thread = new Thread(this);
		this.thread.start();
		this.thread.setPriority(Thread.NORM_PRIORITY);
	}
	
	/**
	 * Inicializar todos los datos del juego
	 */
	private void init()
	{
		setFullScreenMode(true);
		// The font must exist before the screens below are built, because MainMenu's static block
		// hands GameCanvas.font to its InputPanel.
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.screens = new ScreenStack();
		this.about = new AboutScreen();
		this.mainMenu = new MainMenuScreen();
		this.settings = new SettingsScreen();
		this.browser = new FileBrowser();
		
		// The boot screen only becomes current at the first switchScreen in run(), not here.
		this.screens.setPending(this.mainMenu);
		// Set last, so paint() draws nothing until every static above exists.
		this.ready = true;
	}

	public final void run() 
	{
		init();
		//loop del juego
		while(this.running) 
		{
			//alternar pantallas
			this.screens.switchScreen();
			//Reiniciar las teclas
			this.keyCode = Integer.MAX_VALUE;
			this.keyAction = Integer.MAX_VALUE;
			//Renderizado del juego
			if(repaintEnabled) 
			{ 
				repaint(); 
			}
			//Delay del Loop
			try {
				// About 50 ms per pass, so at most about 20 updates per second. An interrupt only
				// ends this sleep early.
				Thread.sleep( 50 );
			}
			catch ( java.lang.InterruptedException ie ) {}
		}
		//Cerrar el juego
		App_2.quitApp();
	}
	
/*------------------- Funciones del pintado básicas ---------------------*/
	
	/**
	 * Asigna visibilidad a la pantalla actual.
	 * @param visible
	 */
	public static void setScreenVisible(boolean visible)
	{
		// Precondition: a screen must already be current, so this can't be called before the first
		// switchScreen.
		repaintEnabled = visible;
		screens.current.visible = visible;
	}
	
/*------------------------- Funcion de pintado principal ---------------------------*/
	
	public final void paint(Graphics graphics)
	{
		// The platform may call paint before init() has finished on the loop thread.
		if(!this.ready)
		{
			return;
		}
		
		//Asigna el objeto graphics actual
		this.graphics = graphics;
		//Actualiza la pantalla actual.
		this.screens.paintCurrent();
		// A message is drawn over the current screen each frame until it is cleared.
		if(message != null)
		{
			//Maximo largo de una linea de mensajes
			int lineLength = 24;
			// Restablecer la zona de dibujado
			graphics.setClip(0, 0, screenWidth , screenHeight);
			// Dibujar el background
			graphics.drawImage(MainMenu.background, 0, 0, 0);
			graphics.setColor(0xffffff);
			graphics.setFont(font);
			// definir el numero de lineas con el espacio entre sus lineas
			int numLines = (message.length()/lineLength)+1;
			// Centers the block vertically. For example, 3 lines start at 102 - fontHeight * 1.
			int lineDraw = (screenHeight/2) - (font.getHeight() * (numLines / 2));
			int lineEnd;
			int lineCount = 0;
			String line;
			// Dibujar todas las lineas
			while(lineCount < numLines && lineDraw + font.getHeight() < screenHeight)
			{
				lineEnd = lineCount * lineLength;
				// Condicional para el salto de linea final
				if(lineEnd + lineLength > message.length())
				{
					// This only happens on the last line, because numLines is length/24 + 1. That
					// line takes the rest of the string.
					lineLength = 0;
				}
				//Segmentar la linea
				if(lineLength != 0)
				{
					line = message.substring(lineEnd, lineEnd + lineLength);
				}
				else
				{
					line = message.substring(lineEnd);
				}
				// BASELINE anchoring puts lineDraw at the baseline, so glyphs sit above it. Lines
				// are spaced font height + 3.
				graphics.drawString(line, screenWidth/2 , lineDraw, Graphics.BASELINE | Graphics.HCENTER);
				lineDraw = lineDraw + font.getHeight() + 3;
				lineCount++;
			}
			if(messageWaiting)
			{
				//Cadena final del mensaje
				graphics.drawString("Press a button to continue", 0, screenHeight, Graphics.BASELINE | Graphics.LEFT);
			}
		}
	}
	
	
	/*--------------------------Manejadores Del Canvas ----------------------*/
	
	/**
	 * Muestra un mensaje en pantalla
	 * @param string Contenido del mensaje
	 * @param waiting Indica si el mensaje espera a que se presione una tecla
	 */
	public static void showMessage(String string, boolean waiting)
	{
		messageWaiting = waiting;
		// An empty string clears the message. A null string is not accepted.
		if(string.equals(""))
		{
			message = null;
		}
		else
		{
			message = string;
		}
	}
	
	/**
	 * Manejador de eventos - Presionar tecla
	 */
	public final void keyPressed(int key) {
		this.keyCode = key;
		// The key that dismisses a waiting message is not recorded as an action. keyCode still gets it.
		if(this.keyAction != key  && !messageWaiting)
		{
			this.keyAction = key;
		}
		if(messageWaiting)
		{
			message = null;
			messageWaiting = false;
		}
	}
	public final void keyReleased(int key){}
	
	
}
