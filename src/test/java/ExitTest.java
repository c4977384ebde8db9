import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

// J13: Exit on the main menu ends the MIDlet
public class ExitTest {

   @Test
   public void exitEndsTheGame() throws Exception {
      XBike_M4 midlet = GameHost.toMenu();
      GameHost.key(Canvas.KEY_NUM2);
      GameHost.key(Canvas.KEY_NUM5);
      GameHost.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
   }

}
