import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one rival bike's lane, drift and shift offsets, and picks the straight, turn or mirrored
 * turn image from the current segment type.
 */
final public class BikeSprite {

   XBike_M4 midlet;

   // Sprite varibles/flags
   int screenWidth;
   int screenHeight;
   int turnOffset;
   int spriteY;
   int laneOffset;
   int laneWidth;
   int laneIndex;
   int speedOffset;
   int bikeOffset;
   int lane;
   int drift;
   int shift;
   int trackProgress;
   int baseX;
   int drawOrder;
   boolean active;
   boolean hitLeft;
   boolean crossLeft;
   boolean crossRight;
   boolean collideLeft;
   boolean collideRight;

   Image currentImage;
   Image straightImage;   // Image used for straightaways
   Image turnImage;       // Image used for turns
   Image fTurnImage;      // Mirrored image used for turns

   /**
    * A playerIndex of 1 loads the blue images. Any other value loads the red ones.
    */
   BikeSprite(XBike_M4 midlet, int playerIndex, int startX, int laneNumber) {
      this.midlet = midlet;
      baseX = startX;
      laneIndex = laneNumber;

      // Load the sprites
      try {

         // Load the blue bike
         if(playerIndex == 1) {
            straightImage = Image.createImage("/blustraight.png");
            turnImage = Image.createImage("/bluturn.png");
            fTurnImage = Image.createImage("/f_bluturn.png");

         // Load the red bike
         } else {
            straightImage = Image.createImage("/redstraight.png");
            turnImage = Image.createImage("/redturn.png");
            fTurnImage = Image.createImage("/f_redturn.png");
         }
         currentImage = straightImage;
      } catch(Exception e) {
      }
      // Fixed 176x208 screen size, used for the clip reset in drawBike and the collision zone
      // widths.
      screenWidth = 176;
      screenHeight = 208;
      active = true;
   }

   // Updates the current lane and sprite information
   public final void updateLane(Graphics g, int type) {

      // Set the image
      if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 0) {
         // Segment type 0 is a straight: 30-pixel lane frames, and no speed or curve offset.
         currentImage = straightImage;
         laneWidth = 30;
         speedOffset = 0;
         bikeOffset = 0;
      } else {
         // Types 1 and 2 pick the turn or mirrored turn image. Any other nonzero type keeps the
         // previous image but still uses the 32-pixel turn width.
         if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 1) currentImage = turnImage;
         else if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 2) currentImage = fTurnImage;
         laneWidth = 32;
         speedOffset = midlet.gameCanvas.speed;
         bikeOffset = midlet.gameCanvas.curveOffset;
      }

      // Each type value matches a pair of laneIndex values. lane runs 1..6, and laneOffset is
      // laneWidth * (lane - 1), so lane 3 on a turn gives 64. spriteY falls from 183 to 128 as
      // lane rises.
      if(type == 2 && laneIndex >= 0 && laneIndex < 2) {

         // Set sprite and lane information
         laneOffset = 0;
         turnOffset = 3;
         spriteY = 183;
         lane = 1;
         checkObstacles(g,type);
         // Returning here skips updateSpeed, so on a collision frame drift only gets the single
         // step from checkObstacles.
         if(collideLeft || collideRight) return;

         // Update speed of sprite during turns
         updateSpeed();

      } else if(type == 6 && laneIndex >= 2 && laneIndex < 4) {

         // Set sprite and lane information
         laneOffset = laneWidth;
         turnOffset = 14;
         spriteY = 169;
         lane = 2;
         checkObstacles(g,type);
         if(collideLeft || collideRight) return;

         // Update speed of sprite during turns
         updateSpeed();

      } else if(type == 19 && laneIndex >= 4 && laneIndex < 6) {

         // Set sprite and lane information
         laneOffset = laneWidth * 2;
         turnOffset = 17;
         spriteY = 159;
         lane = 3;
         checkObstacles(g,type);
         if(collideLeft || collideRight) return;

         // Update speed of sprite during turns
         updateSpeed();

      } else if(type == 36 && laneIndex >= 6 && laneIndex < 8) {

         // Set sprite and lane information
         laneOffset = laneWidth * 3;
         turnOffset = 20;
         spriteY = 146;
         lane = 4;
         checkObstacles(g,type);
         if(collideLeft || collideRight) return;

         // Update speed of sprite during turns
         updateSpeed();

      } else if(type == 64 && laneIndex >= 8 && laneIndex < 10) {

         // Set sprite and lane information
         laneOffset = laneWidth * 4;
         turnOffset = 22;
         spriteY = 136;
         lane = 5;
         checkObstacles(g,type);
         if(collideLeft || collideRight) return;

         // Update speed of sprite during turns
         updateSpeed();

      } else if(type == 80 && laneIndex >= 10 && laneIndex < 12) {

         // Set sprite and lane information
         laneOffset = laneWidth * 5;
         turnOffset = 25;
         spriteY = 128;
         lane = 6;
         checkObstacles(g,type);
         if(collideLeft || collideRight) return;

         // Update speed of sprite during turns
         updateSpeed();

      } else if(laneIndex < 0 || laneIndex >= 12) {
         // Only a laneIndex outside 0..11 resets lane, drift and shift. An in-range laneIndex
         // whose type does not match changes nothing.
         lane = 0;
         drift = 0;
         shift = 0;
      }
   }

   // Updates the lane switching speed
   public final void updateSpeed() {
      // On a type 1 turn drift grows by one per call, and on type 2 it shrinks. On any other
      // segment it steps one unit back toward zero.
      if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 1) drift ++;
      else if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 2) drift --;
      else if(drift > 0) drift --;
      else if(drift < 0) drift ++;
   }

   // Handle all the steering
   public final void handleSteering(Graphics g) {
      // Steering reacts only when the bike's lane equals obstacleLane. A hit pushes drift 15
      // pixels away from the item's side.
      if(lane == midlet.gameCanvas.obstacleLane) {
         if(midlet.gameCanvas.roadItemSide == "left") {
            hitLeft = midlet.gameCanvas.overlaps(g,baseX + 30 + drift + shift + speedOffset + bikeOffset + turnOffset + midlet.gameCanvas.roadOffsetX,30,54 + midlet.gameCanvas.roadOffsetX + midlet.gameCanvas.roadItemX,30);
            if(hitLeft == true) drift += 15;
         } else if(midlet.gameCanvas.roadItemSide == "right") {
            hitLeft = midlet.gameCanvas.overlaps(g,baseX + 30 + drift + shift + speedOffset + bikeOffset + turnOffset + midlet.gameCanvas.roadOffsetX,30,110 + midlet.gameCanvas.roadOffsetX + midlet.gameCanvas.roadItemX,30);
            if(hitLeft == true) drift -= 15;
         }
      }
   }

   // Checks for collisions with obstacles
   public final void checkObstacles(Graphics g, int type) {
         // Outside acceleration the collide flags keep their last values, and the drift steps
         // below still apply.
         if(midlet.gameCanvas.accelerating == true) {

            // On the left lane
            if(collideRight == false) {
               // The left zone starts at x = -30 and ends 88 - type pixels right of the shifted
               // left road edge. The bike box (30x30 at spriteY - 8) must lie fully inside it.
               // While one flag is true the other is not re-evaluated.
               collideLeft = intersects(g,-30,120,baseX + 30 + drift + shift + speedOffset + bikeOffset + turnOffset + midlet.gameCanvas.roadOffsetX,spriteY - 8,screenWidth / 2 - midlet.gameCanvas.roadWidth / 2 + 118 + midlet.gameCanvas.roadOffsetX - type,118,30,30);
            }

            // On the right lane
            if(collideLeft == false) {
               // The right zone starts 88 - type pixels left of the shifted right road edge. Its
               // width is chosen so it always ends at x = 206, 30 past the screen edge.
               collideRight = intersects(g,midlet.gameCanvas.screenWidth / 2 + midlet.gameCanvas.roadWidth / 2 + midlet.gameCanvas.roadOffsetX - 88 + type,120,baseX + 30 + drift + shift + speedOffset + bikeOffset + turnOffset + midlet.gameCanvas.roadOffsetX,spriteY - 8,206 - (screenWidth / 2 + midlet.gameCanvas.roadWidth / 2 + midlet.gameCanvas.roadOffsetX - 88 + type),118,30,30);
            }
         }

         // Collides on the left lane
         if(collideLeft == true) drift ++;

         // Collides on the right lane
         else if(collideRight == true) drift --;
      }

      /**
       * The image is a strip of lane-wide frames. The clip opens one laneWidth column at the
       * bike's x, and shifting the image by laneOffset shows that lane's frame. For example, lane
       * 3 on a straight shifts the image 60 pixels left. speedOffset is subtracted on mirrored
       * turns, added on normal turns and ignored on straights, matching checkCrossings.
       */
      public final void drawBike(Graphics g) {

         // Draw the bike using the mirrored turn image
         if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 2) {
            g.setClip(baseX + 30 + drift + shift + bikeOffset - speedOffset + turnOffset + midlet.gameCanvas.roadOffsetX, 0, laneWidth, screenHeight);
            // The mirrored strip is placed by its right edge, so its frames are counted from the
            // right end.
            g.drawImage(currentImage, baseX + 64 + drift + shift + laneOffset + turnOffset - currentImage.getWidth() + bikeOffset - speedOffset + midlet.gameCanvas.roadOffsetX, spriteY, Graphics.BOTTOM | Graphics.LEFT);

         // Draw the bike using the turn image
         } else if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 1) {
            g.setClip(baseX + 30 + drift + shift + speedOffset + bikeOffset + turnOffset + midlet.gameCanvas.roadOffsetX, 0, laneWidth, screenHeight);
            g.drawImage(currentImage, baseX + 30 + drift + shift + speedOffset + bikeOffset + turnOffset - laneOffset + midlet.gameCanvas.roadOffsetX, spriteY, Graphics.BOTTOM | Graphics.LEFT);

         // Draw the bike in case it is in a straightaway
         } else {
            g.setClip(baseX + 30 + drift + shift + turnOffset + midlet.gameCanvas.roadOffsetX, 0, laneWidth, screenHeight);
            g.drawImage(currentImage, baseX + 30 + drift + shift + turnOffset - laneOffset + midlet.gameCanvas.roadOffsetX, spriteY, Graphics.BOTTOM | Graphics.LEFT);
         }
         // Restores the full clip so later drawing is not confined to the lane column.
         g.setClip(0,0,screenWidth,screenHeight);
      }


      /**
       * Coinciding edges still count as inside.
       */
      public final boolean intersects(Graphics g, int aX, int aY, int bX, int bY, int aWidth, int aHeight, int bWidth, int bHeight) {
         boolean isIntersect = false;

         // Box B lies inside box A when both its horizontal and its vertical extent fall within those of A.
         if (aX <= bX && aX + aWidth >= bX + bWidth && aY <= bY && aY + aHeight >= bY + bHeight) {
            isIntersect = true;
         }
         return isIntersect;
      }

   // Method to check if the bike crosses into foreign road lanes
   public final void checkCrossings(Graphics g) {
      // The probe x values follow the same per-segment sums as drawBike. crossLeft is only tested
      // in lane 1, and crossRight only when crossLeft is false.
      if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 2) {
         if(lane == 1) crossLeft = midlet.gameCanvas.overlaps(g,60 + drift + shift + laneOffset + turnOffset + midlet.gameCanvas.roadOffsetX - currentImage.getWidth() + bikeOffset - speedOffset + baseX,15,midlet.gameCanvas.screenWidth / 2,midlet.gameCanvas.bikeImage.getWidth() / 2);
         else crossLeft = false;
         if(crossLeft == false) crossRight = midlet.gameCanvas.overlaps(g,75 + drift + shift + laneOffset + turnOffset + midlet.gameCanvas.roadOffsetX - currentImage.getWidth() + bikeOffset - speedOffset + baseX,15,midlet.gameCanvas.screenWidth / 2 - midlet.gameCanvas.bikeImage.getWidth() / 2,midlet.gameCanvas.bikeImage.getWidth() / 2);
         else crossRight = false;
      } else if(midlet.gameCanvas.segmentTypes[midlet.gameCanvas.segmentIndex] == 1) {
         if(lane == 1) crossLeft = midlet.gameCanvas.overlaps(g,30 + drift + shift + speedOffset + bikeOffset + turnOffset - laneOffset + midlet.gameCanvas.roadOffsetX + baseX,15,midlet.gameCanvas.screenWidth / 2,midlet.gameCanvas.bikeImage.getWidth() / 2);
         else crossLeft = false;
         if(crossLeft == false) crossRight = midlet.gameCanvas.overlaps(g,45 + drift + shift + speedOffset + bikeOffset + turnOffset - laneOffset + midlet.gameCanvas.roadOffsetX + baseX,15,midlet.gameCanvas.screenWidth / 2 - midlet.gameCanvas.bikeImage.getWidth() / 2,midlet.gameCanvas.bikeImage.getWidth() / 2);
         else crossRight = false;
      } else {
         if(lane == 1) crossLeft = midlet.gameCanvas.overlaps(g,30 + drift + shift + turnOffset - laneOffset + midlet.gameCanvas.roadOffsetX + baseX,15,midlet.gameCanvas.screenWidth / 2,midlet.gameCanvas.bikeImage.getWidth() / 2);
         else crossLeft = false;
         if(crossLeft == false) crossRight = midlet.gameCanvas.overlaps(g,45 + drift + shift + turnOffset - laneOffset + midlet.gameCanvas.roadOffsetX + baseX,15,midlet.gameCanvas.screenWidth / 2 - midlet.gameCanvas.bikeImage.getWidth() / 2,midlet.gameCanvas.bikeImage.getWidth() / 2);
         else crossRight = false;
      }

      // The bike is in the middle of crossing to a left lane
      if(crossLeft == true) {
         // Each crossing frame moves the bike 15 pixels and steps steerOffset by one in the same
         // direction.
         midlet.gameCanvas.steerOffset ++;
         shift += 15;

      // The bike is in the middle of crossing to a right lane
      } else if(crossRight ) {
         midlet.gameCanvas.steerOffset --;
         shift -= 15;
      }
   }

}
