package gallalin;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main class with a default constructor for the application.
 * It is a convention that a MIDlet class is public,
 * contains a public constructor without arguments.
 * An application can't be launched, if these requirements are not met.
 */
public class GetCoconuts extends MIDlet {
    public FadeCanvas fadeCanvas;
    /**
     * Created once together with the MIDlet, before startApp runs. destroyApp sets it to null, so
     * it must not be used after that.
     */
    public BeerGameCanvas gameCanvas = new BeerGameCanvas(this);

    /**
     * Releases the resources held by the game and drops the reference to them.
     *
     * @param unconditional if true, then the MIDlet has to be unconditionally destroyed,
     *                      otherwise the MIDlet can request not to be destroyed.
     */
    @Override
    protected void destroyApp(boolean unconditional) {
        gameCanvas.releaseResources();
        // Dropping the only reference here lets the following System.gc() reclaim the released
        // resources.
        gameCanvas = null;
        System.gc();
    }

    /**
     * This method's task is to pause actions. Currently there is no possibility to pause.
     * It has to be overrided, because of inheritating.
     */
    @Override
    protected void pauseApp() {
    }

    /**
     * Calls the destroyApp() method, then informs the application management software
     * that the MIDlet has entered the destroyed state.
     */
    public void exit() {
        // notifyDestroyed does not call destroyApp itself, so the resources are released here
        // first.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * This method starts the application.
     * It calls the constructor of fade canvas and sets it to be active.
     */
    @Override
    protected void startApp() {
        // startApp runs again after every resume from the paused state, so each call builds a new
        // fade canvas on the same game canvas.
        fadeCanvas = new FadeCanvas(this, gameCanvas);
        Display.getDisplay(this).setCurrent(fadeCanvas);
        fadeCanvas.start();
    }
}
