// The repaint thread
final class RepaintThread extends Thread {

   XBike_M4 midlet;

   RepaintThread(XBike_M4 midlet) {
      this.midlet = midlet;
   }

   /**
    * Loops forever, asking whichever of the two canvases is showing to repaint about every 50 ms.
    * Other screens, such as the forms, get no repaint calls, and exceptions are swallowed.
    */
   public final void run() {
      while(true) {
         try {
            if(midlet.display.getCurrent() == midlet.menuScreen) {
               midlet.menuScreen.repaint();
            } else if(midlet.display.getCurrent() == midlet.gameCanvas) {
               midlet.gameCanvas.repaint();
            }

            // Sleep
            Thread.sleep(50);

         // In case the sleep function fails
         } catch (Exception e1) {
         }
      }
   }

}
