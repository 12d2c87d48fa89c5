/*
 * MIDlet entry point that keeps itself and one CGame canvas in static fields, creates the canvas
 * on the first start and shows it on every start, and clears both statics when destroyed.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static CGame gameCanvas;
    public static CMIDlet midlet=null;
    public CMIDlet() {
    	midlet=this;
    }

    public void startApp() {
    	System.out.println(">>>>>>>>>>>>{nokia_n73 code}<<<<<<<<<<<<");
        // startApp also runs again after pauseApp, and reusing the existing canvas keeps the game
        // state across that resume.
        if (gameCanvas == null)
            gameCanvas = new CGame();
        Display.getDisplay(midlet).setCurrent(gameCanvas);

        
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        midlet.notifyDestroyed();
        midlet = null;
        gameCanvas = null;
    }

}
