/*
 * Animates a turn warning sign that grows and slides toward the lower right of the road. While the
 * game canvas is accelerating and not crashed, each paint call advances a frame counter (every
 * frame at full speed, every other frame otherwise, two at a time under nitro), picks one of four
 * image sizes by phase and pushes the draw offset outward. The images are static, so each
 * construction reloads all eight shared images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class TurnIndicator{
   int offsetX, offsetY;
   int turnType;
   boolean visible;
   int frameCounter;
   XBike_M4 midlet;

   static Image turn1Image;
   static Image turn2Image;
   static Image turn3Image;
   static Image turn4Image;
   static Image fTurn1Image;
   static Image fTurn2Image;
   static Image fTurn3Image;
   static Image fTurn4Image;
   Image currentImage;

   TurnIndicator(XBike_M4 midlet) {
      this.midlet = midlet;
      // At 24 the first step reaches 25 (26 under nitro), which matches no phase, so nothing
      // animates until the counter is set lower.
      frameCounter = 24;
      try {
      TurnIndicator.turn1Image = Image.createImage("/turn1.png");
      TurnIndicator.turn2Image = Image.createImage("/turn2.png");
      TurnIndicator.turn3Image = Image.createImage("/turn3.png");
      TurnIndicator.turn4Image = Image.createImage("/turn4.png");
      TurnIndicator.fTurn1Image = Image.createImage("/f_turn1.png");
      TurnIndicator.fTurn2Image = Image.createImage("/f_turn2.png");
      TurnIndicator.fTurn3Image = Image.createImage("/f_turn3.png");
      TurnIndicator.fTurn4Image = Image.createImage("/f_turn4.png");
      }catch(Exception e) {}
      currentImage = turn1Image;
   }

   // Paint the turn indicators
   public final void paint(Graphics g) {

      // Update and position the turn indicator based on player speed
      if((midlet.gameCanvas.accelerating == true) && (midlet.gameCanvas.crashed == false)) {
         // Below full speed the counter moves only on even game frames, halving the animation
         // rate.
         if((midlet.gameCanvas.fullSpeed == true) || (midlet.gameCanvas.fullSpeed == false && midlet.gameCanvas.frameCounter % 2 == 0)) {
            if(midlet.gameCanvas.nitroBoost) frameCounter += 2 ;
            else frameCounter ++ ;
            // Phases: counter below 3 uses the first image, 3 to 5 the second, 6 to 8 the third, 9
            // to 24 the fourth. Without nitro, counting from 0, steps 1 and 2 add 2 each (offset
            // 4), steps 3 to 5 add 4 each (offset 16).
            if(frameCounter < 3) {
               // Check to see if turn is close enough
               if(frameCounter == 1 && midlet.gameCanvas.segmentProgress / 5 >= 24) {
                  if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 1) turnType = 1 ;
                  else if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 2) turnType = 2 ;
                  visible = true ;
               }
               // Type 2 takes the plain images and type 1 the mirrored ones; with turnType still 0
               // the previous image stays.
               if(turnType == 2) currentImage = turn1Image ;
               else if(turnType == 1) currentImage = fTurn1Image ;
               if(midlet.gameCanvas.nitroBoost) {
                  offsetX += 4 ;
                  offsetY += 4 ;
               } else {
                  offsetX += 2 ;
                  offsetY += 2 ;
               }
            } else if(frameCounter < 6) {
               if(turnType == 2) currentImage = turn2Image ;
               else if(turnType == 1) currentImage = fTurn2Image ;
               if(midlet.gameCanvas.nitroBoost) {
                  offsetX += 8 ;
                  offsetY += 8 ;
               } else {
                  offsetX += 4 ;
                  offsetY += 4 ;
               }
            } else if(frameCounter < 9) {
               if(turnType == 2) currentImage = turn3Image ;
               else if(turnType == 1) currentImage = fTurn3Image ;
               if(midlet.gameCanvas.nitroBoost) {
                  offsetX += 16 ;
                  offsetY += 16 ;
               } else {
                  offsetX += 8 ;
                  offsetY += 8 ;
               }
            } else if(frameCounter < 25) {
               if(turnType == 2) currentImage = turn4Image ;
               else if(turnType == 1) currentImage = fTurn4Image ;
               if(midlet.gameCanvas.nitroBoost) {
                  offsetX += 20 ;
                  offsetY += 20 ;
               } else {
                  offsetX += 10 ;
                  offsetY += 10 ;
               }
            }
         }
      }

      // Draw the image at the current offset location
      if(visible == true) g.drawImage(currentImage,130 + offsetX + midlet.gameCanvas.roadOffsetX, 110 + offsetY,Graphics.TOP|Graphics.LEFT);
   }

}
