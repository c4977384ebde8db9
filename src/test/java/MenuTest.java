/*
 * Checks the main menu canvas: its labels are drawn, the highlight moves and wraps by key and by
 * touch, the sound item toggles, and the instruction and about texts scroll and go back. Each test
 * starts on item 0 through GameHost.toMenu, so key counts below count from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

// J2-J5: the main menu, the sound switch and the scrolling texts
public class MenuTest {

   XBike_M4 midlet;

   @Before
   public void toMenu() throws Exception {
      midlet = GameHost.toMenu();
   }

   // J2: each item's label is written in black on its button
   @Test
   public void menuWritesItsItems() throws Exception {
      // The canvas is painted into a 240 by 320 image, and an 80 by 12 patch at x 80 is read for
      // each item, one every 20 pixels from y 66. Item 3 is read at y 126, for example. Any pixel
      // that is pure black once alpha is masked off counts as the label.
      Image screen = Image.createImage(240, 320);
      midlet.menuScreen.paint(screen.getGraphics());
      for(int i = 0; i < midlet.menuScreen.mainMenuItems.length; i++) {
         int[] row = new int[80 * 12];
         screen.getRGB(row, 0, 80, 80, 66 + i * 20, 80, 12);
         boolean black = false;
         for(int j = 0; j < row.length; j++) black |= (row[j] & 0xffffff) == 0;
         assertTrue(midlet.menuScreen.mainMenuItems[i], black);
      }
   }

   // J2
   @Test
   public void highlightWrapsBothWaysByKeyAndTouch() throws Exception {
      // Up from item 0 wraps to the last item, 6, and down from 6 wraps back to 0.
      GameHost.key(Canvas.KEY_NUM2);
      assertEquals(6, midlet.menuScreen.selectedItem);
      GameHost.key(Canvas.KEY_NUM8);
      assertEquals(0, midlet.menuScreen.selectedItem);

      // The down and up touch zones below the play area
      GameHost.touch(120, 300);
      assertEquals(1, midlet.menuScreen.selectedItem);
      // Touching y 300 moves down, y 230 moves up and y 260 selects. From item 1, two ups wrap
      // round to 6.
      GameHost.touch(120, 230);
      GameHost.touch(120, 230);
      assertEquals(6, midlet.menuScreen.selectedItem);

      // The select zone opens the highlighted item
      GameHost.touch(120, 230);
      // A third up leaves item 5 highlighted, and the select zone opens it as about.
      GameHost.touch(120, 260);
      assertEquals("about", midlet.menuScreen.screen);
   }

   // J3
   @Test
   public void soundItemSwitchesTheSound() throws Exception {
      // Item 2 is the sound switch. Each 5 flips its label and the race canvas's soundEnabled flag
      // together.
      GameHost.press(Canvas.KEY_NUM8, 2);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("Sound Off", midlet.menuScreen.mainMenuItems[2]);
      assertFalse(midlet.gameCanvas.soundEnabled);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("Sound On", midlet.menuScreen.mainMenuItems[2]);
      assertTrue(midlet.gameCanvas.soundEnabled);
   }

   // J4 and J5
   @Test
   public void instructionsAndAboutScrollAndGoBack() throws Exception {
      GameHost.key(Canvas.KEY_NUM8);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("instruction", midlet.menuScreen.screen);
      // Within half a second the text must have moved more than 5 pixels up, which shows it
      // scrolls on its own. 5 leaves instructions, while pound leaves about.
      Thread.sleep(500);
      assertTrue(midlet.menuScreen.scrollOffset < -5);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("menu", midlet.menuScreen.screen);

      // Coming back from instructions keeps item 1 highlighted, so four downs reach about at 5.
      GameHost.press(Canvas.KEY_NUM8, 4);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("about", midlet.menuScreen.screen);
      Thread.sleep(500);
      assertTrue(midlet.menuScreen.scrollOffset < -5);
      GameHost.key(Canvas.KEY_POUND);
      assertEquals("menu", midlet.menuScreen.screen);
   }

}
