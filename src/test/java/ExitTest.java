import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

// J13: Exit on the main menu ends the MIDlet
public class ExitTest {

   @Test
   public void exitEndsTheGame() throws Exception {
      XBike_M4 midlet = GameHost.toMenu();
      // 2 on the first item wraps the highlight to the last item, Exit.
      GameHost.key(Canvas.KEY_NUM2);
      // The press ends the MIDlet: nothing more goes to its display, whose context may be gone
      GameHost.display().keyPressed(Canvas.KEY_NUM5);
      GameHost.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
   }

}
