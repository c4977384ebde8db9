import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Form that retrieves and lists the global top scores
final class HighScoreForm extends Form implements CommandListener, Runnable{

   // Instance variables
   XBike_M4 midlet;
   Command cancelCommand;
   Command backCommand;
   Thread worker;
   private String[][] scores;    // String used to store 2D array of scores and their player names
   private String rawData;       // Raw input data before processing
   private Alert errorAlert;
   HttpConnection connection;

   // Constructor
   HighScoreForm(XBike_M4 midlet) {
      // The constructor starts the download at once, on its own thread, so every new form opens a
      // new connection.
      super("Global Scorecard");
      this.midlet = midlet;
      cancelCommand = new Command("Cancel", Command.CANCEL, 2);
      backCommand = new Command("Back", Command.BACK, 2);
      append("Retrieving top 10 scores ... ");
      addCommand(cancelCommand);
      setCommandListener(this);

      // Initialize the alert
      errorAlert = new Alert("Connection Error");
      errorAlert.setString("Couldn't retrieve data from the server.");
      errorAlert.setType(AlertType.ERROR);
      errorAlert.setTimeout(1000);
      worker = new Thread(this);
      worker.start();
   }

   // When menu items are selected ...
   public final void commandAction(Command c, Displayable d) {

      // The cancel or back command
      if (c == cancelCommand || c == backCommand) {

         // Release all resources back to the system
         cancelCommand = null;
         // cancelCommand becoming null is the signal run() checks to stop touching this form after
         // the user leaves.
         errorAlert = null;
         backCommand = null;

         // Set the next screen to the menu
         midlet.menuScreen.screen = "menu";
         midlet.menuScreen.selectedItem = 0;
         midlet.display.setCurrent(midlet.menuScreen);
      }
   }

   // The threaded process to connect to the server
   public final void run() {
      InputStream httpIn = null;
      try {

         // Clear temporary space
         scores = new String[11][2];
         // Reset before each fetch so data is never appended to an earlier response.
         rawData = "";

         // Connect to the server
         String url = "http://www.scoreboard.example/backend/globalhighscore.asp?game=XBike&series=M4&top=10";
         connection = (HttpConnection)Connector.open(url);

         // Read from the stream
         httpIn = connection.openInputStream();
         // getLength gives -1 when the length is unknown, and then the else branch reads byte by
         // byte until end of stream.
         int len = (int)connection.getLength();
         int rc = connection.getResponseCode();
         if (rc != HttpConnection.HTTP_OK) {
            throw new IOException("Server answered " + rc);
         }

         // Store the data from the server into the rawData string
         if (len > 0) {
            byte[] data = new byte[len];
            int total = 0;
            int count;
            // read may return fewer bytes than asked, so the loop continues until len bytes arrive
            // or the stream ends. total can end up below len.
            while (total < len && (count = httpIn.read(data, total, len - total)) != -1) {
               total += count;
            }
            for(int i=0; i<total; ++i) {
               // Bytes are widened to chars one at a time, with no charset decoding.
               rawData += (char)data[i];
            }
         }
         else {
            int ch;
            while ((ch = httpIn.read()) != -1) {
               rawData += (char)ch;
            }
         }

         // Parse the raw data into the 2D score array
         parseScores();

         // Nothing more to show once the user has gone back to the menu
         if (cancelCommand == null) {
            return;
         }
         removeCommand(cancelCommand);
         addCommand(backCommand);

      // In case the connection fails
      } catch (Exception e) {
         // If the user has already gone back, the error is dropped without an alert.
         if (cancelCommand == null) {
            return;
         }

         // Execute the error alert
         midlet.menuScreen.screen = "menu";
         // The alert returns to this form, and screen is set to "menu" so that Back lands on the
         // main menu.
         midlet.display.setCurrent(errorAlert,this);

         // Clear the form
         while(size() > 0) {
            delete(size() - 1);
         }

         // For debugging purpose in emulator
         e.printStackTrace();

         // Append the backCommand and an error message
         removeCommand(cancelCommand);
         addCommand(backCommand);
         append("Press \"Back\" to go back to the Main Menu.");

         // If the connection is still busy then close it
      } finally {
         if (httpIn != null) {
            try {
               httpIn.close();
            } catch (Exception e) {
            }
         }
         if (connection != null) {
            try {
               connection.close();

                  // Ignore
            } catch (Exception e) {
            }
         }
      }
   }

   // Parse the raw input data from the server
   private final void parseScores() {
      try {

         // Initialize some variables
         delete(0);

         // Row and column of the current ~~ delimited entry
         int column = 0;
         int row = 0;
         // The expected format is name~~score~~name~~score..., where every second "~~" starts a
         // new row. For example, "Ann~~120~~Bob~~95" gives [Ann,120] and [Bob,95].
         scores[0][0] = "";
         for(int i=0; i<rawData.length(); i++) {

            // If find ~~ delimiters then move to the next column, or to the next row after the second column
            if(rawData.charAt(i) == '~' && rawData.charAt(i + 1) == '~') {
               if(column == 1) {
                  row ++;
                  column = 0;
               } else column ++;
               scores[row][column] = "";
               // Skips the second '~' of the delimiter.
               i++;

            // Add raw data to the 2D string array
            } else scores[row][column] += rawData.charAt(i);
         }

         // Clear the form and list the scores
         try {
            while(size() > 0) {
               delete(size() - 1);
            }
         } catch(Exception e) {
           /* SilentExceptions */
         }
         append("Top 10 scores\n");
         for(int i=0; i<10; i++) {
            // Rows whose name is empty or the literal text "null" are not listed.
            if(scores[i][0].length() != 0 && !scores[i][0].equals("null")) {
               append("" + (i + 1) + ". " + scores[i][0] + " - " + scores[i][1] +"\n");
            }
         }

         // Exceptions
      } catch(Exception e) {
      }
   }

}
