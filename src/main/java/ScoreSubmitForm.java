import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Extend by Form class for the score submission form
final class ScoreSubmitForm extends Form implements CommandListener, Runnable{

   // Instance variables
   XBike_M4 midlet;
   TextField nickField;
   TextField emailField;
   TextField countryField;
   Command okCommand;
   Command cancelCommand;
   Thread worker;
   HttpConnection connection;
   Alert alert;
   String nick;
   String emailAddress;
   String country;

   // Constructor
   ScoreSubmitForm(XBike_M4 midlet) {
      super("Global Scorecard");
      this.midlet = midlet;

      // Initialize the alert
      alert = new Alert("Global Scorecard");
      alert.setString("Please enter mandatory fields marked with '*'.");
      alert.setType(AlertType.ERROR);
      alert.setTimeout(1000);

      // Initialize the controls
      nickField = new TextField("* Enter your nick:", "", 10, TextField.ANY);
      emailField = new TextField("Enter your e-mail address:", "", 50, TextField.EMAILADDR);
      countryField = new TextField("* Enter your Country:", "", 30, TextField.ANY);
      okCommand = new Command("OK", Command.OK, 1);
      cancelCommand = new Command("Cancel", Command.CANCEL, 2);

      // Append the controls to the form
      append(nickField);
      append(emailField);
      append(countryField);
      addCommand(okCommand);
      addCommand(cancelCommand);
      setCommandListener(this);
   }

   // When menu items are selected ...
   public final void commandAction(Command c, Displayable d) {

      // The ok command
      if (c == okCommand) {

         // Check that the mandatory fields are not empty
         if(nickField.getString().equals("") == true || countryField.getString().equals("") == true) {
            midlet.display.setCurrent(alert,this);
         } else {

            // Retrieve and format the values from the controls
            nick = nickField.getString();
            emailAddress = emailField.getString();
            country = countryField.getString();
            // Submission runs off the UI thread. OK is removed so the same score is not sent
            // twice.
            worker = new Thread(this);
            worker.start();
            removeCommand(okCommand);
         }
      }

      // The cancel command
      else if (c == cancelCommand) {

         // Release all resources back to the system
         okCommand = null;
         // cancelCommand becoming null tells run() the user has left, so it skips its closing
         // screen change.
         cancelCommand = null;
         nickField = null;
         emailField = null;
         countryField = null;

         // Set the next screen to the menu
         midlet.menuScreen.screen = "menu";
         midlet.menuScreen.selectedItem = 0;
         midlet.display.setCurrent(midlet.menuScreen);
      }
   }

   // The threaded process to connect to the server
   public final void run() {
      try {

         // Clear the existing form
         while(size() > 0) {
            delete(size() - 1);
         }

         // Append status information to the form
         append("\nsubmitting your score...");
         append("\nNick " + nick + "\nScore " + midlet.gameCanvas.totalScore + "\ne-mail Address " + emailAddress + "\nCountry " + country + "\n");

         // Opens a connection with the host and submits the data
         String url = "http://www.scoreboard.example/backend/scoresubmission.asp?game=XBike&name=" + encode(nick.replace(' ', '_')) + "&score=" + midlet.gameCanvas.totalScore + "&series=M4&" + "email=" + encode(emailAddress) + "&country=" + encode(country);
         // Spaces in the nick become underscores before encoding, and the score goes in as a plain
         // integer. A non-200 answer is thrown into the catch, which shows "Connection Failed".
         connection = (HttpConnection)Connector.open(url);
         connection.getLength();
         if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
            throw new IOException("Server answered " + connection.getResponseCode());
         }

         // Nothing more to show once the user has gone back to the menu
         if (cancelCommand == null) {
            return;
         }

         // Finished submitting so clear the form
         while(size() > 0) delete(size() - 1);
         removeCommand(okCommand);
         okCommand = null;
         cancelCommand = null;
         nickField = null;
         emailField = null;
         countryField = null;
         midlet.menuScreen.screen = "menu";

         // Set the next screen to the menu
         midlet.display.setCurrent(midlet.menuScreen);

         // In case connection is unsuccessful
      } catch (Exception e) {

         // For debugging purpose in emulator
         e.printStackTrace();

         // Clear the form
         while(size() >= 1) {
            // After a failure only Cancel is left on the form, since OK was removed before the
            // worker started.
            delete(size() - 1);
         }

         // Append an error message
         append("Connection Failed\n");

         // If the connection is still busy then close it
      } finally {
         if (connection != null) {
            try {
               connection.close();

               // Ignore
            }catch (Exception e) {
            }
         }
      }
   }

   // Percent-encode a value for the request URL, keeping only the unreserved characters
   private static final String encode(String value) throws IOException {
      // Each UTF-8 byte outside the unreserved set becomes %XX in uppercase hex. For example, "a
      // b" gives "a%20b" and "é" gives "%C3%A9".
      byte[] bytes = value.getBytes("UTF-8");
      StringBuffer encoded = new StringBuffer();
      for(int i = 0; i < bytes.length; i++) {
         // Masking keeps c in 0..255, so c >> 4 and c & 15 both index 0..15.
         char c = (char)(bytes[i] & 0xff);
         if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
            encoded.append(c);
         } else {
            encoded.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
         }
      }
      return encoded.toString();
   }

}
