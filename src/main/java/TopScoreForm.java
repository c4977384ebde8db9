import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for a name when the player earns a local top score, then saves it through RaceData.
 */
final class TopScoreForm extends Form implements CommandListener{

   XBike_M4 midlet;
   TextField nameField;
   Command okCommand;
   Command cancelCommand;
   Alert alert;
   static boolean saved = false ;

   TopScoreForm(XBike_M4 midlet) {
      super("Top Score");
      this.midlet = midlet;
      alert = new Alert("Top Score");
      alert.setString("Please enter your name.");
      alert.setType(AlertType.ERROR);
      alert.setTimeout(1000);
      // The name is capped at 8 characters. An empty name shows the alert and keeps this form.
      nameField = new TextField("Enter your name", "", 8, TextField.ANY);
      okCommand = new Command("OK", Command.OK, 1);
      cancelCommand = new Command("Cancel", Command.CANCEL, 1);
      append(nameField);
      addCommand(okCommand);
      addCommand(cancelCommand);
      setCommandListener(this);
   }

   // When menu items are selected ...
   public final void commandAction(Command c, Displayable d) {

      // The ok command
      if (c == okCommand) {

         // OK button pressed
         if(nameField.getString().equals("") == true) {
            midlet.display.setCurrent(alert,this);
         } else {

            // Store the high score into the locals and save them
            RaceData.scoreValues[5] = midlet.gameCanvas.totalScore ;
            RaceData.scoreNames[5] = nameField.getString() ;
            // saved is static, so once set it stays true for every later instance.
            saved = true ;
            RaceData.saveScores(RaceData.scoreNames, RaceData.scoreValues) ;

            // Release all resources back to the system
            nameField = null;
            okCommand = null;

            // Display the top scores
            midlet.display.setCurrent(midlet.menuScreen);
            midlet.menuScreen.screen = "topscore" ;
            midlet.menuScreen.selectedItem = 0 ;
         }
      }

      // The cancel command
      else if (c == cancelCommand) {

         // Release all resources back to the system
         okCommand = null;
         cancelCommand = null;
         nameField = null;

         // Set the next screen to the menu
         midlet.menuScreen.screen = "wannacompete";
         midlet.menuScreen.selectedItem = 0;
         midlet.display.setCurrent(midlet.menuScreen);
      }
   }

}
