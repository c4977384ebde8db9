import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// J1: the splash, the intro's sound prompt and the profile lead to the main menu
public class StartTest {

   @Test
   public void splashIntroAndProfileLeadToTheMenu() throws Exception {
      XBike_M4 midlet = GameHost.start();
      // This holds only on a fresh record store, where load leaves levelsUnlocked at 1 and every
      // name empty.
      assertSame(midlet.menuScreen, GameHost.current());
      assertEquals(1, RaceData.levelsUnlocked);
      assertEquals("", RaceData.scoreNames[0]);

      // 5 does nothing while the prompt waits for an answer
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("intro", midlet.menuScreen.screen);
      // * answers the sound prompt with sound on, which also relabels menu item 2.
      GameHost.key(Canvas.KEY_STAR);
      assertTrue(midlet.gameCanvas.soundEnabled);
      assertEquals("Sound On", midlet.menuScreen.mainMenuItems[2]);
      // 5 is only taken once the slide has reached 55.
      GameHost.waitFor(() -> midlet.menuScreen.slideOffset >= 55);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("profile", midlet.menuScreen.screen);
      assertNotNull(midlet.menuScreen.characterFace);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("menu", midlet.menuScreen.screen);
   }

}
