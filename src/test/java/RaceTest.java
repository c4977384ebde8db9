/*
 * Drives races through the game's own canvases and checks choosing cities and stages, driving,
 * nitro, pausing, and what each ending scores, unlocks and saves. Several tests pause with pound,
 * write race fields while frames are stopped and then resume, so the game loop picks up the forced
 * state on its next frame. The game starts once per JVM and the RaceData statics carry over
 * between tests, so tests that depend on what is unlocked set those statics first. Across the
 * endings, bikeCount follows the stage number within a city.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

// J6-J9 and J14: choosing a race, racing, pausing, and what the end of a race brings
public class RaceTest {

   XBike_M4 midlet;

   // Accelerate and pause, put the bike on the last stretch with the rivals at the lane given, and let the race end
   void finish(RaceCanvas2 race, int rivalLane) throws Exception {
      GameHost.key(Canvas.KEY_NUM2);
      GameHost.key(Canvas.KEY_POUND);
      race.segmentIndex = 22;
      race.nearSegmentEnd = true;
      race.segmentProgress = 20;
      midlet.rivalSprite1.laneIndex = rivalLane;
      if(race.bikeCount > 1) midlet.rivalSprite2.laneIndex = rivalLane;
      if(race.bikeCount > 2) midlet.rivalSprite3.laneIndex = rivalLane;
      GameHost.key(Canvas.KEY_POUND);
      GameHost.waitFor(() -> GameHost.current() == midlet.menuScreen);
      GameHost.waitFor(() -> midlet.gameCanvas.raceOverTimer > 60);
   }

   // J6
   @Test
   public void lockedCitiesAndStagesCannotBeChosen() throws Exception {
      midlet = GameHost.toMenu();
      // With only city 1 and stage 1 open, moves onto city 2 or stage 2 are refused and the screen
      // stays where it is.
      RaceData.levelsUnlocked = 1;
      RaceData.unlockedStages = 1;
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("levelselection", midlet.menuScreen.screen);
      GameHost.waitFor(() -> midlet.menuScreen.levelReady && midlet.menuScreen.progress >= 100);
      assertNotNull(midlet.menuScreen.girlJapanImage);

      // Another screen on top (a call, say) releases the city images; back on top they load again
      midlet.display.setCurrent(new Form("Call"));
      Thread.sleep(500);
      midlet.display.setCurrent(midlet.menuScreen);
      GameHost.waitFor(() -> midlet.menuScreen.levelReady && midlet.menuScreen.progress >= 100);
      assertNotNull(midlet.menuScreen.girlJapanImage);
      GameHost.key(Canvas.KEY_NUM8);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("levelselection", midlet.menuScreen.screen);
      // Up returns to city 1 and 5 opens its stages. Stage 2 is refused, pound goes back, and 5
      // twice starts level 1 with one bike.
      GameHost.key(Canvas.KEY_NUM2);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("sublevelselection", midlet.menuScreen.screen);
      GameHost.key(Canvas.KEY_NUM8);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("sublevelselection", midlet.menuScreen.screen);
      GameHost.key(Canvas.KEY_POUND);
      assertEquals("levelselection", midlet.menuScreen.screen);
      GameHost.key(Canvas.KEY_NUM5);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("levelload", midlet.menuScreen.screen);
      GameHost.waitFor(() -> GameHost.current() == midlet.gameCanvas);
      assertEquals(1, midlet.gameCanvas.level);
      assertEquals(1, midlet.gameCanvas.bikeCount);
      assertTrue(midlet.gameCanvas.assetsLoaded);
   }

   // J7
   @Test
   public void bikeAcceleratesSteersAndTheClockRuns() throws Exception {
      midlet = GameHost.toMenu();
      RaceCanvas2 race = GameHost.toRace(1, 1);
      assertFalse(race.accelerating);
      // 2 starts accelerating. Waiting for progress to rise and the clock to drop below 30 shows
      // the race loop is running.
      GameHost.key(Canvas.KEY_NUM2);
      assertTrue(race.accelerating);
      GameHost.waitFor(() -> race.segmentProgress > 0 && race.timeRemaining < 30);

      // Holding 4 moves the road right under the bike, letting go stops the steering
      GameHost.key(Canvas.KEY_POUND);
      // The offset is read while paused so it cannot move. 4 is then pressed without a release and
      // the race resumed, so the loop keeps steering until the release.
      int roadOffsetX = race.roadOffsetX;
      GameHost.display().keyPressed(Canvas.KEY_NUM4);
      GameHost.key(Canvas.KEY_POUND);
      GameHost.waitFor(() -> race.roadOffsetX > roadOffsetX + 10);
      assertEquals("left", race.steerDirection);
      GameHost.display().keyReleased(Canvas.KEY_NUM4);
      Thread.sleep(100);
      assertEquals("", race.steerDirection);
   }

   // J7: a nitro pickup scores and readies the nitro, 5 boosts and releasing 5 stops it
   @Test
   public void nitroPickupScoresAndFiveBoosts() throws Exception {
      midlet = GameHost.toMenu();
      RaceCanvas2 race = GameHost.toRace(1, 1);
      GameHost.key(Canvas.KEY_NUM2);
      GameHost.key(Canvas.KEY_POUND);
      // A type 2 item at step 15 on the left, at the x of the bike under the current road offset,
      // is a nitro in reach. With width 240 and offset 0, x is 51. checkRoadItemHit with no
      // Graphics then adds 100 and readies the nitro.
      race.roadItemType = 2;
      race.roadItemStep = 15;
      race.roadItemSide = "left";
      race.roadItemX = race.screenWidth / 2 - 54 - race.roadOffsetX - 15;
      race.checkRoadItemHit(null);
      assertEquals(100, race.nitroBonus);
      assertTrue(race.nitroReady);
      // Holding 5 with the nitro ready sets the boost even while paused. After resuming, releasing
      // 5 clears it.
      GameHost.display().keyPressed(Canvas.KEY_NUM5);
      Thread.sleep(100);
      assertTrue(race.nitroBoost);
      GameHost.key(Canvas.KEY_POUND);
      GameHost.display().keyReleased(Canvas.KEY_NUM5);
      Thread.sleep(100);
      assertFalse(race.nitroBoost);
   }

   // J8
   @Test
   public void pauseAndTheRaceMenu() throws Exception {
      midlet = GameHost.toMenu();
      RaceCanvas2 race = GameHost.toRace(1, 1);
      // frameCounter must stay the same for 300 ms while paused and advance after a single resume.
      GameHost.key(Canvas.KEY_POUND);
      assertTrue(race.paused);
      int frame = race.frameCounter;
      Thread.sleep(300);
      assertEquals(frame, race.frameCounter);
      GameHost.key(Canvas.KEY_POUND);
      assertTrue(race.frameCounter > frame);

      // Star opens the race submenu on the menu canvas, and its first item goes back to the same
      // race. Its third item leads to the main menu, where item 0 now reads Continue Racing and
      // resumes that race.
      GameHost.key(Canvas.KEY_STAR);
      assertSame(midlet.menuScreen, GameHost.current());
      assertEquals("submenu", midlet.menuScreen.screen);
      GameHost.key(Canvas.KEY_NUM5);
      assertSame(race, GameHost.current());
      GameHost.key(Canvas.KEY_STAR);
      GameHost.press(Canvas.KEY_NUM8, 2);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("menu", midlet.menuScreen.screen);
      assertEquals("Continue Racing", midlet.menuScreen.mainMenuItems[0]);
      GameHost.key(Canvas.KEY_NUM5);
      assertSame(race, GameHost.current());
   }

   // J14
   @Test
   public void hostPauseShowsTheRaceMenu() throws Exception {
      midlet = GameHost.toMenu();
      // Paused on the main menu, the menu canvas stays current and keeps its images
      MIDletBridge.getMIDletAccess(midlet).pauseApp();
      Thread.sleep(500);
      assertEquals("submenu", midlet.menuScreen.screen);
      assertNotNull(midlet.menuScreen.menuBackground);

      GameHost.toRace(1, 1);
      MIDletBridge.getMIDletAccess(midlet).pauseApp();
      GameHost.waitFor(() -> GameHost.current() == midlet.menuScreen);
      assertEquals("submenu", midlet.menuScreen.screen);
   }

   // J9
   @Test
   public void winningScoresUnlocksAndSavesTheNextStage() throws Exception {
      midlet = GameHost.toMenu();
      RaceData.unlockedStages = 1;
      RaceCanvas2 race = GameHost.toRace(1, 1);
      // A win adds the nitro and checkpoint bonuses, 100 per remaining second and a 200 level
      // bonus. With 10 seconds left and no pickups that gives 1200. Zeroing unlockedStages and
      // reloading shows that 2 was written to the record store.
      finish(race, -50);
      assertEquals("levelchange", midlet.menuScreen.screen);
      assertEquals(race.nitroBonus + race.bonusPoints + race.timeRemaining * 100 + 200, race.roundScore);
      assertEquals(race.roundScore, race.totalScore);
      assertEquals(2, race.bikeCount);
      RaceData.unlockedStages = 0;
      RaceData.load();
      assertEquals(2, RaceData.unlockedStages);

      // 5 on levelchange starts stage 2, whose second bike is drawn with rivalSprite2.
      GameHost.key(Canvas.KEY_NUM5);
      GameHost.waitFor(() -> GameHost.current() == race && race.raceStarted);
      assertNotNull(midlet.rivalSprite2);
   }

   // J9: the third stage won opens the next city
   @Test
   public void winningTheThirdStageOpensTheNextCity() throws Exception {
      midlet = GameHost.toMenu();
      // Stages are counted over all cities. Winning stage 3 of city 1 moves on to city 2 with one
      // bike, opens city 2 and raises unlockedStages to 4.
      RaceData.levelsUnlocked = 1;
      RaceData.unlockedStages = 3;
      RaceCanvas2 race = GameHost.toRace(1, 3);
      finish(race, -50);
      assertEquals("levelchange", midlet.menuScreen.screen);
      assertEquals(2, race.level);
      assertEquals(1, race.bikeCount);
      assertEquals(2, RaceData.levelsUnlocked);
      assertEquals(4, RaceData.unlockedStages);
   }

   // J9: the last stage of the last city won ends the game
   @Test
   public void winningTheLastStageEndsTheGame() throws Exception {
      midlet = GameHost.toMenu();
      // With all three cities and nine stages open, winning city 3 stage 3 leaves no next stage,
      // so gameover follows instead of levelchange.
      RaceData.levelsUnlocked = 3;
      RaceData.unlockedStages = 9;
      RaceCanvas2 race = GameHost.toRace(3, 3);
      finish(race, -50);
      assertEquals("gameover", midlet.menuScreen.screen);
      assertEquals(3, race.level);
      assertEquals(3, race.bikeCount);
   }

   // J9: behind a rival at the line the race is lost, with no level bonus
   @Test
   public void finishingBehindARivalIsGameOver() throws Exception {
      midlet = GameHost.toMenu();
      RaceCanvas2 race = GameHost.toRace(1, 1);
      // Lane 5 leaves a rival ahead at the line, so the player places second and the 200 level
      // bonus is missing.
      finish(race, 5);
      assertEquals("gameover", midlet.menuScreen.screen);
      assertEquals(2, race.place);
      assertEquals(race.nitroBonus + race.bonusPoints + race.timeRemaining * 100, race.roundScore);
   }

   // J9: when the time is up only the nitro and checkpoint bonuses count
   @Test
   public void timeUpIsGameOverWithoutTimeBonus() throws Exception {
      midlet = GameHost.toMenu();
      RaceCanvas2 race = GameHost.toRace(1, 1);
      // Zero time on resume ends the race. Only the nitro 100 and bonus 500 count, giving 600, and
      // the total equals this round's score.
      GameHost.key(Canvas.KEY_POUND);
      race.nitroBonus = 100;
      race.bonusPoints = 500;
      race.timeRemaining = 0;
      GameHost.key(Canvas.KEY_POUND);
      GameHost.waitFor(() -> GameHost.current() == midlet.menuScreen);
      assertEquals("gameover", midlet.menuScreen.screen);
      assertEquals(600, race.roundScore);
      assertEquals(600, race.totalScore);
   }

}
