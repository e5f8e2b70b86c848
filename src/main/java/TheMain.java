/*
 * MIDlet entry point. The constructor shows a GameCanvas as the current screen, destroyApp()
 * removes it from the display and stops its thread, and quit() lets the game end the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TheMain extends MIDlet implements CommandListener {
	
	private Display display = null;
	//create the game screen
	private GameCanvas gameScreen = new GameCanvas(this);
	
	/**
	 * Runs when the MIDlet is constructed, so the canvas is shown before startApp() is called.
	 */
	public TheMain() {
		//get the display
		display = Display.getDisplay(this);
		//show the game screen
		display.setCurrent(gameScreen);
	}
	
	public void startApp() throws MIDletStateChangeException {		
	}
	
	public void pauseApp() {	
	}
	
	public void destroyApp(boolean uncond) throws MIDletStateChangeException {
		// The display is cleared before the canvas thread is stopped.
		display.setCurrent(null);
		gameScreen.stopThread();
	}
		
	public void commandAction(Command command, Displayable d) {	
	}
	
	public void quit() {
		notifyDestroyed();
	}
	
}
