import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

// J10: a total above one of the five best is stored under a name and listed, highest first, across restarts
public class TopScoreTest {

   XBike_M4 midlet;

   @Before
   public void fiveBestStored() throws Exception {
      midlet = GameHost.toMenu();
      // Of the six slots, only the five best are stored, so the "" slot is dropped.
      RaceData.saveScores(new String[]{"AL", "BO", "CY", "DI", "ED", ""}, new int[]{900, 700, 500, 300, 100, 0});
      RaceData.load();
   }

   // From the game over table with the total given, 5 goes on to the top score check
   void gameOver(int totalScore) throws Exception {
      midlet.gameCanvas.totalScore = totalScore;
      // At 61, past 60, the game over screen takes 5.
      midlet.gameCanvas.raceOverTimer = 61;
      midlet.menuScreen.screen = "gameover";
      GameHost.key(Canvas.KEY_NUM5);
   }

   @Test
   public void nameIsAskedStoredAndListedHighestFirst() throws Exception {
      // 600 beats 500, so it enters the table.
      gameOver(600);
      TopScoreForm form = midlet.topScoreForm;
      assertSame(form, GameHost.current());
      // OK with no name shows the alert, which then returns to the form.
      GameHost.command(form.okCommand, form);
      assertSame(form.alert, GameHost.current());
      GameHost.waitFor(() -> GameHost.current() == form);

      form.nameField.setString("ZED");
      GameHost.command(form.okCommand, form);
      assertSame(midlet.menuScreen, GameHost.current());
      assertEquals("topscore", midlet.menuScreen.screen);

      // What the store holds after a restart
      RaceData.scoreNames = new String[6];
      RaceData.scoreValues = new int[6];
      RaceData.load();
      // 600 lands third and 100 drops out. Slot 5 loads empty because only five pairs are stored.
      assertArrayEquals(new String[]{"AL", "BO", "ZED", "CY", "DI", ""}, RaceData.scoreNames);
      assertArrayEquals(new int[]{900, 700, 600, 500, 300, 0}, RaceData.scoreValues);

      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("wannacompete", midlet.menuScreen.screen);
   }

   @Test
   public void totalNotAboveTheFiveBestGoesToCompete() throws Exception {
      // 100 only equals the fifth best, which is not above it, so no name is asked.
      gameOver(100);
      assertSame(midlet.menuScreen, GameHost.current());
      assertEquals("wannacompete", midlet.menuScreen.screen);
      // The menu canvas was set current while it already was: its images stay once the switch settles
      Thread.sleep(500);
      assertNotNull(midlet.menuScreen.menuBackground);
   }

   @Test
   public void cancelStoresNothing() throws Exception {
      gameOver(600);
      TopScoreForm form = midlet.topScoreForm;
      form.nameField.setString("ZED");
      GameHost.command(form.cancelCommand, form);
      assertEquals("wannacompete", midlet.menuScreen.screen);
      RaceData.load();
      // Slot 2 still holds 500, so nothing was stored.
      assertEquals(500, RaceData.scoreValues[2]);
   }

   @Test
   public void menuListsTheTopScores() throws Exception {
      // Three presses of 8 reach item 3, the top scores.
      GameHost.press(Canvas.KEY_NUM8, 3);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("topscore", midlet.menuScreen.screen);
      GameHost.key(Canvas.KEY_POUND);
      assertEquals("menu", midlet.menuScreen.screen);
   }

}
