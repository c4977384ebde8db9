/*
 * Application entry point: the constructor builds the menu and game canvases and the repaint
 * thread, and startApp does one-time startup: load the logo, start repainting, show the menu and
 * load race data. Pausing sends the menu to its submenu screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class XBike_M4 extends MIDlet {

    Display display = Display.getDisplay(this);
    RaceCanvas menuScreen = new RaceCanvas(this);
    RepaintThread repaintThread;
    RaceCanvas2 gameCanvas;
    ScoreSubmitForm scoreSubmitForm;
    HighScoreForm highScoreForm;
    TopScoreForm topScoreForm;
    TurnIndicator turnIndicator1;
    TurnIndicator turnIndicator2;
    TurnIndicator turnIndicator3;
    TurnIndicator turnIndicator4;
    BikeSprite rivalSprite1;
    BikeSprite rivalSprite2;
    BikeSprite rivalSprite3;
    boolean started = false;
    Image logo;
 
    public XBike_M4() {
        menuScreen.setFullScreenMode(true);
        repaintThread = new RepaintThread(this);
        gameCanvas = new RaceCanvas2(this);
        gameCanvas.setFullScreenMode(true);
    }

    public final void startApp() {
        // Guards against a later startApp, which would start the same thread twice and throw.
        if (started == false) {
            try {

            // A failed load leaves logo null.
            logo = Image.createImage("/fuguLogo.png");
            } catch (Exception e) {
            }
            repaintThread.start();
            display.setCurrent(menuScreen);
            RaceData.load();
            started = true;
        }
    }

    public final void pauseApp() {
        menuScreen.screen = "submenu";
        display.setCurrent(menuScreen);
    }

    public final void destroyApp(boolean unconditional) {
    }

}
