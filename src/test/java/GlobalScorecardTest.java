/*
 * Runs the Global Scorecard forms end to end against a local scoreboard server, started as a child
 * JVM from stubs/ScoreboardServer.java on a free port. The game's HTTP requests reach that server
 * because the http.proxyHost and http.proxyPort properties point at it. One test swaps in a port
 * with no listener and another turns MicroEmulator's network access off; each restores its setting
 * in finally, so the other tests still reach the server. The server holds scores in memory for the
 * whole class, so the listing checked in the first test only holds if no other test has stored a
 * score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.http.Connection;

// J11 and J12: scores submitted through the form reach the scoreboard stand-in and come back listed
public class GlobalScorecardTest {

   static Process scoreboard;
   static int port;
   XBike_M4 midlet;

   /**
    * Binding port 0 makes the OS choose a free port. The socket is closed on return, so the server
    * can bind that port, or nothing is listening on it when the port is used to make a connection
    * fail.
    */
   static int freePort() throws Exception {
      try(ServerSocket socket = new ServerSocket(0)) {
         return socket.getLocalPort();
      }
   }

   // Start the stand-in in stubs/ and point the game's HTTP connections at it
   @BeforeClass
   public static void startScoreboard() throws Exception {
      port = freePort();
      scoreboard = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreboardServer.java", "" + port).redirectErrorStream(true).start();
      // Blocks until the child prints its first line, the listening message, so no request is sent
      // before the port is bound.
      new BufferedReader(new InputStreamReader(scoreboard.getInputStream())).readLine();
      // Every HTTP connection goes through this proxy, so requests reach the local server whatever
      // host the game's URLs name, and the server answers them by path.
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", "" + port);
   }

   @AfterClass
   public static void stopScoreboard() {
      // Killing the child JVM also drops every score it stored.
      scoreboard.destroy();
   }

   /**
    * Assumes the item is a StringItem; any other item type throws ClassCastException here.
    */
   String text(Form form, int index) {
      return ((StringItem)form.get(index)).getText();
   }

   // Fill the form in and send it
   ScoreSubmitForm submit(int totalScore, String nick, String country) throws Exception {
      // Setting the total and forcing the compete screen lets star open the submit form without
      // racing. OK is then delivered straight to the form through the host display.
      midlet.gameCanvas.totalScore = totalScore;
      midlet.menuScreen.screen = "wannacompete";
      GameHost.key(Canvas.KEY_STAR);
      ScoreSubmitForm form = midlet.scoreSubmitForm;
      form.nickField.setString(nick);
      form.countryField.setString(country);
      GameHost.display().commandAction(form.okCommand, form);
      return form;
   }

   @Test
   public void submittedScoresAreListedHighestFirst() throws Exception {
      midlet = GameHost.toMenu();

      // A race lost on time with no bonus leads to the compete screen
      RaceCanvas2 race = GameHost.toRace(1, 1);
      // Pound pauses the race so the clock can be zeroed between frames, and the second pound
      // resumes it so the race ends on time. After raceOverTimer passes 60, 5 leaves the game over
      // table.
      GameHost.key(Canvas.KEY_POUND);
      race.timeRemaining = 0;
      GameHost.key(Canvas.KEY_POUND);
      GameHost.waitFor(() -> midlet.menuScreen.screen == "gameover" && race.raceOverTimer > 60);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("wannacompete", midlet.menuScreen.screen);
      // A nick holding & must survive the query string; the listing below expects it back whole as
      // Tom&Jerry.
      submit(0, "Tom&Jerry", "Japan");
      GameHost.waitFor(() -> GameHost.current() == midlet.menuScreen);
      assertEquals("menu", midlet.menuScreen.screen);

      // Cancel pressed while the score is on its way lets it go on
      ScoreSubmitForm sent = submit(4200, "Ace", "India");
      // Cancel sent while the worker is still sending must not stop it. Waiting for the thread to
      // end and then finding 4200 in the listing shows the score was stored.
      GameHost.command(sent.cancelCommand, sent);
      GameHost.waitFor(() -> !sent.worker.isAlive());
      assertSame(midlet.menuScreen, GameHost.current());

      // Four downs from item 0 reach item 4, which opens the HOF screen.
      GameHost.press(Canvas.KEY_NUM8, 4);
      GameHost.key(Canvas.KEY_NUM5);
      assertEquals("HOF", midlet.menuScreen.screen);
      assertNotNull(midlet.menuScreen.hofText);
      GameHost.key(Canvas.KEY_STAR);
      HighScoreForm form = midlet.highScoreForm;
      // Three items are item 0 followed by one line per stored score, highest first, so 4200 comes
      // before 0.
      GameHost.waitFor(() -> form.size() == 3);
      assertEquals("1. Ace - 4200\n", text(form, 1));
      assertEquals("2. Tom&Jerry - 0\n", text(form, 2));
      GameHost.command(form.backCommand, form);
      assertSame(midlet.menuScreen, GameHost.current());
   }

   @Test
   public void missingNickOrCountryShowsTheAlert() throws Exception {
      midlet = GameHost.toMenu();
      // An empty country fails the form's check, so the alert is shown and nothing is sent.
      submit(100, "Duke", "");
      ScoreSubmitForm form = midlet.scoreSubmitForm;
      assertSame(form.alert, GameHost.current());
      GameHost.command(form.cancelCommand, form);
      assertEquals("menu", midlet.menuScreen.screen);
   }

   // An unreachable server: the list says so and offers Back
   @Test
   public void failedConnectionShowsTheErrorAndTheBackHint() throws Exception {
      midlet = GameHost.toMenu();
      // Nothing listens on a newly freed port, so the list request fails and the form shows only
      // the Back hint.
      System.setProperty("http.proxyPort", "" + freePort());
      try {
         midlet.menuScreen.screen = "HOF";
         GameHost.key(Canvas.KEY_STAR);
         HighScoreForm form = midlet.highScoreForm;
         GameHost.waitFor(() -> form.size() == 1 && text(form, 0).startsWith("Press \"Back\""));
         GameHost.command(form.backCommand, form);
         assertEquals("menu", midlet.menuScreen.screen);
      } finally {
         System.setProperty("http.proxyPort", "" + port);
      }
   }

   // With the network off (the window's "MIDlet Network access" unticked) Connector.open fails and the form says so
   @Test
   public void submissionWithNoNetworkShowsConnectionFailed() throws Exception {
      midlet = GameHost.toMenu();
      // With network access off, opening the connection fails before any request is sent. No score
      // reaches the server, and the form is left with one failure line.
      Connection.setAllowNetworkConnection(false);
      try {
         submit(300, "Sam", "Peru");
         ScoreSubmitForm form = midlet.scoreSubmitForm;
         GameHost.waitFor(() -> form.size() == 1 && "Connection Failed\n".equals(text(form, 0)));
         assertSame(form, GameHost.current());
         GameHost.command(form.cancelCommand, form);
         assertSame(midlet.menuScreen, GameHost.current());
         assertEquals("menu", midlet.menuScreen.screen);
      } finally {
         Connection.setAllowNetworkConnection(true);
      }
   }

}
