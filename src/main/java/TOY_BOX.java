import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TOY_BOX extends MIDlet {
	
	private GameCanvas screen;
	
	public TOY_BOX() {
		screen= new GameCanvas(this);
		// Set once here, so resuming after pause keeps the same screen.
		Display.getDisplay(this).setCurrent(screen);
	}

	public final void startApp() {

	}

	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean unconditional) {
	}
	
	public final void quit() {
		// notifyDestroyed ends the MIDlet without calling destroyApp.
		notifyDestroyed();
	}
}
