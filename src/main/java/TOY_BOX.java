import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TOY_BOX extends MIDlet {
	
	private GameCanvas screen;
	
	public TOY_BOX() {
		screen= new GameCanvas(this);
	}

	public final void startApp() {
		// Shown once the MIDlet is current: the splash waits for showNotify and then loads the
		// logos, which MicroEmulator finds through the current MIDlet.
		Display.getDisplay(this).setCurrent(screen);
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
