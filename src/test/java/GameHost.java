import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts XBike_M4 in MicroEmulator with no window, as the host does, and plays it through the host's display
final class GameHost {

   /**
    * The game is shared by every test class in this JVM, so state left by one test carries into
    * the next.
    */
   static XBike_M4 midlet;

   // Start the game once for this test JVM and wait for the intro
   static XBike_M4 start() throws Exception {
      if(midlet == null) {
         Headless.main(new String[]{"--appclassloader", "system", "XBike_M4"});
         waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof XBike_M4);
         midlet = (XBike_M4)MIDletBridge.getCurrentMIDlet();
         // Callers can rely on the intro screen having been reached.
         waitFor(() -> "intro".equals(midlet.menuScreen.screen));
      }
      return midlet;
   }

   // Start the game and go through the intro and the profile to the main menu
   static XBike_M4 toMenu() throws Exception {
      start();
      // Only the first call passes through the intro. Later calls force the menu state from
      // whatever screen is current.
      if("intro".equals(midlet.menuScreen.screen)) {
         key(Canvas.KEY_STAR);
         // * answers the sound prompt. 5 is only taken once the slide has reached 55.
         waitFor(() -> midlet.menuScreen.slideOffset >= 55);
         // The first 5 leaves the intro for the profile, the second leaves the profile for the
         // menu.
         key(Canvas.KEY_NUM5);
         key(Canvas.KEY_NUM5);
      }
      midlet.menuScreen.screen = "menu";
      midlet.menuScreen.selectedItem = 0;
      // After a race, item 0 reads "Continue Racing", so it is reset here.
      midlet.menuScreen.mainMenuItems[0] = "Start Race";
      midlet.display.setCurrent(midlet.menuScreen);
      waitFor(() -> current() == midlet.menuScreen);
      return midlet;
   }

   // From the menu into a race of the city and stage chosen with the 8 key
   static RaceCanvas2 toRace(int city, int stage) throws Exception {
      toMenu();
      key(Canvas.KEY_NUM5);
      // Keys are sent only once the city images have finished loading.
      waitFor(() -> midlet.menuScreen.levelReady && midlet.menuScreen.progress >= 100);
      // The highlight starts on the first entry, so city 1 and stage 1 need no press.
      press(Canvas.KEY_NUM8, city - 1);
      key(Canvas.KEY_NUM5);
      press(Canvas.KEY_NUM8, stage - 1);
      key(Canvas.KEY_NUM5);
      waitFor(() -> current() == midlet.gameCanvas && midlet.gameCanvas.raceStarted);
      return midlet.gameCanvas;
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
   }

   static Displayable current() {
      return display().getCurrent();
   }

   // Press and release a key, then let a few frames pass
   static void key(int keyCode) throws Exception {
      display().keyPressed(keyCode);
      display().keyReleased(keyCode);
      // This gives the game's loop time to handle the key before the next one.
      Thread.sleep(250);
   }

   static void press(int keyCode, int times) throws Exception {
      for(int i = 0; i < times; i++) key(keyCode);
   }

   static void touch(int x, int y) throws Exception {
      display().pointerPressed(x, y);
      display().pointerReleased(x, y);
      Thread.sleep(250);
   }

   static void command(Command c, Displayable d) throws Exception {
      display().commandAction(c, d);
      Thread.sleep(250);
   }

   static void waitFor(BooleanSupplier condition) throws Exception {
      // Waits up to 20 seconds, checking every 20 ms.
      long end = System.currentTimeMillis() + 20000;
      while(!condition.getAsBoolean()) {
         if(System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
         Thread.sleep(20);
      }
   }

}
