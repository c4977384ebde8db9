/*
 * Runs one motorbike race on a fixed 176 by 208 canvas, drawn 32 pixels right of the device
 * origin, against one to three rival bikes chosen by bikeCount. run() loads the level's backdrop,
 * segment tables and sprites, and each paint() call is one whole game step: it advances speed,
 * steering and road scroll, moves rivals and road items, checks collisions and checkpoints, then
 * draws the road, bikes and gauges. Key and pointer handlers only set flags such as accelerating,
 * steerDirection, nitroBoost and paused, which the next paint() reads. A race walks through 23
 * segments, each a straight or one of two curve types, and ends on a time-out or after the last
 * segment; 51 frames later the score is added and the menu screen is shown. resetRace() puts the
 * per-race fields back, while level, bikeCount and totalScore carry over between races.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceCanvas2 extends Canvas implements Runnable {
    
     /**
      * Shared hub for everything outside this canvas: the menu screen, the display, the three
      * rival sprites and the four turn indicators, all read and written directly every frame.
      */
     XBike_M4 midlet;

    /**
     * Logical screen size, fixed in the constructor rather than read from the device; all layout
     * below is computed from these values. totalScore is summed across races and only grows when a
     * race ends.
     */
    int screenWidth,screenHeight,totalScore=0;
    /**
     * Per-race state, restored by resetRace(). distance counts ticks until it reaches 10, and each
     * time it does segmentProgress takes one step; steerOffset stays within -12..12 and picks the
     * bike frame; roadOffsetX shifts the whole road sideways; startCountdown drives the speed
     * phases in updateSpeed(); timeRemaining is the countdown shown at the top. level and
     * bikeCount are not touched by resetRace().
     */
    int level,bikeCount,startCountdown,crossGap,roadCurve,frameCounter,laneShift,
        roadTop,roadWidth,distance,segmentIndex,steerOffset,
        roadOffsetX,roadShift,leftSteerTicks,rightSteerTicks,randomSide,
        roadItemType,segmentProgress,curveOffset,crossingIndex,checkpointStep,
        roadItemX,roadItemY,roadItemStep,dustOffset,nitroLimit,nitroTicks,
        timeRemaining,obstacleLane,needleX,needleY,speedReadout,trackProgress,
        place,rpmLevel,hillBackX3,hillBackX,hillBackX2,hillWidth,lightIndex,speed,randomRange;

    /**
     * Track layout, one entry per segment and 23 per level, matching the fixed 23 in
     * updateRoadScroll(). Type 0 is a straight, and 1 and 2 are curves drawn with opposite signs
     * of laneShift. A limit is how far segmentProgress climbs before turning back: a limit of 25
     * takes three up steps (10, 20, 30) and three down steps (20, 10, 0), so six distance
     * rollovers without nitro. run() points segmentTypes and segmentLimits at these arrays, so
     * they are shared.
     */
    int[] segmentTypes,segmentLimits,segmentTypesLevel1 = 
                 {0,1,2,0,1,0,2,1,0,0,1,0,0,2,0,2,0,1,0,2,0,0,1},
          segmentLimitsLevel1 = {250,25,100,75,220,100,150,125,200,
                                 150,125,125,100,250,75,175,125,
                                 150,100,75,25,125,275},
          segmentTypesLevel2 = {0,2,0,0,1,0,1,0,1,0,1,0,2,0,2,0,2,0,
          2,0,2,0,1},
          segmentLimitsLevel2 = {250,250,75,100,220,100,125,150,200,
          125,125,150,100,25,75,150,175,125,100,75,25,125,275},
          segmentTypesLevel3 = {0,1,2,0,0,1,0,2,0,2,1,0,2,0,1,2,
                 0,1,0,0,0,2,1},segmentLimitsLevel3 = {250,100,25,220,
          75,150,100,200,125,125,150,100,250,125,175,75,150,125,75,
          100,125,25,275}; 
          
    
    /**
     * paused stops every game update in paint(); the pound key and the pause touch areas flip it.
     */
    boolean paused = false, soundEnabled = false;

    /**
     * steerDirection holds "", "left" or "right"; roadItemSide is "left" or "right" once an item
     * has spawned.
     */
    String steerDirection = "" , roadItemSide = "" ;
    /**
     * Flags shared between the update and draw methods. fullSpeed is set when the startCountdown
     * ramp reaches zero; flashRoad swaps the two stripe colours in drawRoad(); inRace false means
     * a checkpoint or finish banner is coming in; finished is set on time-out or after segment 23,
     * and won only if place was 1 at that moment.
     */
    boolean assetsLoaded,raceStarted,accelerating,
            flashRoad,fullSpeed,crashed,sideShiftDone,
            sideShiftFlag,nearSegmentEnd,leftBlocked,rightBlocked,inRace,
            hitObstacle,turnSignsActive,nitroBoost,nitroCollected,
            nitroReady,roadItemActive,leftHillVisible,rightHillVisible,
            farHillVisible,checkpointPassed,finished,won;

    /**
     * Sprites, mostly loaded once by run() and kept across races; the start-light and go images
     * are released when the race starts and loaded again by the next run(). bikeImage,
     * obstacleImage and nitroPickupImage are the frames currently in use and point at one of the
     * other fields.
     */
    Image hillImageLevel,hillBackImage,bikeImage,bikeStraight,
          bikeLeft1,bikeLeft2,bikeLeft3,bikeLeft4,bikeLeft5,bikeLeft6,
          bikeRight1,bikeRight2,bikeRight3,bikeRight4,bikeRight5,bikeRight6,
          checkLight1,checkLight2,checkLight3,checkLight4,checkLight5,checkLight6,
          checkLight7,checkLight8,checkLight9,digit0,digit1,digit2,digit3,digit4,
          digit5,digit6,digit7,digit8,digit9,smallDigit0,smallDigit1,smallDigit2,
          smallDigit3,smallDigit4,smallDigit5,smallDigit6,smallDigit7,smallDigit8,
          smallDigit9,lookBack,lookBackMirrored,nitroImage4,nitroImage3,nitroImage2,
    nitroImage1,blockImage1,blockImage2,blockImage2a,blockImage3,
    goImage,startImage1,startImage2,startImage3,nitroDeactiveImage,nitroImageActive,winImage,
    speedometerImage,arrowTurnImage,arrowTurnMirroredImage,shadow1,shadow2,shadowMirrored2,unitImage,
    rpmMeterImage,nitroFlameImage,mphImage,obstacleImage,nitroPickupImage;
    
    /**
     * Score parts: nitroBonus grows by 100 per pickup collected and bonusPoints by 500 per
     * checkpoint segment entered. raceOverTimer counts frames after the race ends, and the
     * end-of-race action fires on the single frame where it reaches 51.
     */
    int nitroBonus,bonusPoints,roundScore,raceOverTimer;
    /**
     * Drives road-item spawning and side choice through Math.abs(nextInt() % n), which gives
     * 0..n-1.
     */
    Random random = new Random();

    /**
     * Sets the fixed screen size and the same starting values resetRace() uses, with level 1 and
     * one rival. Images and segment tables are not loaded here; paint() reads bikeImage and the
     * tables, so run() has to set them first.
     */
    RaceCanvas2(XBike_M4 midlet) {
    	
        this.midlet = midlet;
     
        screenWidth = 176;
        screenHeight = 208;

        segmentTypes = new int[23];
        segmentLimits = new int[23];
        // 18 gives the full acceleration ramp in updateSpeed(): 18 calls, adding 49 to distance,
        // before fullSpeed turns on.
        startCountdown = 18;
        laneShift = 1;
        // Road rows start at row 120; drawRoad() fills 88 rows from here down to the bottom row,
        // 207.
        roadTop = 120;
        roadWidth = 70;
        roadCurve = 0;
        nitroLimit = 20;
        // -30 starts the road left of centre. Steering and curves move it, and the blocked checks
        // in paint() test the bike against grass strips that move with it.
        roadOffsetX = -30;
        // 30 units, with one taken off every 10 frames in drawNumber(); each checkpoint adds 30.
        timeRemaining = 30;
        inRace = true;
        // The start lights count 3, 2, 1 and 0 (GO); at -1 the race starts, with one step every 15
        // frames.
        lightIndex = 3;
        level=1;
        bikeCount=1;
        // Road-item roll range on level 1; resetRace() narrows it to 10 on levels 2 and 3, which
        // doubles the spawn chance.
        randomRange=20;

    }

    /**
     * Loads the current level's backdrop pair, segment tables and starting hill positions, then
     * every shared sprite not already loaded. The null checks mean a later run() only reloads what
     * is missing, such as the start-light images that paint() releases when a race begins. An
     * exception ends loading early and is swallowed; assetsLoaded is still set afterwards.
     */
    public final void run() {
        try {
            
            if(level==1)
            {
              hillImageLevel = Image.createImage("/mountfujiyama.png");
              hillBackImage = Image.createImage("/bgmount.png");
              segmentTypes = segmentTypesLevel1;
              segmentLimits = segmentLimitsLevel1;
              // Level 1 places three backdrop copies at -84, 98 and 280, each 182 apart, so one
              // covers the 176-wide screen with a spare on each side; drawBackground() keeps them
              // adjacent as roadShift moves.
              hillWidth=182;
              hillBackX3=98;
              hillBackX=-84;
              hillBackX2=280;
            }else if(level==2)
            {
              hillImageLevel = Image.createImage("/shan1.png");
              hillBackImage = Image.createImage("/shan2.png");
              segmentTypes = segmentTypesLevel2;
              segmentLimits = segmentLimitsLevel2;
              // Levels 2 and 3 start their copies at -176, 0 and 176, exactly one screen width
              // apart.
              hillWidth=176;
              hillBackX3=0;
              hillBackX=-176;
              hillBackX2=176;
            }
            else if(level==3)
            {
              hillImageLevel = Image.createImage("/bombay1.png");
              hillBackImage = Image.createImage("/bombay2.png");
              segmentTypes = segmentTypesLevel3;
              segmentLimits = segmentLimitsLevel3;
              hillWidth=176;
              hillBackX3=0;
              hillBackX=-176;
              hillBackX2=176;
            }
            // Level-independent sprites follow; each is loaded only while its field is still null.
            if(bikeStraight == null)
                bikeStraight = Image.createImage("/bike1.png");
            if(bikeLeft1 == null)
                bikeLeft1 = Image.createImage("/bike2.png");
            if(bikeLeft2 == null)
                bikeLeft2 = Image.createImage("/bike3.png");
            if(bikeLeft3 == null)
                bikeLeft3 = Image.createImage("/bike4.png");
            if(bikeLeft4 == null)
                bikeLeft4 = Image.createImage("/bike5.png");
            if(bikeLeft5 == null)
                bikeLeft5 = Image.createImage("/bike6.png");
            if(bikeLeft6 == null)
                bikeLeft6 = Image.createImage("/bike7.png");
            if(bikeRight1 == null)
                bikeRight1 = Image.createImage("/f_bike2.png");
            if(bikeRight2 == null)
                bikeRight2 = Image.createImage("/f_bike3.png");
            if(bikeRight3 == null)
                bikeRight3 = Image.createImage("/f_bike4.png");
            if(bikeRight4 == null)
                bikeRight4 = Image.createImage("/f_bike5.png");
            if(bikeRight5 == null)
                bikeRight5 = Image.createImage("/f_bike6.png");
            if(bikeRight6 == null)
                bikeRight6 = Image.createImage("/f_bike7.png");
            if(checkLight1 == null)
                checkLight1 = Image.createImage("/check1.png");
            if(checkLight2 == null)
                checkLight2 = Image.createImage("/check2.png");
            if(checkLight3 == null)
                checkLight3 = Image.createImage("/check3.png");
            if(checkLight4 == null)
                checkLight4 = Image.createImage("/check4.png");
            if(checkLight5 == null)
                checkLight5 = Image.createImage("/check5.png");
            if(checkLight6 == null)
                checkLight6 = Image.createImage("/check6.png");
            if(checkLight7 == null)
                checkLight7 = Image.createImage("/check7.png");
            if(checkLight8 == null)
                checkLight8 = Image.createImage("/check8.png");
            if(checkLight9 == null)
                checkLight9 = Image.createImage("/check9.png");
            if(digit0 == null)
                digit0 = Image.createImage("/0.png");
            if(digit1 == null)
                digit1 = Image.createImage("/1.png");
            if(digit2 == null)
                digit2 = Image.createImage("/2.png");
            if(digit3 == null)
                digit3 = Image.createImage("/3.png");
            if(digit4 == null)
                digit4 = Image.createImage("/4.png");
            if(digit5 == null)
                digit5 = Image.createImage("/5.png");
            if(digit6 == null)
                digit6 = Image.createImage("/6.png");
            if(digit7 == null)
                digit7 = Image.createImage("/7.png");
            if(digit8 == null)
                digit8 = Image.createImage("/8.png");
            if(digit9 == null)
                digit9 = Image.createImage("/9.png");
            if(smallDigit0 == null)
                smallDigit0 = Image.createImage("/n10.png");
            if(smallDigit1 == null)
                smallDigit1 = Image.createImage("/n01.png");
            if(smallDigit2 == null)
                smallDigit2 = Image.createImage("/n02.png");
            if(smallDigit3 == null)
                smallDigit3 = Image.createImage("/n03.png");
            if(smallDigit4 == null)
                smallDigit4 = Image.createImage("/n04.png");
            if(smallDigit5 == null)
                smallDigit5 = Image.createImage("/n05.png");
            if(smallDigit6 == null)
                smallDigit6 = Image.createImage("/n06.png");
            if(smallDigit7 == null)
                smallDigit7 = Image.createImage("/n07.png");
            if(smallDigit8 == null)
                smallDigit8 = Image.createImage("/n08.png");
            if(smallDigit9 == null)
                smallDigit9 = Image.createImage("/n09.png");
            if(lookBack == null)
                lookBack = Image.createImage("/lookback.png");
            if(lookBackMirrored == null)
                lookBackMirrored = Image.createImage("/f_lookback.png");
            if(nitroImage4 == null)
                nitroImage4 = Image.createImage("/unitnitro4.png");
            if(nitroImage3 == null)
                nitroImage3 = Image.createImage("/unitnitro3.png");
            if(nitroImage2 == null)
                nitroImage2 = Image.createImage("/unitnitro2.png");
            if(nitroImage1 == null)
                nitroImage1 = Image.createImage("/unitnitro1.png");
            if(blockImage1 == null)
                blockImage1 = Image.createImage("/block1.png");
            if(blockImage2 == null)
                blockImage2 = Image.createImage("/block2.png");
            if(blockImage2a == null)
                blockImage2a = Image.createImage("/block2a.png");
            if(blockImage3 == null)
                blockImage3 = Image.createImage("/block3.png");
            if(goImage == null)
                goImage = Image.createImage("/go.png");
            if(startImage1 == null)
                startImage1 = Image.createImage("/start1.png");
            if(startImage2 == null)
                startImage2 = Image.createImage("/start2.png");
            if(startImage3 == null)
                startImage3 = Image.createImage("/start3.png");
            if(nitroDeactiveImage == null)
                nitroDeactiveImage = Image.createImage("/unitnitrodeactive.png");
            if(nitroImageActive == null)
                nitroImageActive = Image.createImage("/unitnitro.png");
            if(winImage == null)
                winImage = Image.createImage("/win.png");
            if(speedometerImage == null)
                speedometerImage = Image.createImage("/speedometer.png");
            if(arrowTurnImage == null)
                arrowTurnImage = Image.createImage("/arrowturn.png");
            if(arrowTurnMirroredImage == null)
                arrowTurnMirroredImage = Image.createImage("/f_arrowturn.png");
            if(shadow1 == null)
                shadow1 = Image.createImage("/shado1.png");
            if(shadow2 == null)
                shadow2 = Image.createImage("/shado2.png");
            if(shadowMirrored2 == null)
                shadowMirrored2 = Image.createImage("/f_shado2.png");
            if(unitImage == null)
                unitImage = Image.createImage("/unit.png");
            if(rpmMeterImage == null)
                rpmMeterImage = Image.createImage("/rpmmeter.png");
            if(nitroFlameImage == null)
                nitroFlameImage = Image.createImage("/nitro1.png");
            if(mphImage == null)
                mphImage = Image.createImage("/mph.png");

            // Start with the upright bike, the first obstacle frame and the first pickup frame, so
            // the first paint() has images to measure and draw.
            bikeImage = bikeStraight;
            obstacleImage = blockImage1;
            nitroPickupImage = nitroImage4;
        } catch(Exception e) { }

        assetsLoaded = true;
    }


    /**
     * Called when this canvas becomes visible. It clears the menu screen's image fields so that
     * screen no longer holds them during the race; paint() reloads buttonSelected itself when it
     * needs it for the pause box.
     */
    public final void showNotify() {
         if(midlet.menuScreen.girlShanghaiImage != null)
            midlet.menuScreen.girlShanghaiImage=null;
         if(midlet.menuScreen.girlMumbaiImage != null)
            midlet.menuScreen.girlMumbaiImage=null;
         if(midlet.menuScreen.mountFujiImage != null)
            midlet.menuScreen.mountFujiImage=null;
         if(midlet.menuScreen.shanghaiLockedImage != null)
            midlet.menuScreen.shanghaiLockedImage=null;
         if(midlet.menuScreen.shanghaiUnlockedImage != null)
            midlet.menuScreen.shanghaiUnlockedImage=null;
         if(midlet.menuScreen.mumbaiLockedImage != null)
            midlet.menuScreen.mumbaiLockedImage=null;
         if(midlet.menuScreen.mumbaiUnlockedImage != null)
            midlet.menuScreen.mumbaiUnlockedImage=null;
         if(midlet.menuScreen.chooseCityImage != null)
            midlet.menuScreen.chooseCityImage=null;
         if(midlet.menuScreen.tokyoImage != null)
            midlet.menuScreen.tokyoImage=null;
         if(midlet.menuScreen.shanghaiImage != null)
            midlet.menuScreen.shanghaiImage=null;
         if(midlet.menuScreen.mumbaiImage != null)
            midlet.menuScreen.mumbaiImage=null;
         if(midlet.menuScreen.menuBackground != null)
            midlet.menuScreen.menuBackground=null;
         if(midlet.menuScreen.lockImage != null)
            midlet.menuScreen.lockImage=null;
         if(midlet.menuScreen.buttonNormal != null)
            midlet.menuScreen.buttonNormal=null;
         if(midlet.menuScreen.buttonSelected != null)
            midlet.menuScreen.buttonSelected=null;
         

    }

    /**
     * One call is one frame: every update happens here, so the game advances at whatever rate
     * paint() is invoked. While paused, no update runs and only the pause box and the overlay are
     * drawn.
     */
    public final void paint(Graphics g) {
        // Game drawing is shifted 32 pixels right on the device, and the final overlay is drawn at
        // -32 to undo this. Pointer coordinates are not translated, so the touch regions are in
        // device pixels.
        g.translate(32,0);
        if(!paused) {
            
                // Engine sound and steering use leftBlocked and rightBlocked from the previous
                // frame, because both are only recomputed further down.
                updateEngineSpeed();
                updateSteering();
                drawBackground(g);
                // frameCounter paces all the blinking and every-Nth-frame steps below, so it is
                // bumped before any of them are checked.
                frameCounter++;
                // Distance gets one tick per accelerating frame here plus the phase amount from
                // updateSpeed(), for example 1 + 7 = 8 per frame at full speed.
                if(accelerating && !finished)
                    distance++;

                // Once finished, the road stops scrolling, so segmentIndex stays put and the
                // finish cannot fire again.
                if(!finished) {
                    updateRoadScroll();
                }
                if(accelerating)
                    updateSpeed();

                // leftBlocked is true when the whole bike lies inside the left grass strip, which
                // starts at 0 and is 9 + roadOffsetX wide. With the bike w wide and centred at 88,
                // that needs roadOffsetX >= 79 + w/2, so a 40-pixel bike is blocked from 99. Each
                // side is only recomputed while the other is false, so at most one stays set.
                if(!rightBlocked) {
                    leftBlocked = isInside(g,0,(screenWidth/2)-(bikeImage.getWidth()/2),(screenWidth/2)-44-(roadWidth/2)+roadOffsetX,bikeImage.getWidth());
                }
                if(!leftBlocked) {
                    // The right strip starts at 167 + roadOffsetX and always reaches 176, so
                    // rightBlocked needs 167 + roadOffsetX <= 88 - w/2, that is roadOffsetX <= -79
                    // - w/2, or -99 for a 40-pixel bike.
                    rightBlocked = isInside(g,(screenWidth/2)+44+(roadWidth/2)+roadOffsetX,(screenWidth/2)-(bikeImage.getWidth()/2),screenWidth-((screenWidth/2)+44+(roadWidth/2)+roadOffsetX),bikeImage.getWidth());
                }

                // Leaving the road at full speed drops back to the slow phase: updateSpeed() takes
                // 16 down to 15, the +2-per-call band, and the rivals' drift and shift are
                // cleared.
                if(fullSpeed && (leftBlocked || rightBlocked)) {
                    fullSpeed = false;
                    startCountdown = 16;
                    midlet.rivalSprite1.drift = 0;
                    midlet.rivalSprite1.shift = 0;
                    if(bikeCount > 1) {
                        midlet.rivalSprite2.drift = 0;
                        midlet.rivalSprite2.shift = 0;
                    }
                    if(bikeCount > 2) {
                        midlet.rivalSprite3.drift = 0;
                        midlet.rivalSprite3.shift = 0;
                    }
                }

                // Curve drawing state is rebuilt every frame. laneShift starts at the current
                // segmentProgress, so bends grow as the segment climbs and ease as it comes back
                // down, and drawRoad() then halves it row by row.
                laneShift = segmentProgress;
                curveOffset = 0;
                crossingIndex = 0;
                sideShiftDone = false;
                sideShiftFlag = false;

                // checkpointStep moves the banner toward the bike: +1, or +2 with nitro, every
                // frame at full speed and every other frame below it. drawCheckpoint() shows steps
                // up to 19; at 38 the step is pinned and inRace set again, so nothing more is
                // drawn until the next checkpoint resets it to 0.
                if(accelerating && (fullSpeed || (!fullSpeed && frameCounter%2 == 0)) && !crashed) {
                    if(checkpointStep >= 38) {
                        checkpointStep = 38;
                        inRace = true;
                        checkpointPassed = false;
                    } else if(nitroBoost) {
                        checkpointStep = checkpointStep + 2;
                    } else {
                        checkpointStep++;
                    }
                }

                // laneIndex acts as each rival's lead over the player: getPosition() counts
                // positive values as ahead, and bikes are only drawn for 0..11. Nitro at full
                // speed pulls the rivals back (rival 2 only on even frames); below full speed, or
                // after a lost finish, they pull away (rival 3 only on even frames). At plain full
                // speed, with no lost finish, their leads stay the same.
                if(raceStarted) {
                    if(nitroBoost && fullSpeed) {
                        midlet.rivalSprite1.laneIndex = midlet.rivalSprite1.laneIndex - 1;
                        if(frameCounter%2 == 0 && bikeCount > 1) {
                            midlet.rivalSprite2.laneIndex = midlet.rivalSprite2.laneIndex - 1;
                        }
                        if(bikeCount > 2) {
                            midlet.rivalSprite3.laneIndex = midlet.rivalSprite3.laneIndex - 1;
                        }
                    } else if(!fullSpeed || (finished && !won)) {
                        midlet.rivalSprite1.laneIndex = midlet.rivalSprite1.laneIndex + 1;
                        if(bikeCount > 1) {
                            midlet.rivalSprite2.laneIndex = midlet.rivalSprite2.laneIndex + 1;
                        }
                        if(frameCounter%2 == 0 && bikeCount > 2) {
                            midlet.rivalSprite3.laneIndex = midlet.rivalSprite3.laneIndex + 1;
                        }
                    }
                }

                // A rival out of sight ahead (lead above 12) creeps along the progress bar every
                // 24, 16 or 32 frames while the player is slow; a visible rival (lead 1..11) is
                // snapped to the player's trackProgress.
                if(midlet.rivalSprite1.laneIndex > 12 && !fullSpeed && frameCounter%24 == 0) {
                    midlet.rivalSprite1.trackProgress++;
                } else if(midlet.rivalSprite1.laneIndex > 0 && midlet.rivalSprite1.laneIndex < 12) {
                    midlet.rivalSprite1.trackProgress=trackProgress;
                }

                if(bikeCount > 1) {
                    if(midlet.rivalSprite2.laneIndex > 12 && !fullSpeed && frameCounter%16 == 0) {
                        midlet.rivalSprite2.trackProgress++;
                    } else if(midlet.rivalSprite2.laneIndex > 0 && midlet.rivalSprite2.laneIndex < 12) {
                        midlet.rivalSprite2.trackProgress=trackProgress;
                    }
                }
                if(bikeCount > 2) {
                    if(midlet.rivalSprite3.laneIndex > 12 && !fullSpeed && frameCounter%32 == 0) {
                        midlet.rivalSprite3.trackProgress++;
                    } else if(midlet.rivalSprite3.laneIndex > 0 && midlet.rivalSprite3.laneIndex < 12) {
                        midlet.rivalSprite3.trackProgress=trackProgress;
                    }
                }

                // Each road row also runs the rivals' updateLane() inside this call, before their
                // crossing and steering steps below.
                drawRoad(g);

                if(midlet.rivalSprite1.lane == 1) {
                    midlet.rivalSprite1.checkCrossings(g);
                }
                if(midlet.rivalSprite1.active) {
                    midlet.rivalSprite1.handleSteering(g);
                }
                if(bikeCount > 1) {
                    if(midlet.rivalSprite2.lane == 1) {
                        midlet.rivalSprite2.checkCrossings(g);
                    }

                    if(midlet.rivalSprite2.active)
                        midlet.rivalSprite2.handleSteering(g);
                }
                if(bikeCount > 2) {
                    if(midlet.rivalSprite3.lane == 1) {
                        midlet.rivalSprite3.checkCrossings(g);
                    }

                    if(midlet.rivalSprite3.active) {
                        midlet.rivalSprite3.handleSteering(g);
                    }
                }

                // The four turn signs run as a cascade: each later sign is painted only once the
                // one before has counted 6 frames. A sign that has started keeps painting on a
                // straight while its frameCounter is above 0, and updateRoadScroll() rearms each
                // one once it reaches 24.
                if(turnSignsActive && inRace) {
                    if((segmentTypes[segmentIndex] != 0 || midlet.turnIndicator1.frameCounter > 0))
                        midlet.turnIndicator1.paint(g);
                    if((segmentTypes[segmentIndex] != 0 || midlet.turnIndicator2.frameCounter > 0) && midlet.turnIndicator1.frameCounter >= 6)
                        midlet.turnIndicator2.paint(g);
                    if((segmentTypes[segmentIndex] != 0 || midlet.turnIndicator3.frameCounter > 0) && midlet.turnIndicator2.frameCounter >= 6)
                        midlet.turnIndicator3.paint(g);
                    if((segmentTypes[segmentIndex] != 0 || midlet.turnIndicator4.frameCounter > 0) && midlet.turnIndicator3.frameCounter >= 6)
                        midlet.turnIndicator4.paint(g);
                }

                // A new item is rolled each frame while none is active. roadItemType falls in
                // 0..randomRange-1, and only 1 (obstacle) or 2 (nitro pickup) spawns, about 2
                // chances in 20 on level 1 and 2 in 10 on later levels. Any other value leaves
                // nothing active and is rolled again the next frame.
                if(accelerating && !hitObstacle) {
                    if(roadItemStep == 0 && !roadItemActive) {
                        roadItemType = Math.abs(random.nextInt()%randomRange);
                        if(roadItemType==1 || roadItemType==2) {
                            startRoadItem();
                        }
                    }

                // The item advances every frame at full speed and every other frame below it,
                // matching the checkpoint pacing; a crash freezes it.
                if(!crashed && (roadItemType==1 || roadItemType==2) && (fullSpeed || (!fullSpeed && frameCounter%2 == 0))) {
                        updateRoadItem();
                    }

                    // Hits are only tested with the bike on the road and the race still running.
                    if(!leftBlocked && !rightBlocked && !finished) {
                        checkRoadItemHit(g);
                    }
                }

                if(roadItemActive) {
                    drawRoadItem(g);
                }

                // On a straight the checkpoint banner is drawn once here; on curves drawRoad()
                // draws it at a matching row instead, so it follows the bend.
                if(roadCurve == 0)
                    drawCheckpoint(g,0,0);

                // Rivals are drawn farthest first (largest lead) and the player last, so nearer
                // bikes cover farther ones. With one rival only the visible-range check is needed.
                if(bikeCount > 2) {
                    drawBikesThree(g,midlet.rivalSprite1.laneIndex,midlet.rivalSprite2.laneIndex,midlet.rivalSprite3.laneIndex);
                } else if(bikeCount > 1) {
                    drawBikesTwo(g,midlet.rivalSprite1.laneIndex,midlet.rivalSprite2.laneIndex);
                } else if(midlet.rivalSprite1.laneIndex >= 0 && midlet.rivalSprite1.laneIndex < 12) {
                    midlet.rivalSprite1.drawBike(g);
                }

                drawPlayerBike(g);

                if(nitroBoost && !finished) {
                    drawNitroEffect(g);
                }

                // Gauge cluster. The speed readout is right-aligned, with its last digit at x 131,
                // beside the unit label.
                g.drawImage(unitImage,screenWidth/2,screenHeight-30,Graphics.HCENTER|Graphics.TOP);
                g.drawImage(speedometerImage,screenWidth/2,screenHeight-20,Graphics.HCENTER|Graphics.TOP);
                drawNumber(g,speedReadout,2);
                g.drawImage(mphImage,screenWidth-30,screenHeight-12,Graphics.TOP|Graphics.LEFT);

                // updateTachometer() runs after the readout is drawn, so the digits shown lag the
                // needle by one frame. The needle goes from (88, 206) to (70 + needleX, 206 +
                // needleY); rpm level 7, for example, ends it at (89, 193).
                g.setClip(0,0,screenWidth,screenHeight);
                updateTachometer();
                g.setColor(255,0,0);
                g.drawLine(screenWidth/2,screenHeight-2,(screenWidth/2)-18+needleX,(screenHeight-2)+needleY);//needle

                // Progress bar: a 50-pixel track from x 5 to 55 with a 5-pixel marker at 5 +
                // trackProgress. trackProgress rises twice per segment and is 46 after all 23,
                // which puts the marker at 51..55, the end of the bar.
                g.setColor(0,0,0);
                g.drawLine(5,5,55,5);
                g.drawLine(5,3,5,7);
                g.drawLine(55,3,55,7);
                g.setColor(255,255,0);
                g.fillRect(5+trackProgress,3,5,4);

                // Nitro gauge: a 25-wide bar whose top is at 182 + nitroTicks and whose height is
                // 23 - nitroTicks, so it empties downward as nitroTicks climbs. At the limit of 20
                // only 3 pixels are left.
                if(nitroReady || nitroBoost) {
                    g.setColor(0,255,0);
                    g.fillRect(28,(screenHeight-23)+nitroTicks-3,25,23-nitroTicks);
                }
                g.drawImage(rpmMeterImage,28,screenHeight-26,Graphics.TOP|Graphics.LEFT);
                drawNitroButton(g);

                // place freezes at the finish, so the position shown and the win test both use the
                // last value computed while racing.
                if(!finished) {
                    place = getPosition();
                }

                g.setColor(255,0,0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
                // Shows position out of field size, for example "2/3" with two rivals.
                g.drawString(""+place+"/"+(bikeCount+1),screenWidth-25,5,Graphics.TOP|Graphics.LEFT);
                // drawNumber() with type 1 also counts the timer down, so the clock only runs
                // between the start lights and the finish.
                if(raceStarted && !finished) {
                    drawNumber(g,timeRemaining,1);
                }

                // Time-out forces the player into the crash phase. The raceOverTimer window (above
                // 50, at most 51) is true on exactly one frame, so the score is added once, and a
                // timed-out race earns only nitro and checkpoint points. This test comes before
                // won, so a time-out takes priority.
                if(timeRemaining <= 0) {
                    raceOverTimer++;
                    finished = true;
                    fullSpeed = false;
                    crashed = true;
                    hitObstacle = false;
                    if(raceOverTimer > 50 && raceOverTimer <= 51) {
                        roundScore=nitroBonus+bonusPoints;
                        totalScore+=roundScore;
                        midlet.menuScreen.screen = "gameover";
                        midlet.display.setCurrent(midlet.menuScreen);
                    }
                } else if(won) {
                    raceOverTimer++;
                    if(raceOverTimer > 50 && raceOverTimer <= 51) {
                        bikeCount++;
                        if(bikeCount > 3) {
                            level++;
                            if(level>3) {
                                level=3;
                                bikeCount=3;
                                midlet.menuScreen.screen = "gameover";
                            } else {
                                bikeCount=1;
                                midlet.menuScreen.screen = "levelchange";
                            }
                        } else {
                            midlet.menuScreen.screen = "levelchange";
                        }
                        
                        
                        // The stage number is bikeCount + (level-1)*3, so stages run 1..9; winning
                        // level 1 against three rivals gives level 2, bikeCount 1 and stage 4.
                        // Unlocks only ever rise, and they are saved at once.
                        if(RaceData.unlockedStages <= (bikeCount+((level-1)*3)))
                             RaceData.unlockedStages  = (bikeCount+((level-1)*3));
                        if(RaceData.levelsUnlocked <= level)
                             RaceData.levelsUnlocked = level;
                        RaceData.save();
                        // The win score adds 100 per remaining time unit and 100 per stage number:
                        // with 200 nitro, 1500 checkpoint, 12 time left and stage 4 that is 200 +
                        // 1500 + 1200 + 400 = 3300.
                        roundScore=(nitroBonus+bonusPoints+(timeRemaining*100)+((bikeCount+((level-1)*3))*100));
                        totalScore+=roundScore;
                        midlet.display.setCurrent(midlet.menuScreen);
                    }
                    // hitObstacle is cleared on every post-race frame, so the bike stops blinking.
                    hitObstacle = false;
                } else if(finished) {
                    raceOverTimer++;
                    hitObstacle = false;
                    fullSpeed = false;
                    if(startCountdown < 2) {
                        startCountdown = 8;
                    }

                    if(raceOverTimer > 50 && raceOverTimer <= 51) {
                        // A lost race scores nitro, checkpoint and time points, but no stage
                        // bonus.
                        roundScore=nitroBonus+bonusPoints+(timeRemaining*100);
                        totalScore+=roundScore;
                        midlet.menuScreen.screen = "gameover";
                        midlet.display.setCurrent(midlet.menuScreen);
                    }
                }

                // While the current segment is on its way back down, the next one is previewed:
                // type 1 shows the mirrored arrow, type 2 the plain arrow, and a straight shows
                // nothing. The bound check stops at the last segment.
                if(nearSegmentEnd && segmentIndex+1 < 23) {
                    if(segmentTypes[segmentIndex+1] == 1) {
                        g.drawImage(arrowTurnMirroredImage,screenWidth/2,50,Graphics.HCENTER|Graphics.TOP);
                    } else if(segmentTypes[segmentIndex+1] == 2) {
                        g.drawImage(arrowTurnImage,screenWidth/2,50,Graphics.HCENTER|Graphics.TOP);
                    }
                }

                // Start lights: lightIndex 3, 2 and 1 show start3, start2 and start1, and 0 shows
                // GO. With frameCounter starting at 0, it steps down at frames 15, 30, 45 and 60;
                // at 60 it drops below 0, raceStarted is set and the four images are released.
                // Until then the accelerate inputs do nothing.
                if(!raceStarted) {
                    if(lightIndex == 1) {
                        g.drawImage(startImage1,screenWidth/2,(screenHeight/2)-47,Graphics.HCENTER|Graphics.TOP);
                    } else if(lightIndex == 2) {
                        g.drawImage(startImage2,screenWidth/2,(screenHeight/2)-47,Graphics.HCENTER|Graphics.TOP);
                    } else if(lightIndex == 3) {
                        g.drawImage(startImage3,screenWidth/2,(screenHeight/2)-47,Graphics.HCENTER|Graphics.TOP);
                    } else {
                        g.drawImage(goImage,screenWidth/2,(screenHeight/2)-47,Graphics.HCENTER|Graphics.TOP);
                    }

                    if(frameCounter%15 == 0) {
                        lightIndex--;
                        if(lightIndex < 0) {
                            raceStarted = true;
                            startImage1 = null;
                            startImage2 = null;
                            startImage3 = null;
                            goImage = null;
                        }
                    }
                }
            
        } else {
            // Pause branch: no game state moves. Music is stopped on each paused frame, and the
            // button image that showNotify() cleared is loaded again on demand; if that fails the
            // error is ignored and the box is skipped.
            try {
                midlet.menuScreen.music.stop();
                if(midlet.menuScreen.buttonSelected == null)
                    midlet.menuScreen.buttonSelected = Image.createImage("/button2.png");
            } catch(Exception e) { }

            if(midlet.menuScreen.buttonSelected != null) {
                g.drawImage(midlet.menuScreen.buttonSelected,screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.TOP);
                TextRenderer.drawText(g,"PAUSED",screenWidth/2,(screenHeight/2)+7,Graphics.TOP|Graphics.LEFT,0,TextRenderer.defaultFont);
                g.setClip(0,0,screenWidth,screenHeight);
            }
        }
        // The clip is widened past the translated origin so the full-device overlay at -32 (device
        // x 0) is not cut off by clips set earlier.
        g.setClip(-32,0,500,500);
        g.drawImage(midlet.menuScreen.hudOverlay,-32,0,Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Paints two rivals back to front: the larger lead gets drawOrder 1 and is drawn first, so the
     * nearer bike overlaps it. On a tie rival 2 is drawn first. A rival whose lead is outside
     * 0..11 is skipped.
     */
    public final void drawBikesTwo(Graphics g,int lane1,int lane2) {
        if(lane1 > lane2) {
            midlet.rivalSprite1.drawOrder = 1;
            midlet.rivalSprite2.drawOrder = 2;
        } else {
            midlet.rivalSprite1.drawOrder = 2;
            midlet.rivalSprite2.drawOrder = 1;
        }

        for(int i = 0; i < 2; i++) {
            if(midlet.rivalSprite1.drawOrder == i+1 && midlet.rivalSprite1.laneIndex >= 0 && midlet.rivalSprite1.laneIndex < 12) {
                midlet.rivalSprite1.drawBike(g);
           }
            if(midlet.rivalSprite2.drawOrder == i+1 && midlet.rivalSprite2.laneIndex >= 0 && midlet.rivalSprite2.laneIndex < 12) {
                midlet.rivalSprite2.drawBike(g);
            }
        }
    }

    /**
     * Same back-to-front rule for three rivals: the nested comparisons sort the leads in
     * descending order into drawOrder 1..3. With leads 2, 7 and 5 the outer else branch runs, 7 >
     * 5 puts rival 2 first, and 2 > 5 fails, so rival 3 is second and rival 1 third.
     */
    public final void drawBikesThree(Graphics g,int lane1,int lane2,int lane3) {
        if(lane1 > lane2) {
            if(lane1 > lane3) {
                midlet.rivalSprite1.drawOrder = 1;
                if(lane2 > lane3) {
                    midlet.rivalSprite2.drawOrder = 2;
                    midlet.rivalSprite3.drawOrder = 3;
                } else {
                    midlet.rivalSprite2.drawOrder = 3;
                    midlet.rivalSprite3.drawOrder = 2;
                }
            } else {
                midlet.rivalSprite3.drawOrder = 1;
                midlet.rivalSprite1.drawOrder = 2;
                midlet.rivalSprite2.drawOrder = 3;
            }
        } else {
            if(lane2 > lane3) {
                midlet.rivalSprite2.drawOrder = 1;
                if(lane1 > lane3) {
                    midlet.rivalSprite1.drawOrder = 2;
                    midlet.rivalSprite3.drawOrder = 3;
                } else {
                    midlet.rivalSprite1.drawOrder = 3;
                    midlet.rivalSprite3.drawOrder = 2;
                }
            } else {
                midlet.rivalSprite3.drawOrder = 1;
                midlet.rivalSprite2.drawOrder = 2;
                midlet.rivalSprite1.drawOrder = 3;
            }
        }

        // Each pass draws whichever rival holds that order, so three passes cover every rival.
        for(int i = 0; i < 3; i++) {
            if(midlet.rivalSprite1.drawOrder == i+1 && midlet.rivalSprite1.laneIndex >= 0 && midlet.rivalSprite1.laneIndex < 12) {
                midlet.rivalSprite1.drawBike(g);
            }
            if(midlet.rivalSprite2.drawOrder == i+1 && midlet.rivalSprite2.laneIndex >= 0 && midlet.rivalSprite2.laneIndex < 12) {
                midlet.rivalSprite2.drawBike(g);
            }
            if(midlet.rivalSprite3.drawOrder == i+1 && midlet.rivalSprite3.laneIndex >= 0 && midlet.rivalSprite3.laneIndex < 12) {
                midlet.rivalSprite3.drawBike(g);
            }
        }
    }

    /**
     * Runs only on accelerating frames and has three modes. At full speed it adds 7 to distance
     * and flickers the road. Otherwise, when not crashed, startCountdown drops by one per call and
     * picks a band: 16 or more adds 1, 8 or more adds 2, 4 or more adds 3, 2 or more adds 4, 1
     * adds 5, and 0 turns on full speed. dustOffset moves the dust streak, twice as fast with
     * nitro.
     */
    public final void updateSpeed() {
        if(fullSpeed) {
            // Nitro flickers the road on every other frame instead of two frames in three, and
            // doubles the dust step.
            if(nitroBoost) {
                if(frameCounter%2 == 0) {
                    flashRoad = false;
                } else {
                    flashRoad = true;
                }
                dustOffset=dustOffset+16;
            } else {
                if(frameCounter%3 == 0) {
                    flashRoad = false;
                } else {
                    flashRoad = true;
                }
                dustOffset=dustOffset+8;
            }

            distance = distance + 7;
        } else if(!fullSpeed && !crashed) {
            // After an obstacle hit startCountdown is 32, so the first 16 calls (31 down to 16)
            // stay in the slowest band while the bike blinks.
            startCountdown--;
            if(startCountdown >= 16) {
                flashRoad = true;
                distance++;
                if(nitroBoost) {
                    dustOffset=dustOffset+4;
                } else {
                    dustOffset=dustOffset+2;
                }
            } else if(startCountdown >= 8) {
                // Leaving the top band is where hitObstacle is cleared after a hit.
                hitObstacle = false;
                flashRoad = false;
                distance = distance + 2;
                if(nitroBoost) {
                    dustOffset=dustOffset+4;
                } else {
                    dustOffset=dustOffset+2;
                }
            } else if(startCountdown >= 4) {
                flashRoad = true;
                distance = distance + 3;
                if(nitroBoost) {
                    dustOffset=dustOffset+8;
                } else {
                    dustOffset=dustOffset+4;
                }
            } else if(startCountdown >= 2) {
                flashRoad = false;
                distance = distance + 4;
                if(nitroBoost) {
                    dustOffset=dustOffset+8;
                } else {
                    dustOffset=dustOffset+4;
                }
            } else if(startCountdown >= 1) {
                flashRoad = true;
                distance = distance + 5;
                if(nitroBoost) {
                    dustOffset=dustOffset+12;
                } else {
                    dustOffset=dustOffset+6;
                }
            } else {
                // At full speed startCountdown rests at 1; paint() sets it to 16 on leaving the
                // road and checkRoadItemHit() sets it to 32 on a hit.
                startCountdown = 1;
                fullSpeed = true;
                distance = distance + 6;
                if(nitroBoost) {
                    dustOffset=dustOffset+12;
                } else {
                    dustOffset=dustOffset+6;
                }
            }
        } else if(crashed) {
            if(frameCounter%2 == 0) {
                startCountdown++;
            }
            if(startCountdown <= 1) {
                flashRoad = true;
            } else if(startCountdown <= 2) {
                flashRoad = false;
            } else if(startCountdown <= 4) {
                flashRoad = true;
            } else if(startCountdown <= 8) {
                flashRoad = false;
            } else {
                flashRoad = true;
                accelerating = false;
            }
        }
    }

    /**
     * Moves rpmLevel one step per frame toward a target band, then jitters inside it: 4..5 below
     * full speed, 7..8 at full speed, and 10..11 with nitro at full speed. A crash winds it down
     * to 0, and an idle bike leaves it as it is. Nitro below full speed gets the low band because
     * that test comes first. The level then sets the needle end and a ceiling that speedReadout
     * moves toward by 2 per frame.
     */
    public final void updateTachometer() {
        if(crashed) {
            if(rpmLevel > 0) {
                rpmLevel--;
            }
        } else if(accelerating) {
            if(fullSpeed && !nitroBoost) {
                if(rpmLevel < 7) {
                    rpmLevel++;
                } else if(rpmLevel > 8) {
                    rpmLevel--;
                } else if(frameCounter%2 == 0) {
                    rpmLevel = 8;
                } else {
                    rpmLevel = 7;
                }
            } else if(!fullSpeed) {
                if(rpmLevel < 4) {
                    rpmLevel++;
                } else if(rpmLevel > 5) {
                    rpmLevel--;
                } else if(frameCounter%2 == 0) {
                    rpmLevel = 5;
                } else {
                    rpmLevel = 4;
                }
            } else if(nitroBoost) {
                if(rpmLevel < 10) {
                    rpmLevel++;
                } else if(frameCounter%2 == 0) {
                    rpmLevel = 11;
                } else {
                    rpmLevel = 10;
                }
            }
        }

        // Each case sets the needle offset and the readout target. The readout rises by 2 while at
        // or below the target and falls by 2 above it, so it settles between target and target +
        // 2; at level 7 (target 120) it swings 120, 122, 120. Level 0 falls by 2 down to 0.
        switch(rpmLevel) {
        case 0:
            needleX = 0;
            needleY = 0;
            if(speedReadout > 0) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=0;
            }
            break;
        case 1:
            needleX = 3;
            needleY = -3;
            if(speedReadout > 20) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 2:
            needleX = 6;
            needleY = -6;
            if(speedReadout > 40) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 3:
            needleX = 9;
            needleY = -9;
            if(speedReadout > 60) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 4:
            needleX = 12;
            needleY = -12;
            if(speedReadout > 80) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 5:
            needleX = 13;
            needleY = -15;
            if(speedReadout > 80) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 6:
            needleX = 16;
            needleY = -14;
            if(speedReadout > 100) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 7:
            needleX = 19;
            needleY = -13;
            if(speedReadout > 120) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 8:
            needleX = 21;
            needleY = -12;
            if(speedReadout > 120) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 9:
            needleX = 23;
            needleY = -11;
            if(speedReadout > 140) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 10:
            needleX = 26;
            needleY = -10;
            if(speedReadout > 160) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        case 11:
            needleX = 28;
            needleY = -9;
            if(speedReadout > 160) {
                speedReadout=speedReadout-2;
            } else {
                speedReadout=speedReadout+2;
            }
            break;
        }
    }

    /**
     * Place is 1 plus the number of rivals with a lead above 0; a lead of exactly 0 counts as
     * behind. Leads of 5 and -3 with two rivals give place 2. Rivals beyond bikeCount are ignored.
     */
    public final int getPosition() {
        int currentPlace = 1;

        if(midlet.rivalSprite1.laneIndex > 0) {
            currentPlace++;
        }
        if(bikeCount > 1 && midlet.rivalSprite2.laneIndex > 0) {
            currentPlace++;
        }
        if(bikeCount > 2 && midlet.rivalSprite3.laneIndex > 0) {
            currentPlace++;
        }

        return currentPlace;
    }

    /**
     * Works out the engine-sound speed passed to the menu screen's playMusic() each frame. On the
     * road it falls by 4 after a hit, climbs by 4 up to 100 with nitro, and otherwise settles at
     * 75, alternating 74 and 75. On grass or after the finish it drops by 1. A drop to 0 or below
     * is replaced by 10.
     */
    public final void updateEngineSpeed() {
        if(!leftBlocked && !rightBlocked && !finished) {
            if(hitObstacle) {
                speed=speed-4;
                if(speed <= 0)
                    speed = 10;
            } else if(nitroBoost) {
                speed=speed+4;
                if(speed >= 100)
                    speed = 100;
            } else {
                if(speed < 75) {
                    speed++;
                } else {
                    speed--;
                }
            }
        } else {
            speed--;
            if(speed <= 0)
                speed = 10;
        }
        midlet.menuScreen.playMusic(speed);
    }

    /**
     * Turns steerDirection into steerOffset (the bike's lean, kept within -12..12) and roadOffsetX
     * (the road's sideways shift). With no direction the lean eases back toward 0 by 1 per frame,
     * or 2 with nitro. Steering needs accelerating: left lowers the lean and moves the road right,
     * right does the reverse, and a blocked side still leans but no longer moves the road.
     */
    public final void updateSteering() {
        if(steerDirection == "") {
            if(steerOffset > 0) {
                if(nitroBoost) {
                    if(steerOffset != 1) {
                        steerOffset=steerOffset-2;
                    } else {
                        steerOffset--;
                    }
                } else {
                    steerOffset--;
                }
            } else if(steerOffset < 0) {
                // A lean of -1 goes straight to 0, so a nitro step of 2 cannot overshoot past
                // zero.
                if(steerOffset != -1) {
                    if(nitroBoost) {
                        steerOffset=steerOffset+2;
                    } else {
                        steerOffset++;
                    }
                } else {
                    steerOffset = 0;
                }
            } else {
                steerOffset = 0;
            }
        } else if(accelerating) {
            if(steerDirection == "left") {
                if(nitroBoost) {
                    leftSteerTicks = leftSteerTicks+4;
                    steerOffset=steerOffset-2;
                } else {
                    leftSteerTicks++;
                    steerOffset--;
                }
                if(steerOffset <= -12) {
                    steerOffset = -12;
                }

                // The road shift grows the longer the key is held: ticks 1, 2, 3-4, 5, 6-7 and 8+
                // give 1, 2, 4, 6, 8 and 10 pixels, and ticks are held at 9. Holding left for five
                // frames without nitro moves the road 1+2+4+4+6 = 17 pixels. Nitro adds 4 ticks
                // per frame and reaches the 10-pixel step on the second frame. roadShift moves the
                // backdrop the same way by only 1 pixel per frame.
                if(!leftBlocked) {
                    if(leftSteerTicks <= 1) {
                        roadOffsetX++;
                    } else if(leftSteerTicks <= 2) {
                        roadOffsetX=roadOffsetX+2;
                    } else if(leftSteerTicks <= 4) {
                        roadOffsetX=roadOffsetX+4;
                    } else if(leftSteerTicks <= 5) {
                        roadOffsetX=roadOffsetX+6;
                    } else if(leftSteerTicks <= 7) {
                        roadOffsetX=roadOffsetX+8;
                    } else {
                        roadOffsetX=roadOffsetX+10;
                        leftSteerTicks = 9;
                    }
                    roadShift++;
                }
            } else if(steerDirection == "right") {
                if(nitroBoost) {
                    rightSteerTicks = rightSteerTicks+4;
                    steerOffset=steerOffset+2;
                } else {
                    rightSteerTicks++;
                    steerOffset++;
                }
                if(steerOffset >= 12) {
                    steerOffset = 12;
                }

                // Mirror of the left case with the signs reversed; the ticks go back to 0 when the
                // key or touch is released.
                if(!rightBlocked) {
                    if(rightSteerTicks <= 1) {
                        roadOffsetX--;
                    } else if(rightSteerTicks <= 2) {
                        roadOffsetX=roadOffsetX-2;
                    } else if(rightSteerTicks <= 4) {
                        roadOffsetX=roadOffsetX-4;
                    } else if(rightSteerTicks <= 5) {
                        roadOffsetX=roadOffsetX-6;
                    } else if(rightSteerTicks <= 7) {
                        roadOffsetX=roadOffsetX-8;
                    } else {
                        roadOffsetX=roadOffsetX-10;
                        rightSteerTicks = 9;
                    }
                    roadShift--;
                }
            }
        }
    }

    /**
     * Picks a bike frame from the lean, then draws the shadow, the bike (with a look-back pose
     * when it applies), the win badge and a dust streak. Leans of 1..2, 3..4 up to 11..12 select
     * bikeLeft1..6, and the matching negative bands select bikeRight1..6. While hitObstacle is
     * set, shadow and bike are drawn only on even frames, so the bike blinks.
     */
    public final void drawPlayerBike(Graphics g) {
        if(steerOffset == 0) {
            bikeImage = bikeStraight;
        } else if(steerOffset > 0 && steerOffset <= 2) {
            bikeImage = bikeLeft1;
        } else if(steerOffset > 2 && steerOffset <= 4) {
            bikeImage = bikeLeft2;
        } else if(steerOffset > 4 && steerOffset <= 6) {
            bikeImage = bikeLeft3;
        } else if(steerOffset > 6 && steerOffset <= 8) {
            bikeImage = bikeLeft4;
        } else if(steerOffset > 8 && steerOffset <= 10) {
            bikeImage = bikeLeft5;
        } else if(steerOffset > 10 && steerOffset <= 12) {
            bikeImage = bikeLeft6;
        } else if(steerOffset >= -2 && steerOffset < 0) {
            bikeImage = bikeRight1;
        } else if(steerOffset >= -4 && steerOffset < -2) {
            bikeImage = bikeRight2;
        } else if(steerOffset >= -6 && steerOffset < -4) {
            bikeImage = bikeRight3;
        } else if(steerOffset >= -8 && steerOffset < -6) {
            bikeImage = bikeRight4;
        } else if(steerOffset >= -10 && steerOffset < -8) {
            bikeImage = bikeRight5;
        } else if(steerOffset >= -12 && steerOffset < -10) {
            bikeImage = bikeRight6;
        }

        // For leans of 1..10 either way the shadow is clipped to a half-screen window shifted by
        // the lean; at 11 or 12 it is drawn unclipped. The clip is reset before the bike itself is
        // drawn.
        if(steerOffset > 0 && steerOffset <= 10) {
            g.setClip((screenWidth/2)-steerOffset,0,screenWidth/2,screenHeight);
        } else if(steerOffset < 0 && steerOffset >= -10) {
            g.setClip(0,0,(screenWidth/2)-steerOffset,screenHeight);
        }

        if(!hitObstacle || (hitObstacle && frameCounter%2 == 0)) {
            if(steerOffset == 0) {
                g.drawImage(shadow1,screenWidth/2,screenHeight-36, Graphics.HCENTER | Graphics.TOP);
            } else if(steerOffset > 0) {
                g.drawImage(shadow2,(screenWidth/2)+(steerOffset/2),screenHeight-56, Graphics.HCENTER | Graphics.TOP);
            } else if(steerOffset < 0) {
                g.drawImage(shadowMirrored2,(screenWidth/2)+(steerOffset/2),screenHeight-56, Graphics.HCENTER | Graphics.TOP);
            }
        }

        g.setClip(0,0,screenWidth,screenHeight);
        if(!hitObstacle || (hitObstacle && frameCounter%2 == 0)) {
            // The look-back pose needs an upright, accelerating bike that has not won, with at
            // least one rival behind (place below last). It shows while segmentProgress is between
            // 25 and 75, or mirrored between 125 and 175. The clip then limits the bike drawn next
            // to the bottom band one bike-height tall, and the same condition below resets it.
            if(accelerating && bikeImage == bikeStraight && !won && place < bikeCount+1) {
                if(segmentProgress > (25) && segmentProgress < (75)) {
                    g.drawImage(lookBack,screenWidth/2,screenHeight-bikeImage.getHeight()-25, Graphics.HCENTER | Graphics.TOP);
                    g.setClip(0,screenHeight-bikeImage.getHeight(),screenWidth, bikeImage.getHeight());
                } else if(segmentProgress > (125) && segmentProgress < (175)) {
                    g.drawImage(lookBackMirrored,screenWidth/2,screenHeight-bikeImage.getHeight()-25, Graphics.HCENTER | Graphics.TOP);
                    g.setClip(0,screenHeight-bikeImage.getHeight(),screenWidth, bikeImage.getHeight());
                }
            }

            g.drawImage(bikeImage,screenWidth/2,screenHeight-bikeImage.getHeight()-25, Graphics.HCENTER | Graphics.TOP);

            if(accelerating && bikeImage == bikeStraight && ((segmentProgress > (25) && segmentProgress < (75)) || (segmentProgress > (125) && segmentProgress < (175))) && !won && place < bikeCount+1) {
                g.setClip(0,0,screenWidth,screenHeight);
            }
        }

        // The win badge is only drawn over the upright frame.
        if(won && bikeImage == bikeStraight) {
            g.drawImage(winImage,(screenWidth/2)-1,screenHeight-bikeImage.getHeight()-34, Graphics.HCENTER | Graphics.TOP);
        }

        // Dust streak: a short line moved by dustOffset, which updateSpeed() advances. It wraps to
        // 0 at 20 when upright or at 14 at full lean; leans of 1..10 draw no streak and leave
        // dustOffset growing until the next wrap.
        g.setColor(83,99,82);
        if(steerOffset == 0) {
            g.drawLine(screenWidth/2,screenHeight-53+dustOffset,screenWidth/2,screenHeight-55+dustOffset);

            if(dustOffset >= 20) {
                dustOffset = 0;
            }
        } else if(steerOffset>10) {
            g.drawLine((screenWidth/2)-(bikeImage.getWidth()/2)+10+dustOffset,screenHeight-28-dustOffset,(screenWidth/2)-(bikeImage.getWidth()/2)+12+dustOffset,screenHeight-30-dustOffset);

            if(dustOffset >= 14) {
                dustOffset = 0;
            }
        } else if(steerOffset<-10) {
            g.drawLine((screenWidth/2)+(bikeImage.getWidth()/2)-10-dustOffset,screenHeight-28-dustOffset,(screenWidth/2)+(bikeImage.getWidth()/2)-12-dustOffset,screenHeight-30-dustOffset);

            if(dustOffset >= 14) {
                dustOffset = 0;
            }
        }
    }

    /**
     * Draws the sky, three copies of the backdrop strip scrolled by roadShift, and the ground
     * block under the road. A copy counts as visible when its left or right edge is on screen;
     * after drawing, the visible copies decide where the others move, so there is always one
     * adjacent and the strip wraps both ways. If none is visible, a single copy is drawn centred.
     */
    public final void drawBackground(Graphics g) {
        // Level 1 uses a full sky image; levels 2 and 3 fill a band 29 or 48 pixels tall.
        if(level==1) {
            g.drawImage(hillImageLevel,0,0,Graphics.TOP|Graphics.LEFT);
        } else if(level==2) {
            g.setColor(160767);
            g.fillRect(0,0,screenWidth,29);
        } else if(level==3) {
            g.setColor(160767);
            g.fillRect(0,0,screenWidth,48);
        }

        if(((hillBackX+roadShift) >= 0 && (hillBackX+roadShift) < screenWidth) || ((hillBackX+hillWidth+roadShift) >= 0 && (hillBackX+hillWidth+roadShift) < screenWidth)) {
            if(level==1) {
                g.drawImage(hillBackImage,hillBackX+roadShift,64,Graphics.TOP|Graphics.LEFT);
            } else if(level==2) {
                g.drawImage(hillBackImage,hillBackX+roadShift,30,Graphics.TOP|Graphics.LEFT);
            } else if(level==3) {
                g.drawImage(hillBackImage, hillBackX+roadShift, 48, Graphics.TOP | Graphics.LEFT);
            }
            rightHillVisible = true;
        } else {
            rightHillVisible = false;
        }

        if(((hillBackX3+roadShift) >= 0 && (hillBackX3+roadShift) < screenWidth) || ((hillBackX3+hillWidth+roadShift) >= 0 && (hillBackX3+hillWidth+roadShift) < screenWidth)) {
            if(level==1) {
                g.drawImage(hillBackImage,hillBackX3+roadShift,64,Graphics.TOP|Graphics.LEFT);
            } else if(level==2) {
                g.drawImage(hillImageLevel,hillBackX3+roadShift,29,Graphics.TOP|Graphics.LEFT);
            } else if(level==3) {
                g.drawImage(hillImageLevel, hillBackX3+roadShift, 48, Graphics.TOP|Graphics.LEFT);
            }
            leftHillVisible = true;
        } else {
            leftHillVisible = false;
        }

        if(((hillBackX2+roadShift) >= 0 && (hillBackX2+roadShift) < screenWidth) || ((hillBackX2+hillWidth+roadShift) >= 0 && (hillBackX2+hillWidth+roadShift) < screenWidth)) {
            if(level==1) {
                g.drawImage(hillBackImage,hillBackX2+roadShift,64,Graphics.TOP|Graphics.LEFT);
            } else if(level==2) {
                g.drawImage(hillBackImage,hillBackX2+roadShift,29,Graphics.TOP|Graphics.LEFT);
            } else if(level==3) {
                g.drawImage(hillBackImage, hillBackX2+roadShift, 48, Graphics.TOP | Graphics.LEFT);
            }
            farHillVisible = true;
        } else {
            farHillVisible = false;
        }

        // On level 2 at roadShift 0, the copy at -176 shows its right edge at 0 and the copy at 0
        // shows its left edge, while the one at 176 is fully off screen, so the first branch moves
        // that spare copy to -352. As roadShift grows, the copies on the left come into view.
        if(leftHillVisible && rightHillVisible) {
            hillBackX2=hillBackX-hillWidth;
        } else if(rightHillVisible) {
            hillBackX2=hillBackX-hillWidth;
            hillBackX3=hillBackX+hillWidth;
        } else if(leftHillVisible && farHillVisible) {
            hillBackX=hillBackX2+hillWidth;
        } else if(farHillVisible) {
            hillBackX=hillBackX2+hillWidth;
            hillBackX3=hillBackX2-hillWidth;
        } else if(leftHillVisible) {
            hillBackX=hillBackX3-hillWidth;
            hillBackX2=hillBackX3+hillWidth;
        } else if(!rightHillVisible && !leftHillVisible && !farHillVisible) {
            if(level==1) {
                g.drawImage(hillBackImage,screenWidth/2,64,Graphics.HCENTER|Graphics.TOP);
            } else if(level==2) {
                g.drawImage(hillBackImage,screenWidth/2,29,Graphics.HCENTER|Graphics.TOP);
            } else if(level==3) {
                g.drawImage(hillBackImage, screenWidth/2,48, Graphics.HCENTER|Graphics.TOP);
            } 
        }

        // Ground block from row 120 to the bottom; drawRoad() paints grass and edge marks over it,
        // and what stays uncovered is the road surface.
        g.setColor(6449003);
        g.fillRect(0,120,screenWidth,88);
    }

    /**
     * Each time distance reaches 10 it is reset to 0, dropping any surplus, and segmentProgress
     * takes one step of 10, or 20 with nitro: up while climbing, down once nearSegmentEnd is set.
     * Reaching the segment's limit flips to the down half, and reaching 0 moves to the next
     * segment. Both turning points add one to trackProgress for the player and for each active
     * rival.
     */
    public final void updateRoadScroll() {
        if(distance >= 10) {
            distance = 0;

            if(nearSegmentEnd) {
                if(nitroBoost) {
                    segmentProgress=segmentProgress-20;
                }
                else
                {
                    segmentProgress=segmentProgress-10;
                }
            } else {
                if(nitroBoost) {
                    segmentProgress=segmentProgress+20;
                }
                else
                {
                    segmentProgress=segmentProgress+10;
                }
            }

            // Top of the segment: any turn sign that has run 24 frames is rearmed (first image,
            // hidden, offset 0), and rearming the first one switches the cascade on.
            if(segmentProgress >= segmentLimits[segmentIndex]) {
                nearSegmentEnd = true;
                trackProgress++;
                midlet.rivalSprite1.trackProgress++;
                if(bikeCount > 1) {
                    midlet.rivalSprite2.trackProgress++;
                }
                if(bikeCount > 2) {
                    midlet.rivalSprite3.trackProgress++;
                }

                if(midlet.turnIndicator1.frameCounter >= 24) {
                    midlet.turnIndicator1.frameCounter = 0;
                    midlet.turnIndicator1.offsetX = 0;
                    midlet.turnIndicator1.offsetY = 0;
                    midlet.turnIndicator1.currentImage = TurnIndicator.turn1Image;
                    midlet.turnIndicator1.visible = false;
                    turnSignsActive = true;
                }

                if(turnSignsActive) {
                    if(midlet.turnIndicator2.frameCounter >= 24) {
                        midlet.turnIndicator2.frameCounter = 0;
                        midlet.turnIndicator2.offsetX = 0;
                        midlet.turnIndicator2.offsetY = 0;
                        midlet.turnIndicator2.currentImage = TurnIndicator.turn1Image;
                        midlet.turnIndicator2.visible = false;
                    }
                    if(midlet.turnIndicator3.frameCounter >= 24) {
                        midlet.turnIndicator3.frameCounter = 0;
                        midlet.turnIndicator3.offsetX = 0;
                        midlet.turnIndicator3.offsetY = 0;
                        midlet.turnIndicator3.currentImage = TurnIndicator.turn1Image;
                        midlet.turnIndicator3.visible = false;
                    }
                    if(midlet.turnIndicator4.frameCounter >= 24) {
                        midlet.turnIndicator4.frameCounter = 0;
                        midlet.turnIndicator4.offsetX = 0;
                        midlet.turnIndicator4.offsetY = 0;
                        midlet.turnIndicator4.currentImage = TurnIndicator.turn1Image;
                        midlet.turnIndicator4.visible = false;
                    }
                }
            } else if(segmentProgress <= 0) {
                nearSegmentEnd = false;
                trackProgress++;
                midlet.rivalSprite1.trackProgress++;
                if(bikeCount > 1) {
                    midlet.rivalSprite2.trackProgress++;
                }
                if(bikeCount > 2) {
                    midlet.rivalSprite3.trackProgress++;
                }

                if(midlet.turnIndicator1.frameCounter >= 24 && midlet.turnIndicator2.frameCounter >= 24 && midlet.turnIndicator3.frameCounter >= 24 && midlet.turnIndicator4.frameCounter >= 24) {
                    turnSignsActive = false;
                }

                segmentProgress = 0;
                segmentIndex++;

                // After segment 22 the race ends. trackProgress is set to its full 46, a finish
                // banner starts with checkpointPassed already true so it grants no time, and the
                // race is won only if place was 1 on the last frame it was computed. segmentIndex
                // wraps to 0, which is a straight in every table.
                if(segmentIndex >= 23) {
                    segmentIndex = 0;
                    trackProgress = 46;
                    checkpointStep = 0;
                    inRace = false;
                    checkpointPassed = true;
                    finished = true;
                    if(place == 1) {
                        won = true;
                    }
                }

                // Entering segment 3, 9 or 17 (4, 10 or 17 on level 3) starts a checkpoint banner
                // from step 0 and adds 500 bonus points; the time bonus comes later, from
                // drawCheckpoint().
                if(((level == 1 || level == 2) && (segmentIndex == 3 || segmentIndex == 9 || segmentIndex == 17)) || (level == 3 && (segmentIndex == 4 || segmentIndex == 10 || segmentIndex == 17))) {
                    checkpointStep = 0;
                    inRace = false;
                    checkpointPassed = false;
                    bonusPoints=bonusPoints+500;
                }

                // roadCurve drives drawRoad() and only changes here, at a segment boundary.
                roadCurve = segmentTypes[segmentIndex];
            }
        }
    }

    /**
     * Draws the 88 road rows from roadTop. On each even row a 1-pixel-high drawRect of grass goes
     * on each side, and since drawRect covers two rows, odd rows need none. Rows in the bands 0,
     * 2-3, 6-8, 12-15, 20-24, 30-35, 42-48, 56-63 and 72-80 get the second grass colour and white
     * edge marks, with the bands widening lower down; flashRoad swaps which set gets which. Each
     * row also passes y to the active rivals' updateLane().
     */
    public final void drawRoad(Graphics g) {
        if(roadCurve == 0) {
            for(int y = 0; y < 88; y++) {
                if(!flashRoad) {
                    if(y != 0 && (y<2 || y>3) && (y<6 || y>8) && (y<12 || y>15) && (y<20 || y>24) && (y<30 || y>35) && (y<42 || y>48) && (y<56 || y>63) && (y<72 || y>80)) {
                        if(y%2 == 0) {
                            if(level==1) {
                                g.setColor(123,152,0);
                            } else if(level==2) {
                                g.setColor(14591073);
                            } else if(level==3) {
                                g.setColor(4369973);
                            }
                           
                            // Straight geometry: the left grass ends at 88 - y - 35 + roadOffsetX
                            // - y/20 - 1 and the right grass starts at 125 + y + roadOffsetX -
                            // 2y/25, so the road widens by about 2 pixels per row. With
                            // roadOffsetX at 0, row 0 leaves roughly the 70-pixel roadWidth
                            // between the strips, and row 40 a road from x 10 to 162.
                            g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))+roadOffsetX-(y/20)-1,1);
                            g.drawRect(((screenWidth/2)+y+(roadWidth/2))+roadOffsetX+2-((2*y)/25),roadTop+y,(screenWidth/2)-((9*y)/10)-(roadWidth/2)-roadOffsetX-1,1);
                        }
                    } else {
                        if(y%2 == 0) {
                            if(level==1 || level==3) {
                                g.setColor(97,172,37);
                            } else if(level==2) {
                                g.setColor(16440463);
                            }
                            
                            g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))+roadOffsetX-(y/20)-1,1);
                            g.drawRect((screenWidth/2)+(roadWidth/2)+roadOffsetX+y+1,roadTop+y,(screenWidth/2)-((9*y)/10)-(roadWidth/2)-roadOffsetX-1,1);
                        }
                            g.setColor(255,255,255);
                            // The white edge marks are 2 pixels wide, or 3 from row 50 down, and
                            // sit on the inner edge of each grass strip.
                            g.drawRect(((screenWidth/2)-(roadWidth/2))+roadOffsetX-((21*y)/20)-1,roadTop+y,(y/50)+2,1);
                            g.drawRect(((screenWidth/2)+y+(roadWidth/2))+roadOffsetX-(y/10),roadTop+y,(y/50)+2,1);
                        
                    }
                } else {
                    if(y != 0 && (y<2 || y>3) && (y<6 || y>8) && (y<12 || y>15) && (y<20 || y>24) && (y<30 || y>35) && (y<42 || y>48) && (y<56 || y>63) && (y<72 || y>80)) {
                        if(y%2 == 0) {
                            if(level==1 || level==3) {
                                g.setColor(97,172,37);
                            } else if(level==2) {
                                g.setColor(16440463);
                            }
                            
                            g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))+roadOffsetX-(y/20)-1,1);
                            g.drawRect((screenWidth/2)+(roadWidth/2)+roadOffsetX+y+1,roadTop+y,(screenWidth/2)-((9*y)/10)-(roadWidth/2)-roadOffsetX-1,1);
                        }
                        g.setColor(255,255,255);
                        g.drawRect(((screenWidth/2)-(roadWidth/2))+roadOffsetX-((21*y)/20)-1,roadTop+y,(y/50)+2,1);
                        g.drawRect(((screenWidth/2)+y+(roadWidth/2))+roadOffsetX-(y/10),roadTop+y,(y/50)+2,1);
                    } else {
                        if(y%2 == 0) {
                            if(level==1) {
                                g.setColor(123,152,0);
                            } else if(level==2) {
                                g.setColor(14591073);
                            } else if(level==3) {
                                g.setColor(4369973);
                            }
                            
                            g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))+roadOffsetX-(y/20)-1,1);
                            g.drawRect(((screenWidth/2)+y+(roadWidth/2))+roadOffsetX+2-((2*y)/25),roadTop+y,(screenWidth/2)-((9*y)/10)-(roadWidth/2)-roadOffsetX-1,1);
                        }
                    }
                }

                midlet.rivalSprite1.updateLane(g,y);
                if(bikeCount > 1) {
                    midlet.rivalSprite2.updateLane(g,y);
                }
                if(bikeCount > 2) {
                    midlet.rivalSprite3.updateLane(g,y);
                }
            }

            // A straight needs no curve bookkeeping, so it returns here.
            return;
        } else {
            // Curve geometry is the straight geometry with the grass edges moved by +laneShift on
            // type 1 or -laneShift on type 2, plus curveOffset. laneShift is halved at fixed rows,
            // so the top rows bend most and the shift dies out further down.
            for(int y = 0; y < 88; y++) {
                if(!flashRoad) {
                    if(y != 0 && (y<2 || y>3) && (y<6 || y>8) && (y<12 || y>15) && (y<20 || y>24) && (y<30 || y>35) && (y<42 || y>48) && (y<56 || y>63) && (y<72 || y>80)) {
                        if(y%2 == 0) {
                            if(level==1) {
                                g.setColor(123,152,0);
                            } else if(level==2) {
                                g.setColor(14591073);
                            } else if(level==3) {
                                g.setColor(4369973);
                            }

                            if(roadCurve == 1) {
                                g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))+laneShift+curveOffset+roadOffsetX-(y/20)-1,1);
                                g.drawRect(((screenWidth/2)+(roadWidth/2))+laneShift+curveOffset+roadOffsetX+((97*y)/100)+2,roadTop+y,(screenWidth/2)-(roadWidth/2)-laneShift-curveOffset-roadOffsetX-((97*y)/100)-2,1);
                            } else if(roadCurve == 2) {
                                g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))-laneShift+curveOffset+roadOffsetX-(y/20)-1,1);
                                g.drawRect(((screenWidth/2)+(roadWidth/2))-laneShift+curveOffset+roadOffsetX+((97*y)/100)+2,roadTop+y,(screenWidth/2)-(roadWidth/2)+laneShift-curveOffset-roadOffsetX-((97*y)/100)-2,1);
                            }
                        }
                    } else {
                        if(y%2 == 0) {
                            if(level==1 || level==3) {
                                g.setColor(97,172,37);
                            } else if(level==2) {
                                g.setColor(16440463);
                            }

                            if(roadCurve == 1) {
                                g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))+laneShift+curveOffset+roadOffsetX-(y/20)-1,1);
                                g.drawRect(((screenWidth/2)+(roadWidth/2))+laneShift+curveOffset+roadOffsetX+((97*y)/100)+2,roadTop+y,(screenWidth/2)-(roadWidth/2)-laneShift-curveOffset-roadOffsetX-((97*y)/100)-2,1);

                                g.setColor(255,255,255);
                                g.drawRect(((screenWidth/2)-y-(roadWidth/2))+laneShift+curveOffset+roadOffsetX-(y/20)-1,roadTop+y,(y/50)+2,1);
                                g.drawRect(((screenWidth/2)+y+(roadWidth/2))+laneShift+curveOffset+roadOffsetX-(y/10),roadTop+y,(y/50)+2,1);
                            } else if(roadCurve == 2) {
                                g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))-laneShift+curveOffset+roadOffsetX-(y/20)-1,1);
                                g.drawRect(((screenWidth/2)+(roadWidth/2))-laneShift+curveOffset+roadOffsetX+((97*y)/100)+2,roadTop+y,(screenWidth/2)-(roadWidth/2)+laneShift-curveOffset-roadOffsetX-((97*y)/100)-2,1);

                                g.setColor(255,255,255);
                                g.drawRect(((screenWidth/2)-y-(roadWidth/2))-laneShift+curveOffset+roadOffsetX-(y/20)-1,roadTop+y,(y/50)+2,1);
                                g.drawRect(((screenWidth/2)+y+(roadWidth/2))-laneShift+curveOffset+roadOffsetX-(y/10),roadTop+y,(y/50)+2,1);
                            }
                        }
                    }
                } else {
                    if(y != 0 && (y<2 || y>3) && (y<6 || y>8) && (y<12 || y>15) && (y<20 || y>24) && (y<30 || y>35) && (y<42 || y>48) && (y<56 || y>63) && (y<72 || y>80)) {
                        if(y%2 == 0) {
                            if(level==1 || level==3) {
                                g.setColor(97,172,37);
                            } else if(level==2) {
                                g.setColor(16440463);
                            }

                            if(roadCurve == 1) {
                                g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))+laneShift+curveOffset+roadOffsetX-(y/20)-1,1);
                                g.drawRect(((screenWidth/2)+(roadWidth/2))+laneShift+curveOffset+roadOffsetX+((97*y)/100)+2,roadTop+y,(screenWidth/2)-(roadWidth/2)-laneShift-curveOffset-roadOffsetX-((97*y)/100)-2,1);

                                g.setColor(255,255,255);
                                g.drawRect(((screenWidth/2)-y-(roadWidth/2))+laneShift+curveOffset+roadOffsetX-(y/20)-1,roadTop+y,(y/50)+2,1);
                                g.drawRect(((screenWidth/2)+y+(roadWidth/2))+laneShift+curveOffset+roadOffsetX-(y/10),roadTop+y,(y/50)+2,1);
                            } else if(roadCurve == 2) {
                                g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))-laneShift+curveOffset+roadOffsetX-(y/20)-1,1);
                                g.drawRect(((screenWidth/2)+(roadWidth/2))-laneShift+curveOffset+roadOffsetX+((97*y)/100)+2,roadTop+y,(screenWidth/2)-(roadWidth/2)+laneShift-curveOffset-roadOffsetX-((97*y)/100)-2,1);

                                g.setColor(255,255,255);
                                g.drawRect(((screenWidth/2)-y-(roadWidth/2))-laneShift+curveOffset+roadOffsetX-(y/20)-1,roadTop+y,(y/50)+2,1);
                                g.drawRect(((screenWidth/2)+y+(roadWidth/2))-laneShift+curveOffset+roadOffsetX-(y/10),roadTop+y,(y/50)+2,1);
                            }
                        }
                    } else {
                        if(y%2 == 0) {
                            if(level==1) {
                                g.setColor(123,152,0);
                            } else if(level==2) {
                                g.setColor(14591073);
                            } else if(level==3) {
                                g.setColor(4369973);
                            }

                            if(roadCurve == 1) {
                                g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))+laneShift+curveOffset+roadOffsetX-(y/20)-1,1);
                                g.drawRect(((screenWidth/2)+(roadWidth/2))+laneShift+curveOffset+roadOffsetX+((97*y)/100)+2,roadTop+y,(screenWidth/2)-(roadWidth/2)-laneShift-curveOffset-roadOffsetX-((97*y)/100)-2,1);
                            } else if(roadCurve == 2) {
                                g.drawRect(0,roadTop+y,((screenWidth/2)-y-(roadWidth/2))-laneShift+curveOffset+roadOffsetX-(y/20)-1,1);
                                g.drawRect(((screenWidth/2)+(roadWidth/2))-laneShift+curveOffset+roadOffsetX+((97*y)/100)+2,roadTop+y,(screenWidth/2)-(roadWidth/2)+laneShift-curveOffset-roadOffsetX-((97*y)/100)-2,1);
                            }
                        }
                    }
                }

                // On curves the checkpoint banner is offered every row, with that row's current
                // shift, and drawCheckpoint() picks the one row that matches.
                if(roadCurve == 1) {
                    drawCheckpoint(g,laneShift, y);
                } else if(roadCurve == 2) {
                    drawCheckpoint(g,-laneShift, y);
                }

                midlet.rivalSprite1.updateLane(g,y);
                if(bikeCount > 1) {
                    midlet.rivalSprite2.updateLane(g,y);
                }
                if(bikeCount > 2) {
                    midlet.rivalSprite3.updateLane(g,y);
                }
                // Once per frame a curve pushes the road 7 pixels sideways (+7 on type 1, -7 on
                // type 2). The player has to steer against it, and held steering reaches 8 or 10
                // pixels per frame.
                if(y == 0 && !finished) {
                    if(roadCurve == 1) {
                        roadOffsetX=roadOffsetX+7;
                    } else if(roadCurve == 2) {
                        roadOffsetX=roadOffsetX-7;
                    }
                }

                // At each listed row laneShift is halved after that row has been drawn. From
                // segmentProgress 80 the shift goes 80, 40, 20, 10, 5, 2, 1 and reaches 0 at row
                // 21, whose crossingIndex is 7.
                if(y == 0 || y == 1 || y == 3 || y == 6 || y == 10 || y == 15 || y == 21 || y == 28 || y == 36 || y == 45 || y == 55 || y == 66 || y == 78 || y == 91) {
                    if(!sideShiftDone) {
                        laneShift=laneShift/2;

                        switch(y) {
                        case 0:
                            crossingIndex = 1;
                            break;
                        case 1:
                            crossingIndex = 2;
                            break;
                        case 3:
                            crossingIndex = 3;
                            break;
                        case 6:
                            crossingIndex = 4;
                            break;
                        case 10:
                            crossingIndex = 5;
                            break;
                        case 15:
                            crossingIndex = 6;
                            break;
                        case 21:
                            crossingIndex = 7;
                            break;
                        case 28:
                            crossingIndex = 8;
                            break;
                        case 36:
                            crossingIndex = 9;
                            break;
                        case 45:
                            crossingIndex = 10;
                            break;
                        case 55:
                            crossingIndex = 11;
                            break;
                        case 66:
                            crossingIndex = 12;
                            break;
                        case 78:
                            crossingIndex = 13;
                            break;
                        case 91:
                            crossingIndex = 14;
                            break;
                        }
                    }

                    // Once laneShift reaches 0, crossGap = 14 - crossingIndex sets how far
                    // curveOffset may swing. In the example crossGap is 7, and at rows 28, 36, 45,
                    // 55, 66 and 78 curveOffset goes -1, -2, -3, -4, then turns back to -3 and -2,
                    // a slight counter-bend near the bottom. The branch that sets sideShiftDone
                    // skips the offset step on that same row.
                    if(sideShiftDone) {
                        if(Math.abs(curveOffset) <=(crossGap/2) && !sideShiftFlag) {
                            curveOffset--;
                        } else {
                            curveOffset++;
                            sideShiftFlag = true;
                        }
                    } else if(laneShift == 0) {
                        sideShiftDone = true;
                        crossGap = 14-crossingIndex;
                    }
                }
            }
        }
    }

    /**
     * Draws the checkpoint or finish banner while inRace is false, growing it as checkpointStep
     * rises: each two steps lower the bar and use a larger checkLight frame, from a 1-pixel bar at
     * row 113 to a 10-pixel bar at row 43. The light is centred on the road at 88 + roadOffsetX
     * plus any curve shift. Steps 20 to 37 draw nothing.
     */
    public final void drawCheckpoint(Graphics g,int offsetX,int y) {
        if(!inRace) {
            if(roadCurve == 0) {
                if(checkpointStep < 2) {
                    g.setColor(9211277);
                    g.fillRect(0,113,screenWidth,1);
                    g.setColor(4801374);
                    g.fillRect(0,114,screenWidth,1);
                } else if(checkpointStep < 4) {
                    g.setColor(9211277);
                    g.fillRect(0,112,screenWidth,2);
                    g.setColor(4801374);
                    g.fillRect(0,114,screenWidth,2);
                    g.drawImage(checkLight1,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,112,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep < 6) {
                    g.setColor(9211277);
                    g.fillRect(0,108,screenWidth,3);
                    g.setColor(4801374);
                    g.fillRect(0,111,screenWidth,3);
                    g.drawImage(checkLight2,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,108,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep < 8) {
                    g.setColor(9211277);
                    g.fillRect(0,102,screenWidth,4);
                    g.setColor(4801374);
                    g.fillRect(0,106,screenWidth,4);
                    g.drawImage(checkLight3,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,102,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep < 10) {
                    g.setColor(9211277);
                    g.fillRect(0,95,screenWidth,5);
                    g.setColor(4801374);
                    g.fillRect(0,100,screenWidth,5);
                    g.drawImage(checkLight4,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,95,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep < 12) {
                    g.setColor(9211277);
                    g.fillRect(0,87,screenWidth,6);
                    g.setColor(4801374);
                    g.fillRect(0,93,screenWidth,6);
                    g.drawImage(checkLight5,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,87,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep < 14) {
                    g.setColor(9211277);
                    g.fillRect(0,78,screenWidth,7);
                    g.setColor(4801374);
                    g.fillRect(0,85,screenWidth,7);
                    g.drawImage(checkLight6,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,78,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep < 16) {
                    g.setColor(9211277);
                    g.fillRect(0,64,screenWidth,8);
                    g.setColor(4801374);
                    g.fillRect(0,72,screenWidth,8);
                    g.drawImage(checkLight7,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,64,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep < 18) {
                    // The last four stages (steps 16..19) are where the banner passes the bike.
                    // The first such frame adds 30 to the timer, and checkpointPassed keeps that
                    // to once per checkpoint; at a lost finish these stages put the bike into the
                    // crash phase instead.
                    if(!finished && !checkpointPassed) {
                        timeRemaining=timeRemaining+30;
                        checkpointPassed = true;
                    }
                    if(finished && !won) {
                        crashed = true;
                    }
                    g.setColor(9211277);
                    g.fillRect(0,53,screenWidth,9);
                    g.setColor(4801374);
                    g.fillRect(0,62,screenWidth,9);
                    g.drawImage(checkLight8,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,53,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep < 20) {
                    if(!finished && !checkpointPassed) {
                        timeRemaining=timeRemaining+30;
                        checkpointPassed = true;
                    }
                    if(finished && !won) {
                        crashed = true;
                    }
                    g.setColor(9211277);
                    g.fillRect(0,43,screenWidth,10);
                    g.setColor(4801374);
                    g.fillRect(0,53,screenWidth,10);
                    g.drawImage(checkLight9,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,43,Graphics.HCENTER|Graphics.TOP);
                }
            } else {
                // On a curve the same stages are each drawn at one road row (2, 6, 12, 19 and so
                // on up to 80), so offsetX is that row's lane shift and the light follows the
                // bend. The step windows here include their upper bound, so each stage sits one
                // step later than on a straight.
                if(checkpointStep <= 2 && y == 2) {
                    g.setColor(9211277);
                    g.fillRect(0,113,screenWidth,1);
                    g.setColor(4801374);
                    g.fillRect(0,114,screenWidth,1);
                } else if(checkpointStep > 2 && checkpointStep <= 4 && y == 6) {
                    g.setColor(9211277);
                    g.fillRect(0,112,screenWidth,2);
                    g.setColor(4801374);
                    g.fillRect(0,114,screenWidth,2);
                    g.drawImage(checkLight1,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,112,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep > 4 && checkpointStep <= 6 && y == 12) {
                    g.setColor(9211277);
                    g.fillRect(0,108,screenWidth,3);
                    g.setColor(4801374);
                    g.fillRect(0,111,screenWidth,3);
                    g.drawImage(checkLight2,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,108,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep > 6 && checkpointStep <= 8 && y == 19) {
                    g.setColor(9211277);
                    g.fillRect(0,102,screenWidth,4);
                    g.setColor(4801374);
                    g.fillRect(0,106,screenWidth,4);
                    g.drawImage(checkLight3,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,102,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep > 8 && checkpointStep <= 10 && y == 27) {
                    g.setColor(9211277);
                    g.fillRect(0,95,screenWidth,5);
                    g.setColor(4801374);
                    g.fillRect(0,100,screenWidth,5);
                    g.drawImage(checkLight4,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,95,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep > 10 && checkpointStep <= 12 && y == 36) {
                    g.setColor(9211277);
                    g.fillRect(0,87,screenWidth,6);
                    g.setColor(4801374);
                    g.fillRect(0,93,screenWidth,6);
                    g.drawImage(checkLight5,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,87,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep > 12 && checkpointStep <= 14 && y == 50) {
                    g.setColor(9211277);
                    g.fillRect(0,78,screenWidth,7);
                    g.setColor(4801374);
                    g.fillRect(0,85,screenWidth,7);
                    g.drawImage(checkLight6,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,78,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep > 14 && checkpointStep <= 16 && y == 64) {
                    g.setColor(9211277);
                    g.fillRect(0,64,screenWidth,8);
                    g.setColor(4801374);
                    g.fillRect(0,72,screenWidth,8);
                    g.drawImage(checkLight7,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,64,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep > 16 && checkpointStep <= 18 && y == 73) {
                    if(!finished && !checkpointPassed) {
                        timeRemaining=timeRemaining+30;
                        checkpointPassed = true;
                    }
                    g.setColor(9211277);
                    g.fillRect(0,53,screenWidth,9);
                    g.setColor(4801374);
                    g.fillRect(0,62,screenWidth,9);
                    g.drawImage(checkLight8,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,53,Graphics.HCENTER|Graphics.TOP);
                } else if(checkpointStep > 18 && checkpointStep <= 20 && y == 80) {
                    if(!finished && !checkpointPassed) {
                        timeRemaining=timeRemaining+30;
                        checkpointPassed = true;
                    }
                    g.setColor(9211277);
                    g.fillRect(0,43,screenWidth,10);
                    g.setColor(4801374);
                    g.fillRect(0,53,screenWidth,10);
                    g.drawImage(checkLight9,(screenWidth/2)+roadOffsetX+offsetX+curveOffset,43,Graphics.HCENTER|Graphics.TOP);
                }
            }
        }
    }

    /**
     * Spawns the rolled item: a random side, the first frame, the position reset to the spawn
     * point, and roadItemStep moved from 0 to 1, so no new roll happens until the item ends.
     * updateRoadItem() also runs on this same frame.
     */
    public final void startRoadItem() {
        randomSide = Math.abs(random.nextInt()%2);
        if(randomSide == 0) {
            roadItemSide = "left";
        } else {
            roadItemSide = "right";
        }

        roadItemActive = true;
        roadItemStep++;

        if(roadItemType == 1) {
            obstacleImage = blockImage1;
            obstacleLane = 0;
        } else if(roadItemType == 2) {
            nitroPickupImage = nitroImage4;
        }

        roadItemX = 0;
        roadItemY = 0;
    }

    /**
     * Moves the item out from its spawn point toward the bike. At step 20 it is cleared and
     * roadItemType set to 3, which stops updates until the next roll. Otherwise the step rises by
     * 1 (every other frame during a hit) or by 2 with nitro, and the step band picks the frame,
     * obstacleLane and speed: steps 2-3 move 2 pixels, 4-7 move 4, 8-9 move 5 and 10-15 move 7, so
     * by step 15 the item is 72 pixels down and sideways.
     */
    public final void updateRoadItem() {
        if(roadItemStep >= 20) {
            roadItemStep = 0;
            roadItemX = 0;
            roadItemY = 0;
            obstacleImage = blockImage1;
            nitroPickupImage = nitroImage4;
            nitroCollected = false;
            roadItemActive = false;
            roadItemType = 3;
            obstacleLane = 0;
        } else if(nitroBoost && !hitObstacle) {
            roadItemStep=roadItemStep+2;
        } else if(!hitObstacle || (hitObstacle && frameCounter%2 == 0)) {
            roadItemStep++;
        }

        if(roadItemStep < 4) {
            if(roadItemType == 1) {
                obstacleImage = blockImage1;
                obstacleLane = 4;
            } else if(roadItemType == 2) {
                nitroPickupImage = nitroImage4;
            }

            if(roadItemSide == "left") {
                roadItemX=roadItemX-2;
            } else {
                roadItemX=roadItemX+2;
            }

            roadItemY=roadItemY+2;
        } else if(roadItemStep < 8) {
            if(roadItemType == 1) {
                obstacleImage = blockImage2;
                obstacleLane = 3;
            } else if(roadItemType == 2) {
                nitroPickupImage = nitroImage3;
            }

            if(roadItemSide == "left") {
                roadItemX=roadItemX-4;
            } else {
                roadItemX=roadItemX+4;
            }

            roadItemY=roadItemY+4;
        } else if(roadItemStep < 10) {
            if(roadItemType == 1) {
                obstacleImage = blockImage2a;
                obstacleLane = 2;
            } else if(roadItemType == 2) {
                nitroPickupImage = nitroImage2;
            }

            if(roadItemSide == "left") {
                roadItemX=roadItemX-5;
            } else {
                roadItemX=roadItemX+5;
            }

            roadItemY=roadItemY+5;
        } else if(roadItemStep < 20) {
            if(roadItemType == 1) {
                obstacleImage = blockImage3;
                obstacleLane = 1;
            } else if(roadItemType == 2) {
                nitroPickupImage = nitroImage1;
            }

            if(roadItemSide == "left") {
                roadItemX=roadItemX-7;
            } else {
                roadItemX=roadItemX+7;
            }

            roadItemY=roadItemY+7;
        }
    }

    /**
     * An obstacle hit is tested on the frame where the step equals 15, when the item has moved 72
     * pixels down to row 186. The bike's span, 88 - w/2 to 88 + w/2, is compared with a 30-pixel
     * box at 54 or 110 plus roadItemX and roadOffsetX. With nitro the step runs 1, 3, 5 and so on,
     * so it still lands on 15.
     */
    public final void checkRoadItemHit(Graphics g) {
        if(roadItemType == 1) {
            if(roadItemStep == 15) {
                if(!hitObstacle && roadItemSide == "left") {
                    hitObstacle = overlaps(g,(screenWidth/2)-(bikeImage.getWidth()/2),bikeImage.getWidth(),54+roadItemX+roadOffsetX,30);
                }
                if(!hitObstacle && roadItemSide == "right") {
                    hitObstacle = overlaps(g,(screenWidth/2)-(bikeImage.getWidth()/2),bikeImage.getWidth(),110+roadItemX+roadOffsetX,30);
                }
            }

            // A hit forces the slow phase from 32, clears the rivals' drift and shift, and jumps
            // the item to step 16 so it moves past the bike. hitObstacle stays set until
            // updateSpeed() drops below 16.
            if(hitObstacle) {
                startCountdown = 32;
                fullSpeed = false;

                midlet.rivalSprite1.drift = 0;
                midlet.rivalSprite1.shift = 0;

                if(bikeCount > 1) {
                    midlet.rivalSprite2.drift = 0;
                    midlet.rivalSprite2.shift = 0;
                }
                if(bikeCount > 2) {
                    midlet.rivalSprite3.drift = 0;
                    midlet.rivalSprite3.shift = 0;
                }

                roadItemStep = 16;
            }
        } else if(roadItemType == 2) {
            //nitro pickup overlap
            if(roadItemStep >= 15 && roadItemStep < 19) {
                // A pickup can be collected during steps 15..18 on either side and is worth 100
                // once; the right-side box here starts at 100 + roadItemX + roadOffsetX.
                if(!nitroCollected && roadItemSide == "left") {
                    nitroCollected = overlaps(g,(screenWidth/2)-(bikeImage.getWidth()/2),bikeImage.getWidth(),54+roadItemX+roadOffsetX,30);
                    if(nitroCollected)
                        nitroBonus=nitroBonus+100;
                }
                if(!nitroCollected && roadItemSide == "right") {
                    nitroCollected = overlaps(g,(screenWidth/2)-(bikeImage.getWidth()/2),bikeImage.getWidth(),100+roadItemX+roadOffsetX,30);
                    if(nitroCollected)
                        nitroBonus=nitroBonus+100;
                }
            }

            // While nitroCollected is set, which lasts until the item ends at step 20, the gauge
            // is held full with nitroTicks at 0.
            if(nitroCollected) {
                nitroReady = true;
                nitroTicks = 0;
            }
        }
    }

    /**
     * Draws the current frame at its spawn column (54 on the left, 110 on the right) plus its
     * travel and the road shift, starting from row 114.
     */
    public final void drawRoadItem(Graphics g) {
        if(roadItemType == 1) {
            if(roadItemSide == "left") {
                g.drawImage(obstacleImage,54+roadItemX+roadOffsetX,114+roadItemY,Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawImage(obstacleImage,110+roadItemX+roadOffsetX,114+roadItemY,Graphics.TOP|Graphics.LEFT);
            }
        } else if(roadItemType == 2) {
            if(roadItemSide == "left") {
                g.drawImage(nitroPickupImage,54+roadItemX+roadOffsetX,114+roadItemY,Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawImage(nitroPickupImage,110+roadItemX+roadOffsetX,114+roadItemY,Graphics.TOP|Graphics.LEFT);
            }
        }
    }

    /**
     * While a charge is ready the button alternates between its active and inactive images every
     * frame; otherwise it shows inactive.
     */
    public final void drawNitroButton(Graphics g) {
        if(nitroReady && frameCounter%2 == 0) {
            g.drawImage(nitroImageActive,4,188,Graphics.TOP|Graphics.LEFT);
        } else {
            g.drawImage(nitroDeactiveImage,4,188,Graphics.TOP|Graphics.LEFT);
        }
        
    }

    /**
     * Draws two exhaust flames at fixed screen points that depend on the bike frame, and drains
     * the charge. Flames appear only for the upright frame and bikeLeft2, 4 and 6, and only on
     * even frames. nitroTicks rises every 4 frames and the boost ends once it passes nitroLimit,
     * so going from 0 to 21 takes 84 frames unless a pickup resets it.
     */
    public final void drawNitroEffect(Graphics g) {
        int firstX = 0, secondX = 0, firstY = 0, secondY = 0;

        if(bikeImage == bikeStraight) {
            firstX = 68;
            firstY = 146;
            secondX = 89;
            secondY = 146;
        } else if(bikeImage == bikeLeft2) {
            if(steerOffset > 0) {
                firstX = 68;
                firstY = 146;
                secondX = 90;
                secondY = 152;
            } else {
                firstX = 68;
                firstY = 154;
                secondX = 91;
                secondY = 146;
            }
        } else if(bikeImage == bikeLeft4) {
            if(steerOffset > 0) {
                firstX = 74;
                firstY = 149;
                secondX = 95;
                secondY = 157;
            } else {
                firstX = 74;
                firstY = 157;
                secondX = 92;
                secondY = 152;
            }
        } else if(bikeImage == bikeLeft6) {
            if(steerOffset > 0) {
                firstX = 72;
                firstY = 153;
                secondX = 89;
                secondY = 159;
            } else {
                firstX = 68;
                firstY = 159;
                secondX = 86;
                secondY = 153;
            }
        }
        if(frameCounter%2 == 0 && (bikeImage == bikeStraight || bikeImage == bikeLeft2 || bikeImage == bikeLeft4 || bikeImage == bikeLeft6)) {
            g.drawImage(nitroFlameImage,firstX,firstY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(nitroFlameImage,secondX,secondY, Graphics.TOP | Graphics.LEFT);
        }

        if(frameCounter%4 == 0) {
            nitroTicks++;
        }

        if(nitroTicks > nitroLimit) {
            nitroBoost = false;
            nitroReady = false;
            nitroTicks = 0;
        }
    }
// type 1 draws the countdown timer at the top, type 2 the speed readout at the bottom right
    public final void drawNumber(Graphics g,int number,int type) {
        // Both types first count the digits (45 has 2), then draw from the last digit backward.
        // For the timer, xOffset starts at digits/2 and falls by one per digit, 19 pixels apart
        // around x 88: 123 puts 3 at 107, 2 at 88 and 1 at 69. For the readout, xOffset starts at
        // 0 and rises, stepping 9 pixels left from x 131, so the number is right-aligned.
        int xOffset = 0;
        int loops = 0;
        int tempNumber = number;

        // At 10 or less the timer blinks by drawing only on even frames. A negative number draws
        // nothing, since no digit case matches it.
        if((type == 1 && (timeRemaining > 10 || (timeRemaining <= 10 && frameCounter%2 == 0))) || type == 2) {
            while(tempNumber > 9) {
                tempNumber=tempNumber/10;
                loops++;
            }
            loops++;

            int middle = loops/2;
            middle++;
            if(type == 1) {
                loops = middle-1;
            }

            tempNumber = number;
            if(type == 1) {
                xOffset = loops;
            }

            while(tempNumber > 9) {
                drawDigit(g,tempNumber%10,xOffset,type);

                tempNumber=tempNumber/10;

                if(type == 1) {
                    xOffset--;
                } else if(type == 2) {
                    xOffset++;
                }
            }
            drawDigit(g,tempNumber,xOffset,type);
        }

        // The timer loses one unit every 10 frames, counted here rather than from a clock, so its
        // pace follows the frame rate; blinking does not pause it.
        if(type == 1 && frameCounter%10 == 0) {
            timeRemaining--;
        }
    }

    /**
     * Maps a digit 0..9 to its image: large digits centred at 88 + 19*offset on row 5, small
     * digits left-aligned at 131 - 9*offset on row 196. Anything outside 0..9 is ignored.
     */
    public final void drawDigit(Graphics g,int digit,int offset,int type) {
        if(type == 1) {
            switch(digit) {
            case 0:
                g.drawImage(digit0,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            case 1:
                g.drawImage(digit1,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            case 2:
                g.drawImage(digit2,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            case 3:
                g.drawImage(digit3,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            case 4:
                g.drawImage(digit4,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            case 5:
                g.drawImage(digit5,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            case 6:
                g.drawImage(digit6,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            case 7:
                g.drawImage(digit7,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);

                break;
            case 8:
                g.drawImage(digit8,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            case 9:
                g.drawImage(digit9,(screenWidth/2)+(offset*19),5,Graphics.HCENTER|Graphics.TOP);
                break;
            }
        } else if(type == 2) {
            switch(digit) {
            case 0:
                g.drawImage(smallDigit0,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 1:
                g.drawImage(smallDigit1,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 2:
                g.drawImage(smallDigit2,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 3:
                g.drawImage(smallDigit3,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 4:
                g.drawImage(smallDigit4,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 5:
                g.drawImage(smallDigit5,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 6:
                g.drawImage(smallDigit6,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 7:
                g.drawImage(smallDigit7,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 8:
                g.drawImage(smallDigit8,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            case 9:
                g.drawImage(smallDigit9,screenWidth-45-(offset*9),screenHeight-12,Graphics.TOP|Graphics.LEFT);
                break;
            }
        }
    }

    /**
     * True when the inner span lies wholly within the outer span, edges included; paint() uses it
     * to find the bike entirely on one grass strip.
     */
    public final boolean isInside(Graphics g,int outerX,int innerX,int outerWidth,int innerWidth) {
        boolean collision = false;

        if(outerX <= innerX && outerX+outerWidth >= innerX+innerWidth) {
            collision = true;
        }

        return collision;
    }

    /**
     * True when span b's left edge, right edge or midpoint falls inside span a, edges included.
     * When b is no wider than a this catches any overlap: with a at 68..108, b at 100 (left edge
     * inside) and b at 40 (right edge 70 inside) both hit, while b at 110 misses.
     */
    public final boolean overlaps(Graphics g,int aX,int aWidth,int bX,int bWidth) {
        boolean collision = false;

        if(aX <= bX && aX+aWidth >= bX) {
            collision = true;
        } else if(aX <= bX+bWidth && aX+aWidth >= bX+bWidth) {
            collision = true;
        } else if(aX <= bX+(bWidth/2) && aX+aWidth >= bX+(bWidth/2)) {
            collision = true;
        }

        return collision;
    }

    /**
     * Puts every per-race field back to its starting value and clears all race flags. level,
     * bikeCount, totalScore, the loaded images and the hill positions are left alone; run() sets
     * the hill positions and tables for the level. The item roll range is 20 on level 1 and 10
     * after that.
     */
    public final void resetRace() {
        startCountdown = 18;
        frameCounter = 0;
        roadCurve = 0;
        distance = 0;
        segmentIndex = 0;
        steerOffset = 0;
        roadOffsetX = -30;
        roadShift = 0;
        leftSteerTicks = 0;
        rightSteerTicks = 0;
        randomSide = 0;
        laneShift = 1;
        roadTop = 120;
        roadWidth = 70;
        roadItemType = 0;
        segmentProgress = 0;
        curveOffset = 0;
        crossingIndex = 0;
        checkpointStep = 0;
        roadItemX = 0;
        roadItemY = 0;
        roadItemStep = 0;
        dustOffset = 0;
        nitroTicks = 0;
        obstacleLane = 0;
        needleX = 0;
        needleY = 0;
        speedReadout = 0;
        trackProgress = 0;
        // place stays 0 until the first paint() computes it.
        place = 0;
        rpmLevel = 0;
        timeRemaining = 30;
        raceOverTimer = 0;
        nitroLimit = 20;
        lightIndex = 3;
        speed = 0;
        nitroBonus=0;
        bonusPoints=0;
        roundScore=0;
        if(level==1)
            randomRange=20;
        else if(level==2 || level==3)
            randomRange=10;
        inRace = true;
        raceStarted = false;
        accelerating = false;
        flashRoad = false;
        fullSpeed = false;
        crashed = false;
        sideShiftDone = false;
        sideShiftFlag = false;
        nearSegmentEnd = false;
        leftBlocked = false;
        rightBlocked = false;
        hitObstacle = false;
        turnSignsActive = false;
        nitroBoost = false;
        nitroCollected = false;
        nitroReady = false;
        roadItemActive = false;
        leftHillVisible = false;
        rightHillVisible = false;
        farHillVisible = false;
        checkpointPassed = false;
        finished = false;
        won = false;
        steerDirection = "";
        roadItemSide = "";
    }

    /**
     * Loads the saved top-five scores and compares totalScore with the first five values. If it is
     * at or below all of them the menu asks whether to compete; otherwise a new TopScoreForm is
     * shown. A tie with the lowest entry does not qualify: with saved scores down to 100, 150
     * opens the form and 100 does not.
     */
    public final void finishRace() {
        RaceData.loadScores(RaceData.scoreNames,RaceData.scoreValues);
        if(totalScore <= RaceData.scoreValues[0] && totalScore <= RaceData.scoreValues[1] && totalScore <= RaceData.scoreValues[2] && totalScore <= RaceData.scoreValues[3] && totalScore <= RaceData.scoreValues[4]) {
            midlet.menuScreen.screen = "wannacompete";
            midlet.display.setCurrent(midlet.menuScreen);
        } else {
            midlet.topScoreForm = new TopScoreForm(midlet);
            midlet.display.setCurrent(midlet.topScoreForm);
        }
    }

    /**
     * Key handling only flips fields that paint() reads, and each action accepts its keypad key
     * plus extra numeric codes. Accelerate only switches on; among these methods only
     * updateSpeed() and resetRace() clear it. Steering needs an accelerating, unfinished race and
     * otherwise clears the direction; nitro needs a ready charge and lasts while the key is held.
     */
    public final void keyPressed(int keyCode) {

        switch(keyCode) {
        case KEY_NUM2:
        case -1:
        case 1:
            if(raceStarted && !finished) {
                accelerating = true;
            }
            break;

        case KEY_NUM4:
        case -2:
        case 2:
            if(!finished && accelerating) {
                steerDirection = "left";
            } else {
                steerDirection = "";
            }
            break;

        case KEY_NUM6:
        case -5:
        case 5:
            if(!finished && accelerating) {
                steerDirection = "right";
            } else {
                steerDirection = "";
            }
            break;

        case KEY_NUM5:
        case -20:
        case 20:
            if(!finished && nitroReady) {
                nitroBoost = true;
            }
            break;
                      
        // Pound toggles pause; star opens the in-race submenu with its first entry relabelled
        // "Continue Racing", but not while paused.
        case KEY_POUND:
        case -22:
        case 22:
            if(paused) {
                paused = false;
            } else if(!paused) {
                paused = true;
            }
            break;
        case KEY_STAR:
        case -21:
        case 21:
            if(!paused) {
                midlet.menuScreen.selectedItem = 0;
                midlet.menuScreen.screen = "submenu";
                midlet.display.setCurrent(midlet.menuScreen);
                midlet.menuScreen.mainMenuItems[0] = "Continue Racing";
            }
            break;
        }
    }

    /**
     * Maps touch points, in device coordinates, to the same actions as the keys. Regions are
     * tested in order and the first match wins, so overlaps are settled by position: (10, 200)
     * lies in both the menu box and the left edge strip, and the menu box claims it. Branches with
     * empty bodies still take their region, so nothing further down is tried.
     */
    public final void pointerPressed(int x, int y) {
        if(x > 48 && x < 85 && y > 228 && y < 300) {
            if(!finished && accelerating) {
                steerDirection = "left";
            } else {
                steerDirection = "";
            }
        } else if(x > 152 && x < 189 && y > 228 && y < 300) {
            if(!finished && accelerating) {
                steerDirection = "right";
            } else {
                steerDirection = "";
            }
        } else if(x > 81 && x < 158 && y > 213 && y < 246) {//up
            if(raceStarted && !finished) {
                accelerating = true;
            }
        } else if(x > 81 && x < 158 && y > 283 && y < 316) {//down

        } else if(x > 0 && x < 42 && y > 186 && y < 241) {//menu
            if(!paused) {
                midlet.menuScreen.selectedItem = 0;
                midlet.menuScreen.screen = "submenu";
                midlet.display.setCurrent(midlet.menuScreen);
                midlet.menuScreen.mainMenuItems[0] = "Continue Racing";
            }
        } else if(x > 198 && x < 240 && y > 186 && y < 241) {//pause
            if(paused) {
                paused = false;
            } else if(!paused) {
                paused = true;
            }
        } else if(x > 85 && x < 154 && y > 245 && y < 283) {//nitro
            if(!finished && nitroReady) {
                nitroBoost = true;
            }
        } else if(x > 202 && x < 240 && y > 249 && y < 268) {//empty
            
        } else if(x > 0 && x < 25 && y > 161 && y < 345) {
            if(!paused) {
                midlet.menuScreen.selectedItem = 0;
                midlet.menuScreen.screen = "submenu";
                midlet.display.setCurrent(midlet.menuScreen);
                midlet.menuScreen.mainMenuItems[0] = "Continue Racing";
            }
        } else if(x > 0 && x < 25 && y > 2 && y < 27) {
        } else if(x > 0 && x < 25 && y > 34 && y < 59) {
            if(raceStarted && !finished) {
                accelerating = true;
            }
        } else if(x > 0 && x < 25 && y > 66 && y < 91) {
        } else if(x > 0 && x < 25 && y > 99 && y < 124) {
            if(!finished && accelerating) {
                steerDirection = "left";
            } else {
                steerDirection = "";
            }
        } else if(x > 0 && x < 25 && y > 131 && y < 156) {
            if(!finished && nitroReady) {
                nitroBoost = true;
            }
        } else if(x > 213 && x < 240 && y > 2 && y < 25) {
            if(!finished && accelerating) {
                steerDirection = "right";
            } else {
                steerDirection = "";
            }
        } else if(x > 213 && x < 240 && y > 33 && y < 56) {
        } else if(x > 213 && x < 240 && y > 64 && y < 87) {
        } else if(x > 213 && x < 240 && y > 96 && y < 119) {
        } else if(x > 213 && x < 240 && y > 129 && y < 152) {
        } else if(x > 213 && x < 240 && y > 161 && y < 184) {
            if(paused) {
                paused = false;
            } else if(!paused) {
                paused = true;
            }
        }
    }

    /**
     * Ends steering or nitro when the touch lifts inside the matching region, and resets that
     * side's ticks so the next press starts the shift ramp from 1 again. A release anywhere else
     * leaves steerDirection as it was.
     */
    public final void pointerReleased(int x, int y) {
        if(x > 48 && x < 85 && y > 228 && y < 300) {
            steerDirection = "";
            leftSteerTicks = 0;
        } else if(x > 152 && x < 189 && y > 228 && y < 300) {
            steerDirection = "";
            rightSteerTicks = 0;
        } else if(x > 81 && x < 158 && y > 213 && y < 246) {//up

        } else if(x > 81 && x < 158 && y > 283 && y < 316) {//down

        } else if(x > 0 && x < 42 && y > 186 && y < 241) {//menu

        } else if(x > 198 && x < 240 && y > 186 && y < 241) {//pause

        } else if(x > 85 && x < 154 && y > 245 && y < 283) {//nitro
            if(nitroBoost) {
                nitroBoost = false;
            }
        } else if(x > 202 && x < 240 && y > 249 && y < 268) {//empty

        } else if(x > 0 && x < 25 && y > 161 && y < 345) {

        } else if(x > 0 && x < 25 && y > 2 && y < 27) {

        } else if(x > 0 && x < 25 && y > 34 && y < 59) {

        } else if(x > 0 && x < 25 && y > 66 && y < 91) {

        } else if(x > 0 && x < 25 && y > 99 && y < 124) {
            steerDirection = "";
            leftSteerTicks = 0;
        } else if(x > 0 && x < 25 && y > 131 && y < 156) {
            if(nitroBoost) {
                nitroBoost = false;
            }
        } else if(x > 213 && x < 240 && y > 2 && y < 25) {
            steerDirection = "";
            rightSteerTicks = 0;
        }
    }

    /**
     * Releasing a steer key clears the direction and resets that side's tick count; releasing
     * nitro ends the boost but keeps the ready charge and its ticks. Releasing accelerate changes
     * nothing, so acceleration stays on.
     */
    public final void keyReleased(int keyCode) {
        switch(keyCode) {
        case -2:
        case 2:
        case KEY_NUM4:
            steerDirection = "";
            leftSteerTicks = 0;
            break;

        case -5:
        case 5:
        case KEY_NUM6:
            steerDirection = "";
            rightSteerTicks = 0;
            break;

        case -20:
        case 20:
        case KEY_NUM5:
            if(nitroBoost) {
                nitroBoost = false;
            }
            break;
        }
    }
}
