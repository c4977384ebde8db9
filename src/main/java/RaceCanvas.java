/*
 * Runs the game's menu side as a state machine keyed by the screen string. paint draws whichever
 * screen is current and advances per-frame counters: loading bars, the intro's sliding bars,
 * scrolling text, the music fade and the race-result timer. keyPressed and pointerPressed move the
 * selection and switch screens, with touch regions repeating the key actions. One progress field
 * paces three staged sequences: the splash bar, the city images that run loads on a background
 * thread, and the level load that builds rivals and turn indicators before handing the display to
 * the game canvas. Images are loaded lazily and set back to null when no longer needed or in
 * hideNotify, and showNotify and run reload them. Race state such as level, bike count, scores and
 * sound setting lives on the midlet's gameCanvas and in RaceData, which these screens read and
 * write.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Main menu canvas
// Handles the loading screen, intro, menu options, level selection and race prep screens
public final class RaceCanvas extends Canvas implements Runnable {
    /**
     * The owning MIDlet, which gives access to the display, the splash logo, the game canvas that
     * holds race state, and the sprite, indicator and form fields that this class fills in.
     */
    XBike_M4 midlet;
    /**
     * Logical drawing area: paint shifts the origin 32 pixels right, and every layout coordinate
     * in paint is relative to this 176x208 box, while pointer coordinates arrive unshifted.
     */
    int screenWidth, screenHeight;
    /**
     * Index of the highlighted row on whichever list screen is showing; each transition into a
     * list screen resets it to 0, and the up/down handlers wrap it within that screen's row count
     * (three on the city and stage screens).
     */
    int selectedItem = 0;
    /**
     * Advances by 5 per paint: the splash bar completes at 105, the city loader and the level
     * loader at 100, and the level loader's build steps fire only at exact values that are
     * multiples of 5.
     */
    int progress = 0;      // used for loading bars and transitions
    /**
     * Grows by 14 per paint once the sound prompt is answered; select leaves the intro only at 55
     * or more, which takes four paints (0, 14, 28, 42, 56).
     */
    int slideOffset = 0;
    /**
     * Vertical shift of the scrolling text on the profile, instruction and about screens; it drops
     * by one per paint and goes back to 0 on entering instruction or about and after the last line
     * scrolls away.
     */
    int scrollOffset;
    int fadeLevel;  // music volume, ramped up while the music plays
    /**
     * Set by run on the loader thread once the city images have been attempted, and cleared by
     * hideNotify and on entering city selection; volatile so that paint and the input handlers see
     * the change. While false, city selection shows only its bar and ignores up, down and select.
     */
    volatile boolean levelReady;
    /**
     * True until the intro's "Enable Sound?" question is answered; while true, the intro bars stay
     * closed and select cannot leave the intro.
     */
    boolean soundPrompt;
    // Images used across menu screens
    Image introImage;
    /**
     * Drawn last on every paint at the canvas's own top-left, over the whole display; it is loaded
     * unconditionally in the constructor and never released in this class.
     */
    Image hudOverlay;
    /**
     * Background of every screen after the intro; it is null after hideNotify until showNotify
     * loads it again.
     */
    Image menuBackground;
    /**
     * This and profileIcon are loaded lazily by the profile screen and released again on the first
     * menu paint.
     */
    Image characterFace;
    Image profileIcon;
    Image chooseCityImage;
    /**
     * The girl and city-name pictures for the three cities are loaded by run, drawn for the
     * highlighted city, and released by the level load screen and by hideNotify.
     */
    Image girlJapanImage;
    Image tokyoImage;
    Image girlShanghaiImage;
    Image shanghaiImage;
    Image girlMumbaiImage;
    Image mumbaiImage;
    Image mountFujiImage;
    /**
     * Locked and unlocked versions of the second and third city tiles; paint loads only the
     * variant that matches RaceData.levelsUnlocked.
     */
    Image shanghaiLockedImage;
    Image shanghaiUnlockedImage;
    Image mumbaiLockedImage;
    Image mumbaiUnlockedImage;
    Image lockImage;
    /**
     * Backgrounds for list rows, plain and highlighted; run and showNotify load them, and the
     * level load screen releases them.
     */
    Image buttonNormal;
    Image buttonSelected;

    /**
     * Name of the current screen; paint picks what to draw from it and the input handlers pick
     * what a key or tap does. The game starts on the splash screen.
     */
    String screen = "loading";
    /**
     * Entries 0 and 2 are rewritten at run time. Entry 0 becomes "Continue Racing" or "Race
     * Again", and entry 2 follows the sound setting, so the select handlers act on index positions
     * rather than on the text.
     */
    String[] mainMenuItems = new String[]{
        "Start Race", "Instructions", "Sound On", "Top Score", "Global Scorecard",
        "About Kestrel Games", "Exit"
    };
    /**
     * Row 0 resumes the game canvas, row 1 resets the race and goes to city selection, row 2 goes
     * to the main menu, and row 3 exits.
     */
    String[] submenuItems = new String[]{
        "Continue Racing", "New Race", "Menu", "Exit"
    };
    /**
     * The three stages within a city; stage i is raced with i + 1 bikes.
     */
    String[] levelNames = new String[]{
        "Level 1", "Level 2", "Level 3"
    };

    /**
     * The four leading empty strings open the scroll with a gap: at scrollOffset 0 the first real
     * line sits at y 140, outside the 70 to 134 window, and it enters the window after six paints.
     */
    String[] profileText = new String[]{
        "", "", "", "", "Play as Duke Diesel,", "the bad boy", "on the world circuit",
        "with a temper", "as hot as",
        "his bike's exhaust,", "and take on", "the Asian race circuit",
        "in an epic speed fest.", "Race to win and", "leave your tread marks",
        "on the tracks of Asia."
    };

    /**
     * Scrolled like the profile text, but through a window of 71 to 149.
     */
    public String[] aboutText = new String[]{
        "", "", "", "", "Did you know that", "Fugu is a fatal",
        "delicacy?", "Now experience the", "same heart pounding", "but yet deliciously",
        "prepared, menu of", "games @", "   www.kestrelgames.example.",
        " What r u waiting for?", "Get Hooked!"
    };

    /**
     * Drawn without scrolling, one line every 15 pixels from y 70.
     */
    public String[] hofText = new String[]{
        "Retrieval of", "Global Scorecard", "will depend upon", "carrier networks", "and",
        "handset capability."
    };

    /**
     * Shown on the prompt that follows a newly saved score; Yes opens the score submission form.
     */
    public String[] competeText = new String[]{
        "Submit your score to", "compete with gamers", "all round the globe.",
        "(This feature will", "depend on carrier ",
        "networks and handset",
        "compatibility.)"
    };
    /**
     * Twenty lines scrolled on the instruction screen; the scroll starts again once scrollOffset
     * passes -300.
     */
    public String[] instructionText = new String[]{
        "", "", "", "", "Use 4 & 6 to control", "your bike.",
        "Your bike accelerates", "automatically and",
        "there are no brakes.",
        "Collect nitro boosters", "along the way and",
        "press 5 for",
        "X-tra power.",
        "You need to be first",
        "to be eligible to race",
        "at the next location.",
        "The faster your timing",
        "and final position,",
        "the higher the points",
        "you receive."
    };

    /**
     * Player for the menu music, created in the constructor. If creation fails it stays null, and
     * every use below sits in a try block that catches Exception, so the error is absorbed.
     */
    Player music;


    /**
     * The screen size is fixed here rather than read from the canvas. The first screens' images
     * and the music are loaded at once; any failure leaves that field null and is ignored.
     */
    RaceCanvas(XBike_M4 midlet) {
        this.midlet = midlet;
        screenWidth = 176;
        screenHeight = 208;
        // This must run before paint first calls TextRenderer.drawText with TextRenderer.font.
        TextRenderer.init();   // initialize the text renderer

        try {
            if (introImage == null) {

                introImage = Image.createImage("/intro.png");
            }
            if (menuBackground == null) {
                menuBackground = Image.createImage("/menubg.png");
            }

            // The overlay is loaded even when the other two images were already present.
            hudOverlay = Image.createImage("/unit12.png");
        } catch (Exception e) {
        }

        try {
            // getResourceAsStream reads the MIDI data from the application's resources; prefetch
            // acquires the player's resources up front, so later start calls do not wait for them.
            music = Manager.createPlayer(getClass().getResourceAsStream("/xbike.mid"), "audio/midi");
            music.prefetch();
            music.realize();
        } catch (IOException io) {
        } catch (MediaException e) {
        }

        soundPrompt = true; // initially ask user if they want sound
    }

    // Loads the city selection images in the background
    public final synchronized void run() {
        // Started by paint on the city selection screen when progress is 0. Because this method is
        // synchronized with hideNotify on the same canvas, images cannot be released while this
        // block fills them. Each null check skips images still held from an earlier load, and the
        // first failed load skips the rest of the list.
        try {
            if (girlJapanImage == null) {
                girlJapanImage = Image.createImage("/girljap.png");
            }
            if (girlShanghaiImage == null) {
                girlShanghaiImage = Image.createImage("/girlshanghai.png");
            }
            if (girlMumbaiImage == null) {
                girlMumbaiImage = Image.createImage("/girlmumbai.png");
            }
            if (mountFujiImage == null) {
                mountFujiImage = Image.createImage("/mountfuji2.png");
            }
            if (chooseCityImage == null) {
                chooseCityImage = Image.createImage("/choosecity.png");
            }
            if (tokyoImage == null) {
                tokyoImage = Image.createImage("/tokyo.png");
            }
            if (shanghaiImage == null) {
                shanghaiImage = Image.createImage("/shanghai.png");
            }
            if (mumbaiImage == null) {
                mumbaiImage = Image.createImage("/mumbai.png");
            }
            if (buttonNormal == null) {
                buttonNormal = Image.createImage("/button1.png");
            }
            if (buttonSelected == null) {
                buttonSelected = Image.createImage("/button2.png");
            }
        } catch (Exception e) {
        }


        // Set even after a failed load, so city selection then draws with whichever images did
        // load.
        levelReady = true;
    }


    /**
     * Called by the platform when the canvas becomes visible. It restores the background and
     * button images that every list screen needs, but not the city images, which city selection
     * reloads through run.
     */
    public final void showNotify() {
        try {
            if (menuBackground == null) {
                menuBackground = Image.createImage("/menubg.png");
            }
            if (buttonNormal == null) {
                buttonNormal = Image.createImage("/button1.png");
            }
            if (buttonSelected == null) {
                buttonSelected = Image.createImage("/button2.png");
            }
        } catch (Exception e) {
        }
    }

    // Releases images to free up memory when screen is hidden
    public final synchronized void hideNotify() {
        // The release is skipped while the canvas still reports itself as shown.
        if (isShown()) {
            return;
        }
        // Only menu and city-selection images are released here; the overlay and the intro and
        // profile images are left as they are.
        menuBackground = null;

        girlJapanImage = null;
        girlShanghaiImage = null;
        girlMumbaiImage = null;
        mountFujiImage = null;

        shanghaiLockedImage = null;
        shanghaiUnlockedImage = null;
        mumbaiLockedImage = null;
        mumbaiUnlockedImage = null;
        chooseCityImage = null;
        tokyoImage = null;
        shanghaiImage = null;
        mumbaiImage = null;
        lockImage = null;

        buttonNormal = null;
        buttonSelected = null;

        // The city images are gone, so the level selection loads them again
        levelReady = false;
        // Resetting progress makes the next city-selection paint, which sees progress 0, start a
        // new loader thread for the released images.
        if (screen == "levelselection") {
            progress = 0;
        }
    }

    // Main screen rendering
    public final void paint(Graphics g) {
        // With a 32-pixel margin on each side, the 176-wide logical screen sits centred in a
        // 240-wide display (32 + 176 + 32 = 240).
        g.translate(32, 0);
        g.setColor(255, 255, 255);
        // Clears 240x320 starting at the display's real origin; the second fill then clears the
        // logical screen itself.
        g.fillRect(-32, 0, 240, 320);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Music plays only on the intro, profile and race-result screens and is stopped on every
        // other screen. fadeLevel rises by one per paint and is capped at the 0 to 100 volume
        // range, so full volume is reached after 100 paints.
        if (screen != "intro" && screen != "profile" && screen != "levelchange") {
            try {
                music.stop();
            } catch (Exception e) {
            }
        } else {
            // Start music when entering relevant screens, gradually fading in
            fadeLevel++;
            if (fadeLevel >= 100) {
                fadeLevel = 100;
            }
            playMusic(fadeLevel);
        }

        if (screen.equals("loading")) {
            // Splash/loading screen with animated progress bar
            g.drawImage(midlet.logo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0, 0, 0);
            // The track is 105 pixels wide and fills by 5 per paint, so it is full after 21 paints
            // and the intro follows.
            g.fillRect(35, 300, 105, 8);
            g.setColor(255, 0, 0);
            g.fillRect(35, 300, progress, 8);
            progress += 5;
            if (progress >= 105) {
                screen = "intro";
                progress = 0;
            } else if (progress >= 105) {
                progress = 105;
            }
        } else if (screen.equals("intro")) {
            // Intro screen with sound prompt
            midlet.logo = null;
            g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            // Slide bars in and out of frame
            g.fillRect(0, 40, screenWidth, 55 - slideOffset);
            g.fillRect(0, 95 + slideOffset, screenWidth, 55 - slideOffset);
            // The bars start opening only after the sound question is answered.
            if (!soundPrompt && slideOffset < 55) {
                slideOffset += 14;
            }
            if (soundPrompt) {

                // Yes is answered by the star key group or a left-side tap, and No by the pound
                // key group or a right-side tap; see keyPressed and pointerPressed.
                TextRenderer.drawText(g, "Enable Sound?", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                TextRenderer.drawText(g, "Yes", 15, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                TextRenderer.drawText(g, "No", screenWidth - 10, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

                g.setClip(0, 0, screenWidth, screenHeight);

            }

        } else if (screen == "profile") {
            int i = 0;
            // The intro image is released on the first profile paint.
            if (introImage != null) {
                introImage = null;
            }
            try {
                if (characterFace == null) {
                    characterFace = Image.createImage("/character-face.png");
                }
                if (profileIcon == null) {
                    profileIcon = Image.createImage("/xprofile.png");
                }
            } catch (Exception e) {
            }
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(characterFace, screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(profileIcon, 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
            for (i = 0; i < profileText.length; i++) {

                if (80 + scrollOffset + i * 15 >= 70 && 80 + scrollOffset + i * 15 < 135) {
                    TextRenderer.drawText(g, profileText[i], screenWidth / 2, 80 + i * 15 + scrollOffset, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                }

            }


            scrollOffset--;
            // Sixteen lines at 15 pixels make 240, so when scrollOffset reaches -241 the last line
            // has gone and the text starts again from 0.
            if (scrollOffset + profileText.length * 15 < 0) {

                scrollOffset = 0;
            }

            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (screen.equals("submenu")) {

            int i = 0;
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Rows are 20 pixels apart, with buttons from y 69 and their text 7 pixels lower.
            for (i = 0; i < submenuItems.length; i++) {
                if (i == selectedItem) {
                    g.drawImage(buttonSelected, screenWidth / 2, 70 + i * 20 - 1, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawImage(buttonNormal, screenWidth / 2, 70 + i * 20 - 1, Graphics.HCENTER | Graphics.TOP);
                }
                TextRenderer.drawText(g, submenuItems[i], screenWidth / 2, 76 + i * 20, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        } else if (screen.equals("menu")) {
            int i = 0;
            // The profile images are released on the first menu paint; the profile screen reloads
            // them if it is shown again.
            if (characterFace != null) {
                characterFace = null;
            }
            if (profileIcon != null) {
                profileIcon = null;
            }

            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Seven rows, with buttons at y 59, 79, up to 179; the highlighted row uses
            // buttonSelected.
            for (i = 0; i < mainMenuItems.length; i++) {
                if (i == selectedItem) {
                    g.drawImage(buttonSelected, screenWidth / 2, 60 + i * 20 - 1, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawImage(buttonNormal, screenWidth / 2, 60 + i * 20 - 1, Graphics.HCENTER | Graphics.TOP);
                }
                TextRenderer.drawText(g, mainMenuItems[i], screenWidth / 2, 66 + i * 20, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                g.setClip(0, 0, screenWidth, screenHeight);
            }


        } else if (screen == "levelselection") {

            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The city map appears only after the loader thread has finished and the bar has spent
            // its 20 paints reaching 100, so the bar always shows for at least that long.
            if (levelReady && progress >= 100) {
                if (levelReady) {
                    try {

                        // levelsUnlocked picks the tile variants: below 2 the second city is
                        // locked, and below 3 the third. With a value of 2, the second city shows
                        // unlocked and the third locked.
                        if (RaceData.levelsUnlocked < 2) {
                            if (shanghaiLockedImage == null) {
                                shanghaiLockedImage = Image.createImage("/shanghai1.png");
                            }
                        } else {
                            if (shanghaiUnlockedImage == null) {
                                shanghaiUnlockedImage = Image.createImage("/shanghai2.png");
                            }
                        }
                        if (RaceData.levelsUnlocked < 3) {
                            if (mumbaiLockedImage == null) {
                                mumbaiLockedImage = Image.createImage("/mumbai1.png");
                            }
                        } else {
                            if (mumbaiUnlockedImage == null) {
                                mumbaiUnlockedImage = Image.createImage("/mumbai2.png");
                            }
                        }
                    } catch (Exception e) {
                    }

                    // City tiles stack at y 63, 96 and 129, 33 pixels apart, matching the
                    // highlight rectangles below.
                    g.drawImage(chooseCityImage, 2, 168, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(mountFujiImage, 78, 63, Graphics.TOP | Graphics.LEFT);
                    if (RaceData.levelsUnlocked < 2) {
                        g.drawImage(shanghaiLockedImage, 78, 96, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(shanghaiUnlockedImage, 78, 96, Graphics.TOP | Graphics.LEFT);
                    }
                    if (RaceData.levelsUnlocked < 3) {
                        g.drawImage(mumbaiLockedImage, 78, 129, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(mumbaiUnlockedImage, 78, 129, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0, 255, 0);
                    // The highlighted city gets a green frame, and its girl and name pictures fill
                    // the left side and the bottom.
                    if (selectedItem == 0) {
                        g.drawRect(78, 63, 96, 33);
                        g.drawImage(girlJapanImage, 0, 59, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(tokyoImage, 90, 170, Graphics.TOP | Graphics.LEFT);
                    } else if (selectedItem == 1) {
                        g.drawRect(78, 96, 96, 33);
                        g.drawImage(girlShanghaiImage, 0, 59, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(shanghaiImage, 90, 170, Graphics.TOP | Graphics.LEFT);
                    } else if (selectedItem == 2) {
                        g.drawRect(78, 129, 96, 33);
                        g.drawImage(girlMumbaiImage, 0, 59, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(mumbaiImage, 90, 170, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                // Progress bar: a 100-pixel track at (38, 192) that fills as progress grows.
                g.setColor(0x940000);
                g.fillRect(38, 192, progress, 6);
                g.setColor(0, 255, 0);
                g.drawRect(38, 192, 100, 6);
                // The loader thread is started only on the paint where progress is 0, so each
                // entry to this screen starts one thread; hideNotify resets progress so that a
                // later paint starts another.
                if (progress == 0) {
                    new Thread(this).start();
                }
                // Clamping keeps the bar from growing past its track while the loader is still
                // running.
                progress += 5;
                if (progress >= 100) {
                    progress = 100;
                }
            }


        } else if (screen == "sublevelselection") {
            int i = 0;
            try {
                // The padlock image is loaded lazily on the first stage-screen paint, and
                // hideNotify releases it.
                if (lockImage == null) {
                    lockImage = Image.createImage("/lock.png");
                }
            } catch (Exception e) {
            }
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

            for (i = 0; i < levelNames.length; i++) {
                if (i == selectedItem) {
                    g.drawImage(buttonSelected, screenWidth / 2, 85 + i * 20, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawImage(buttonNormal, screenWidth / 2, 85 + i * 20, Graphics.HCENTER | Graphics.TOP);
                }
                TextRenderer.drawText(g, levelNames[i], screenWidth / 2, 92 + i * 20, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                g.setClip(0, 0, screenWidth, screenHeight);
                // Stages are numbered across cities: stage i of city L is number i + 1 + (L - 1) *
                // 3, and it shows a padlock while RaceData.unlockedStages is below that number.
                // For example, city 2, stage 3 is number 6.
                if (RaceData.unlockedStages < i + 1 + (midlet.gameCanvas.level - 1) * 3) {
                    g.drawImage(lockImage, 40, 88 + i * 20, Graphics.TOP | Graphics.LEFT);
                }
            }

        } else if (screen == "levelchange") {
            int line = 0;
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 255, 0);
            // Result table: seven horizontal rules 15 pixels apart from y 65 to 155, and vertical
            // rules at x 5, 120 and 171 that bound the label and value columns.
            for (line = 0; line < 7; line++) {
                g.drawLine(5, 65 + line * 15, screenWidth - 5, 65 + line * 15);
            }

            g.drawLine(5, 65, 5, 65 + 90);
            g.drawLine(120, 65, 120, 65 + 90);

            // 5 + 2 * (88 - 5) = 171, which keeps a 5-pixel right margin on the 176-wide screen.
            g.drawLine(5 + 2 * (screenWidth / 2 - 5), 65, 5 + 2 * (screenWidth / 2 - 5), 65 + 90);

            TextRenderer.drawText(g, "Race Over", screenWidth / 2, 175, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "Win The Race", screenWidth / 2, 190, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Nitro Bonus", screenWidth / 2 - 20, 65 + 5, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "" + midlet.gameCanvas.nitroBonus, 145, 65 + 5, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Checkpoint Bonus", screenWidth / 2 - 25, 65 + 5 + 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "" + midlet.gameCanvas.bonusPoints, 145, 65 + 5 + 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Time Bonus", screenWidth / 2 - 20, 65 + 5 + 30, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            // Shown as 100 points per unit of remaining time.
            TextRenderer.drawText(g, "" + midlet.gameCanvas.timeRemaining * 100, 145, 65 + 5 + 30, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Level Bonus", screenWidth / 2 - 20, 65 + 5 + 45, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            // The global stage number times 100, where bikeCount is the stage within the city;
            // city 2 with 3 bikes gives (3 + 3) * 100 = 600.
            TextRenderer.drawText(g, "" + (midlet.gameCanvas.bikeCount + (midlet.gameCanvas.level - 1) * 3) * 100, 145, 65 + 5 + 45, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Level Score", screenWidth / 2 - 20, 65 + 5 + 60, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "" + midlet.gameCanvas.roundScore, 145, 65 + 5 + 60, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Total Score", screenWidth / 2 - 20, 65 + 5 + 75, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "" + midlet.gameCanvas.totalScore, 145, 65 + 5 + 75, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            g.setClip(0, 0, screenWidth, screenHeight);
            // Counts paints on this screen; select is ignored until the count passes 60, so the
            // results stay up for at least 61 paints.
            midlet.gameCanvas.raceOverTimer++;

        } else if (screen == "levelload") {
            // Entering level load releases the city-selection and button images before the race
            // assets are built.
            girlJapanImage = null;
            girlShanghaiImage = null;
            girlMumbaiImage = null;
            mountFujiImage = null;

            chooseCityImage = null;
            tokyoImage = null;
            shanghaiImage = null;
            mumbaiImage = null;

            buttonNormal = null;
            buttonSelected = null;
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);


            // The handoff waits for the bar to reach 100 and for the game canvas's loading thread
            // to set assetsLoaded; progress is reset so that the next level load starts again at
            // its first step.
            if (progress >= 100 && midlet.gameCanvas.assetsLoaded) {

                midlet.display.setCurrent(midlet.gameCanvas);
                progress = 0;
            } else if (progress >= 100) {
                progress = 100;
            } else if (progress == 5) {
                new Thread(midlet.gameCanvas).start();
            } else if (progress == 10) {

                midlet.rivalSprite1 = new BikeSprite(midlet, 1, 10, 0);
            } else if (progress == 20) {
                // A second rival is built only for races with 2 or more bikes, and a third only
                // with 3.
                if (midlet.gameCanvas.bikeCount > 1) {
                    midlet.rivalSprite2 = new BikeSprite(midlet, 2, -20, 2);
                }
            } else if (progress == 30) {

                if (midlet.gameCanvas.bikeCount > 2) {
                    midlet.rivalSprite3 = new BikeSprite(midlet, 3, 40, 2);
                }

            } else if (progress == 40) {
                midlet.turnIndicator1 = new TurnIndicator(midlet);
            } else if (progress == 50) {
                midlet.turnIndicator2 = new TurnIndicator(midlet);
            } else if (progress == 60) {
                midlet.turnIndicator3 = new TurnIndicator(midlet);
            } else if (progress == 70) {
                midlet.turnIndicator4 = new TurnIndicator(midlet);
            } else if (progress == 80) {
                midlet.gameCanvas.resetRace();
            }

            g.setColor(0x940000);
            g.fillRect(38, 192, progress, 6);
            g.setColor(0, 255, 0);
            g.drawRect(38, 192, 100, 6);
            progress += 5;


        } else if (screen == "gameover") {
            int line = 0;
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 255, 0);
            // Same table grid as the level-change screen.
            for (line = 0; line < 7; line++) {
                g.drawLine(5, 65 + line * 15, screenWidth - 5, 65 + line * 15);
            }
            g.drawLine(5, 65, 5, 65 + 90);
            g.drawLine(120, 65, 120, 65 + 90);
            g.drawLine(5 + 2 * (screenWidth / 2 - 5), 65, 5 + 2 * (screenWidth / 2 - 5), 65 + 90);

            // Running out of time takes precedence over finishing. If neither holds, the bottom
            // message and the time bonus row are left blank.
            if (midlet.gameCanvas.timeRemaining <= 0) {
                TextRenderer.drawText(g, "Time's Up", screenWidth / 2, 190, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

                TextRenderer.drawText(g, "Time Bonus", screenWidth / 2 - 20, 65 + 5 + 30, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                TextRenderer.drawText(g, "0", 145, 65 + 5 + 30, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            } else if (midlet.gameCanvas.finished) {


                TextRenderer.drawText(g, "Your Position : " + midlet.gameCanvas.place, screenWidth / 2, 190, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

                TextRenderer.drawText(g, "Time Bonus", screenWidth / 2 - 20, 65 + 5 + 30, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                TextRenderer.drawText(g, "" + midlet.gameCanvas.timeRemaining * 100, 145, 65 + 5 + 30, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            }
            TextRenderer.drawText(g, "Race Over", screenWidth / 2, 175, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);


            TextRenderer.drawText(g, "Nitro Bonus", screenWidth / 2 - 20, 65 + 5, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "" + midlet.gameCanvas.nitroBonus, 145, 65 + 5, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Checkpoint Bonus", screenWidth / 2 - 25, 65 + 5 + 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "" + midlet.gameCanvas.bonusPoints, 145, 65 + 5 + 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Level Bonus", screenWidth / 2 - 20, 65 + 5 + 45, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            // The level bonus is shown as 0 here, while the level-change screen shows the stage
            // bonus.
            TextRenderer.drawText(g, "0", 145, 65 + 5 + 45, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Level Score", screenWidth / 2 - 20, 65 + 5 + 60, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "" + midlet.gameCanvas.roundScore, 145, 65 + 5 + 60, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            TextRenderer.drawText(g, "Total Score", screenWidth / 2 - 20, 65 + 5 + 75, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "" + midlet.gameCanvas.totalScore, 145, 65 + 5 + 75, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            g.setClip(0, 0, screenWidth, screenHeight);
            // Same 60-paint input guard as on the level-change screen.
            midlet.gameCanvas.raceOverTimer++;
        } else if (screen.equals("instruction")) {
            int i = 0;
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 255, 0);
            g.drawRect(screenWidth / 2 - 43, screenHeight - 39, 87, 14);
            TextRenderer.drawText(g, "Instructions", screenWidth / 2, screenHeight - 35, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            for (i = 0; i < instructionText.length; i++) {
                // The instruction window is 71 to 149. Twenty lines at 15 pixels make 300, so the
                // scroll starts again once scrollOffset passes -300.
                if (80 + scrollOffset + i * 15 > 70 && 80 + scrollOffset + i * 15 < 150) {
                    TextRenderer.drawText(g, instructionText[i], screenWidth / 2, 80 + i * 15 + scrollOffset, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                }
            }
            scrollOffset--;
            if (scrollOffset + instructionText.length * 15 < 0) {
                scrollOffset = 0;
            }
            TextRenderer.drawText(g, "Back", screenWidth - 20, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);


            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (screen.equals("topscore")) {
            int i = 0;

            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

            g.setColor(0, 255, 0);
            g.drawRect(screenWidth / 2 - 43, screenHeight - 39, 87, 14);
            TextRenderer.drawText(g, "Top Score", screenWidth / 2, screenHeight - 35, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "Back", screenWidth - 20, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            // The scores are sorted on every paint before they are drawn.
            RaceData.sortScores(RaceData.scoreNames, RaceData.scoreValues);

            // Every score entry except the last is drawn, one row every 20 pixels from y 72. The
            // grid below has one more horizontal rule than there are rows, so each row is boxed.
            for (i = 0; i < RaceData.scoreValues.length - 1; i++) {

                TextRenderer.drawText(g, "" + RaceData.scoreNames[i], 50, i * 20 + 70 + 2, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                TextRenderer.drawText(g, "" + RaceData.scoreValues[i], 120, i * 20 + 70 + 2, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            for (i = 0; i < RaceData.scoreValues.length; i++) {
                g.drawLine(5, 65 + i * 20, screenWidth - 5, 65 + i * 20);
            }
            // Three vertical rules at x 5, 88 and 171 run from y 65 down to the last horizontal
            // rule.
            for (i = 0; i < 3; i++) {
                g.drawLine(5 + i * (screenWidth / 2 - 5), 65, 5 + i * (screenWidth / 2 - 5), 65 + (RaceData.scoreValues.length - 1) * 20);
            }


        } else if (screen.equals("wannacompete")) {
            int i = 0;
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

            for (i = 0; i < competeText.length; i++) {

                // Drawn without scrolling, one line every 15 pixels from y 65.
                TextRenderer.drawText(g, competeText[i], screenWidth / 2, i * 15 + 65, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            }
            TextRenderer.drawText(g, "Yes", 15, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            TextRenderer.drawText(g, "No", screenWidth - 10, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);


            g.setClip(0, 0, screenWidth, screenHeight);

        } else if (screen.equals("about")) {

            int i = 0;
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 255, 0);
            // A frame 115 pixels wide centred on the title, from x 31 to 146.
            g.drawRect(screenWidth / 2 - 57, screenHeight - 39, 115, 14);
            TextRenderer.drawText(g, "About Kestrel Games", screenWidth / 2, screenHeight - 35, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);


            for (i = 0; i < aboutText.length; i++) {
                // Same windowed scroll as the instructions; fifteen lines make 225, so the scroll
                // starts again after -225.
                if (80 + scrollOffset + i * 15 > 70 && 80 + scrollOffset + i * 15 < 150) {
                    TextRenderer.drawText(g, aboutText[i], screenWidth / 2, 80 + i * 15 + scrollOffset, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
                }

            }

            scrollOffset--;
            if (scrollOffset + aboutText.length * 15 < 0) {

                scrollOffset = 0;
            }

            TextRenderer.drawText(g, "Back", screenWidth - 20, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (screen.equals("HOF")) {

            int i = 0;
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 255, 0);
            g.drawRect(screenWidth / 2 - 57, screenHeight - 39, 115, 14);
            TextRenderer.drawText(g, "Global Scorecard", screenWidth / 2, screenHeight - 35, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            for (i = 0; i < hofText.length; i++) {
                TextRenderer.drawText(g, hofText[i], screenWidth / 2, 70 + i * 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            }
            TextRenderer.drawText(g, "Back", screenWidth - 20, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);
            // Continue (the star key group or a left-side tap) opens the high score form; Back
            // returns to the menu.
            TextRenderer.drawText(g, "Continue", 30, screenHeight - 15, Graphics.TOP | Graphics.LEFT, 0x000000, TextRenderer.font);

            g.setClip(0, 0, screenWidth, screenHeight);
        }
        // Widening the clip past the shifted origin lets the overlay, drawn at the display's
        // top-left, cover everything.
        g.setClip(-32, 0, 400, 400);
        g.drawImage(hudOverlay, -32, 0, Graphics.TOP | Graphics.LEFT);

    }


    /**
     * Does nothing while sound is disabled. Otherwise it sets the volume (MMAPI levels run 0 to
     * 100) and then starts the player, on every paint of a music screen; any exception, including
     * a missing player or control, is swallowed.
     */
    public final void playMusic(int volume) {
        if (midlet.gameCanvas.soundEnabled) {
            try {
                VolumeControl volumeControl;
                volumeControl = (VolumeControl) music.getControl("VolumeControl");
                volumeControl.setLevel(volume);

                // start on a player that is already started returns at once, so calling this on
                // every paint keeps the music going without restarting it.
                music.start();
            } catch (Exception e) {
            }
        }

    }


    /**
     * Keys come in groups: -20, 20 and 5 select; -6, 6 and 8 move down; -1, 1 and 2 move up; star,
     * -21 and 21 answer Yes or Continue; pound, -22 and 22 answer No or go back. Each group acts
     * only on the current screen.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -20:
            case 20:
            case Canvas.KEY_NUM5:
                if (screen.equals("intro")) {
                    // Select leaves the intro only after the bars have fully opened.
                    if (slideOffset >= 55) {
                        screen = "profile";

                    }

                } else if (screen == "profile") {
                    screen = "menu";
                    scrollOffset = 0;

                    try {
                        // Stopping the music here silences it at once, before the next paint would
                        // stop it.
                        music.stop();
                    } catch (Exception e) {
                    }
                } else if (screen.equals("menu")) {
                    if (selectedItem == 0) {
                        // Entry 0's label records how the menu was reached. "Continue Racing", set
                        // when leaving a race through the submenu, resumes the game canvas; any
                        // other label starts city selection with its loader reset.
                        if (mainMenuItems[0] == "Continue Racing") {



                            midlet.display.setCurrent(midlet.gameCanvas);
                            return;
                        }
                        screen = "levelselection";
                        levelReady = false;
                        progress = 0;
                        selectedItem = 0;
                    } else if (selectedItem == 1) {
                        scrollOffset = 0;
                        screen = "instruction";
                    } else if (selectedItem == 2) {
                        // The label shows the current state, so selecting it flips both the label
                        // and soundEnabled.
                        if (mainMenuItems[selectedItem].equals("Sound On")) {
                            mainMenuItems[selectedItem] = "Sound Off";

                            midlet.gameCanvas.soundEnabled = false;
                        } else if (mainMenuItems[selectedItem].equals("Sound Off")) {

                            mainMenuItems[selectedItem] = "Sound On";

                            midlet.gameCanvas.soundEnabled = true;
                        }
                    } else if (selectedItem == 3) {
                        screen = "topscore";
                    } else if (selectedItem == 4) {
                        screen = "HOF";
                    } else if (selectedItem == 5) {
                        scrollOffset = 0;
                        screen = "about";
                    } else if (selectedItem == 6) {
                        exitGame();
                    }


                } else if (screen.equals("submenu")) {

                    if (selectedItem == 0) {


                        midlet.display.setCurrent(midlet.gameCanvas);
                        return;
                    }
                    if (selectedItem == 1) {
                        // The race state is reset before returning to city selection.
                        midlet.gameCanvas.resetRace();

                        screen = "levelselection";
                        selectedItem = 0;
                        levelReady = false;
                        progress = 0;
                    } else if (selectedItem == 2) {
                        screen = "menu";
                        selectedItem = 0;


                        // Relabelling entry 0 makes selecting it resume the race that was left.
                        mainMenuItems[0] = "Continue Racing";
                    } else if (selectedItem == 3) {
                        exitGame();
                    }
                } else if (screen == "levelselection" && levelReady) {
                    // A city can be entered only when levelsUnlocked covers it; the city at index
                    // 1 needs at least 2.
                    if (RaceData.levelsUnlocked >= selectedItem + 1) {
                        screen = "sublevelselection";


                        midlet.gameCanvas.level = selectedItem + 1;
                        selectedItem = 0;
                    }
                } else if (screen == "sublevelselection") {
                    // Uses the same stage number as the padlocks. Entering a stage sets bikeCount
                    // from the row, clears assetsLoaded so the level load waits for new assets,
                    // and zeroes totalScore.
                    if (RaceData.unlockedStages >= selectedItem + 1 + (midlet.gameCanvas.level - 1) * 3) {
                        screen = "levelload";
                        midlet.gameCanvas.bikeCount = selectedItem + 1;

                        progress = 0;
                        selectedItem = 0;
                        midlet.gameCanvas.assetsLoaded = false;
                        midlet.gameCanvas.totalScore = 0;
                    }
                } else if (screen == "levelchange") {

                    // Goes straight back to level load with the current level and bikeCount,
                    // without passing through selection.
                    if (midlet.gameCanvas.raceOverTimer > 60) {
                        screen = "levelload";
                        progress = 0;
                    }

                } else if (screen == "gameover") {

                    if (midlet.gameCanvas.raceOverTimer > 60) {

                        selectedItem = 0;
                        // The menu's first entry becomes "Race Again", and finishRace on the game
                        // canvas takes over from here.
                        mainMenuItems[0] = "Race Again";
                        midlet.gameCanvas.finishRace();
                    }
                } else if (screen == "topscore") {
                    // After a saved score, the Top Score screen leads once to the compete prompt;
                    // clearing the flag sends later visits back to the menu.
                    if (TopScoreForm.saved) {


                        screen = "wannacompete";
                        TopScoreForm.saved = false;
                    } else {
                        screen = "menu";
                    }
                } else if (screen == "instruction" || screen == "about") {
                    screen = "menu";
                }


                break;
            case -6:
            case 6:
            case Canvas.KEY_NUM8:
                if (screen.equals("menu")) {
                    selectedItem++;
                    if (selectedItem > mainMenuItems.length - 1) {
                        selectedItem = 0;
                    }
                } else if (screen.equals("submenu")) {
                    selectedItem++;
                    if (selectedItem > submenuItems.length - 1) {
                        selectedItem = 0;
                    }
                } else if (screen == "levelselection" && levelReady) {
                    // The city and stage lists always have three rows, and moving writes the
                    // highlighted row straight into gameCanvas.level or bikeCount.
                    selectedItem++;
                    if (selectedItem > 2) {
                        selectedItem = 0;
                    }
                    midlet.gameCanvas.level = selectedItem + 1;
                } else if (screen == "sublevelselection") {
                    selectedItem++;
                    if (selectedItem > 2) {
                        selectedItem = 0;
                    }

                    midlet.gameCanvas.bikeCount = selectedItem + 1;
                } else if (screen.equals("instruction") || screen.equals("about")) {


                }
                break;

            case -1:
            case 1:
            case Canvas.KEY_NUM2:
                if (screen.equals("menu")) {
                    selectedItem--;


                    if (selectedItem < 0) {
                        selectedItem = mainMenuItems.length - 1;

                    }
                } else if (screen.equals("submenu")) {
                    selectedItem--;


                    if (selectedItem < 0) {
                        selectedItem = submenuItems.length - 1;

                    }
                } else if (screen == "levelselection" && levelReady) {

                    selectedItem--;
                    if (selectedItem < 0) {
                        selectedItem = 2;
                    }
                    midlet.gameCanvas.level = selectedItem + 1;

                } else if (screen == "sublevelselection") {
                    selectedItem--;
                    if (selectedItem < 0) {
                        selectedItem = 2;
                    }
                    midlet.gameCanvas.bikeCount = selectedItem + 1;
                } else if (screen.equals("instruction") || screen.equals("about")) {


                }
                break;

            case Canvas.KEY_STAR:
            case -21:
            case 21:
                // Not chained with else to the checks below, but those match only the HOF and
                // compete screens, so on the intro only the sound answer runs.
                if (screen == "intro" && soundPrompt) {
                    soundPrompt = false;
                    mainMenuItems[2] = "Sound On";
                    midlet.gameCanvas.soundEnabled = true;

                }
                if (screen.equals("HOF")) {

                    // A new form is built on each press and handed to the display.
                    midlet.highScoreForm = new HighScoreForm(midlet);
                    midlet.display.setCurrent(midlet.highScoreForm);
                } else if (screen.equals("wannacompete")) {



                    midlet.scoreSubmitForm = new ScoreSubmitForm(midlet);
                    midlet.display.setCurrent(midlet.scoreSubmitForm);
                }
                break;


            case Canvas.KEY_POUND:
            case -22:
            case 22:

                if (screen == "intro") {
                    if (soundPrompt) {
                        soundPrompt = false;
                        mainMenuItems[2] = "Sound Off";
                        midlet.gameCanvas.soundEnabled = false;
                    }
                } else if (screen == "topscore") {
                    if (TopScoreForm.saved) {


                        screen = "wannacompete";
                        TopScoreForm.saved = false;
                    } else {
                        screen = "menu";
                    }
                } else if (screen == "sublevelselection") {
                    // Back from the stage list goes to the city list, with the first city
                    // highlighted.
                    screen = "levelselection";
                    selectedItem = 0;
                } else if (screen != "loading" && screen != "intro" && screen != "levelload"
                        && screen != "levelchange" && screen != "submenu") {
                    screen = "menu";

                }


                break;
        }
    }


    /**
     * Taps are tested against fixed rectangles in raw display coordinates, not shifted by paint's
     * translation. The first rectangle that contains the point wins; rectangles that only return
     * swallow the tap. Each acting rectangle repeats one key group from keyPressed.
     */
    public final void pointerPressed(int x, int y) {

        // A tap on the intro jumps straight to the menu, skipping the sound question and the
        // profile; the region checks below then act on the menu for the same tap.
        if (screen == "intro") {
            screen = "menu";
        }

        // These two rectangles overlap the edges of the up rectangle (x 82 to 84 and 153 to 157,
        // for y 229 to 245) and, being tested first, take those taps.
        if (x > 48 && x < 85 && y > 228 && y < 300) {


            return;
        }
        if (x > 152 && x < 189 && y > 228 && y < 300) {

            return;
        }
        // Up, as with key 2.
        if (x > 81 && x < 158 && y > 213 && y < 246) {

            if (screen.equals("menu")) {
                selectedItem--;

                if (selectedItem < 0) {
                    selectedItem = mainMenuItems.length - 1;
                    return;
                }
            } else if (screen.equals("submenu")) {
                selectedItem--;

                if (selectedItem < 0) {
                    selectedItem = submenuItems.length - 1;
                    return;
                }
            } else if (screen == "levelselection" && levelReady) {
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = 2;
                }
                midlet.gameCanvas.level = selectedItem + 1;
                return;
            } else if (screen == "sublevelselection") {
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = 2;
                }
                midlet.gameCanvas.bikeCount = selectedItem + 1;
                return;
            } else if (screen.equals("instruction") || screen.equals("about")) {
                return;
            }
        } else if (x > 81 && x < 158 && y > 283 && y < 316) {

            if (screen.equals("menu")) {
                selectedItem++;

                if (selectedItem > mainMenuItems.length - 1) {
                    selectedItem = 0;
                    return;
                }
            } else if (screen.equals("submenu")) {
                selectedItem++;

                if (selectedItem > submenuItems.length - 1) {
                    selectedItem = 0;
                    return;
                }
            } else if (screen == "levelselection" && levelReady) {
                selectedItem++;
                if (selectedItem > 2) {
                    selectedItem = 0;
                }
                midlet.gameCanvas.level = selectedItem + 1;
                return;
            } else if (screen == "sublevelselection") {
                selectedItem++;
                if (selectedItem > 2) {
                    selectedItem = 0;
                }
                midlet.gameCanvas.bikeCount = selectedItem + 1;
                return;
            } else if (screen.equals("instruction") || screen.equals("about")) {
                return;
            }
        } else if (x > 0 && x < 42 && y > 186 && y < 241) {

            if (screen == "intro") {
                if (soundPrompt) {
                    soundPrompt = false;
                    mainMenuItems[2] = "Sound On";
                    midlet.gameCanvas.soundEnabled = true;
                }
            }
            if (screen.equals("HOF")) {

                midlet.highScoreForm = new HighScoreForm(midlet);
                midlet.display.setCurrent(midlet.highScoreForm);
            } else if (screen.equals("wannacompete")) {



                midlet.scoreSubmitForm = new ScoreSubmitForm(midlet);
                midlet.display.setCurrent(midlet.scoreSubmitForm);
            }
            return;
        } else if (x > 198 && x < 240 && y > 186 && y < 241) {

            if (screen == "intro") {
                if (soundPrompt) {
                    soundPrompt = false;
                    mainMenuItems[2] = "Sound Off";
                    midlet.gameCanvas.soundEnabled = false;
                }
            } else if (screen == "topscore") {
                if (TopScoreForm.saved) {


                    screen = "wannacompete";
                    TopScoreForm.saved = false;
                } else {
                    screen = "menu";
                }
            } else if (screen == "sublevelselection") {
                screen = "levelselection";
                selectedItem = 0;
            } else if (screen != "loading" && screen != "intro" && screen != "levelload"
                    && screen != "levelchange" && screen != "submenu") {
                screen = "menu";

            }

        } else if (x > 85 && x < 154 && y > 245 && y < 283) {
            if (screen.equals("intro")) {
                if (slideOffset >= 55) {
                    screen = "profile";

                }

            } else if (screen == "profile") {
                screen = "menu";
                scrollOffset = 0;

                try {
                    music.stop();
                } catch (Exception e) {
                }
            } else if (screen.equals("menu")) {
                if (selectedItem == 0) {
                    if (mainMenuItems[0] == "Continue Racing") {


                        midlet.display.setCurrent(midlet.gameCanvas);
                        return;
                    }
                    screen = "levelselection";
                    levelReady = false;
                    progress = 0;
                    selectedItem = 0;
                } else if (selectedItem == 1) {
                    scrollOffset = 0;
                    screen = "instruction";
                } else if (selectedItem == 2) {
                    if (mainMenuItems[selectedItem].equals("Sound On")) {
                        mainMenuItems[selectedItem] = "Sound Off";

                        midlet.gameCanvas.soundEnabled = false;
                    } else if (mainMenuItems[selectedItem].equals("Sound Off")) {

                        mainMenuItems[selectedItem] = "Sound On";

                        midlet.gameCanvas.soundEnabled = true;
                    }
                } else if (selectedItem == 3) {
                    screen = "topscore";
                } else if (selectedItem == 4) {
                    screen = "HOF";
                } else if (selectedItem == 5) {
                    scrollOffset = 0;
                    screen = "about";
                } else if (selectedItem == 6) {
                    exitGame();
                }


            } else if (screen.equals("submenu")) {

                if (selectedItem == 0) {


                    midlet.display.setCurrent(midlet.gameCanvas);
                    return;
                }
                if (selectedItem == 1) {
                    midlet.gameCanvas.resetRace();

                    screen = "levelselection";
                    selectedItem = 0;
                    levelReady = false;
                    progress = 0;
                } else if (selectedItem == 2) {
                    screen = "menu";
                    selectedItem = 0;


                    mainMenuItems[0] = "Continue Racing";
                } else if (selectedItem == 3) {
                    exitGame();
                }
            } else if (screen == "levelselection" && levelReady) {
                if (RaceData.levelsUnlocked >= selectedItem + 1) {
                    screen = "sublevelselection";


                    midlet.gameCanvas.level = selectedItem + 1;
                    selectedItem = 0;
                }
            } else if (screen == "sublevelselection") {
                if (RaceData.unlockedStages >= selectedItem + 1 + (midlet.gameCanvas.level - 1) * 3) {
                    screen = "levelload";
                    midlet.gameCanvas.bikeCount = selectedItem + 1;

                    progress = 0;
                    selectedItem = 0;
                    midlet.gameCanvas.assetsLoaded = false;
                    midlet.gameCanvas.totalScore = 0;

                }
            } else if (screen == "levelchange") {

                if (midlet.gameCanvas.raceOverTimer > 60) {
                    screen = "levelload";
                    progress = 0;
                }

            } else if (screen == "gameover") {

                if (midlet.gameCanvas.raceOverTimer > 60) {

                    selectedItem = 0;
                    mainMenuItems[0] = "Race Again";
                    midlet.gameCanvas.finishRace();
                }
            } else if (screen == "topscore") {
                if (TopScoreForm.saved) {


                    screen = "wannacompete";
                    TopScoreForm.saved = false;
                } else {
                    screen = "menu";
                }
            } else if (screen == "instruction" || screen == "about") {
                screen = "menu";

            }
        } else if (x > 202 && x < 240 && y > 249 && y < 268) {


            return;

        } else if (x > 0 && x < 25 && y > 161 && y < 345) {

            if (screen == "intro") {
                if (soundPrompt) {
                    soundPrompt = false;
                    mainMenuItems[2] = "Sound On";
                    midlet.gameCanvas.soundEnabled = true;
                }
            }
            if (screen.equals("HOF")) {

                midlet.highScoreForm = new HighScoreForm(midlet);
                midlet.display.setCurrent(midlet.highScoreForm);
            } else if (screen.equals("wannacompete")) {



                midlet.scoreSubmitForm = new ScoreSubmitForm(midlet);
                midlet.display.setCurrent(midlet.scoreSubmitForm);
            }
        } else if (x > 0 && x < 25 && y > 2 && y < 27) {


            return;

        } else if (x > 0 && x < 25 && y > 34 && y < 59) {


            if (screen.equals("menu")) {
                selectedItem--;

                if (selectedItem < 0) {
                    selectedItem = mainMenuItems.length - 1;
                    return;
                }
            } else if (screen.equals("submenu")) {
                selectedItem--;

                if (selectedItem < 0) {
                    selectedItem = submenuItems.length - 1;
                    return;
                }
            } else if (screen == "levelselection" && levelReady) {
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = 2;
                }
                midlet.gameCanvas.level = selectedItem + 1;
                return;
            } else if (screen == "sublevelselection") {
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = 2;
                }
                midlet.gameCanvas.bikeCount = selectedItem + 1;
                return;
            } else if (screen.equals("instruction") || screen.equals("about")) {
                return;
            }
        } else if (x > 0 && x < 25 && y > 66 && y < 91) {


            return;
        } else if (x > 0 && x < 25 && y > 99 && y < 124) {


            return;


        } else if (x > 0 && x < 25 && y > 131 && y < 156) {


            if (screen.equals("intro")) {
                if (slideOffset >= 55) {
                    screen = "profile";

                }

            } else if (screen == "profile") {
                screen = "menu";
                scrollOffset = 0;

                try {
                    music.stop();
                } catch (Exception e) {
                }
            } else if (screen.equals("menu")) {
                if (selectedItem == 0) {
                    if (mainMenuItems[0] == "Continue Racing") {


                        midlet.display.setCurrent(midlet.gameCanvas);
                        return;
                    }
                    screen = "levelselection";
                    levelReady = false;
                    progress = 0;
                    selectedItem = 0;
                } else if (selectedItem == 1) {
                    scrollOffset = 0;
                    screen = "instruction";
                } else if (selectedItem == 2) {
                    if (mainMenuItems[selectedItem].equals("Sound On")) {
                        mainMenuItems[selectedItem] = "Sound Off";

                        midlet.gameCanvas.soundEnabled = false;
                    } else if (mainMenuItems[selectedItem].equals("Sound Off")) {

                        mainMenuItems[selectedItem] = "Sound On";

                        midlet.gameCanvas.soundEnabled = true;
                    }
                } else if (selectedItem == 3) {
                    screen = "topscore";
                } else if (selectedItem == 4) {
                    screen = "HOF";
                } else if (selectedItem == 5) {
                    scrollOffset = 0;
                    screen = "about";
                } else if (selectedItem == 6) {
                    exitGame();
                }


            } else if (screen.equals("submenu")) {

                if (selectedItem == 0) {


                    midlet.display.setCurrent(midlet.gameCanvas);
                    return;
                }
                if (selectedItem == 1) {
                    midlet.gameCanvas.resetRace();

                    screen = "levelselection";
                    selectedItem = 0;
                    levelReady = false;
                    progress = 0;
                } else if (selectedItem == 2) {
                    screen = "menu";
                    selectedItem = 0;


                    mainMenuItems[0] = "Continue Racing";
                } else if (selectedItem == 3) {
                    exitGame();
                }
            } else if (screen == "levelselection" && levelReady) {
                if (RaceData.levelsUnlocked >= selectedItem + 1) {
                    screen = "sublevelselection";


                    midlet.gameCanvas.level = selectedItem + 1;
                    selectedItem = 0;
                }
            } else if (screen == "sublevelselection") {
                if (RaceData.unlockedStages >= selectedItem + 1 + (midlet.gameCanvas.level - 1) * 3) {
                    screen = "levelload";
                    midlet.gameCanvas.bikeCount = selectedItem + 1;

                    progress = 0;
                    selectedItem = 0;
                    midlet.gameCanvas.assetsLoaded = false;
                    midlet.gameCanvas.totalScore = 0;

                }
            } else if (screen == "levelchange") {

                if (midlet.gameCanvas.raceOverTimer > 60) {
                    screen = "levelload";
                    progress = 0;
                }

            } else if (screen == "gameover") {

                if (midlet.gameCanvas.raceOverTimer > 60) {

                    selectedItem = 0;
                    mainMenuItems[0] = "Race Again";
                    midlet.gameCanvas.finishRace();
                }
            } else if (screen == "topscore") {
                if (TopScoreForm.saved) {


                    screen = "wannacompete";
                    TopScoreForm.saved = false;
                } else {
                    screen = "menu";
                }
            } else if (screen == "instruction" || screen == "about") {
                screen = "menu";

            }
        } else if (x > 213 && x < 240 && y > 2 && y < 25) {


            return;
        } else if (x > 213 && x < 240 && y > 33 && y < 56) {




            return;
        } else if (x > 213 && x < 240 && y > 64 && y < 87) {

            if (screen.equals("menu")) {
                selectedItem++;

                if (selectedItem > mainMenuItems.length - 1) {
                    selectedItem = 0;
                    return;
                }
            } else if (screen.equals("submenu")) {
                selectedItem++;

                if (selectedItem > submenuItems.length - 1) {
                    selectedItem = 0;
                    return;
                }
            } else if (screen == "levelselection" && levelReady) {
                selectedItem++;
                if (selectedItem > 2) {
                    selectedItem = 0;
                }
                midlet.gameCanvas.level = selectedItem + 1;
                return;
            } else if (screen == "sublevelselection") {
                selectedItem++;
                if (selectedItem > 2) {
                    selectedItem = 0;
                }
                midlet.gameCanvas.bikeCount = selectedItem + 1;
                return;
            } else if (screen.equals("instruction") || screen.equals("about")) {
                return;

            }

        } else if (x > 213 && x < 240 && y > 96 && y < 119) {


            return;
        } else if (x > 213 && x < 240 && y > 129 && y < 152) {


            return;
        } else if (x > 213 && x < 240 && y > 161 && y < 184) {


            if (screen == "intro") {
                if (soundPrompt) {
                    soundPrompt = false;
                    mainMenuItems[2] = "Sound Off";
                    midlet.gameCanvas.soundEnabled = false;
                }
            } else if (screen == "topscore") {
                if (TopScoreForm.saved) {


                    screen = "wannacompete";
                    TopScoreForm.saved = false;
                } else {
                    screen = "menu";
                }
            } else if (screen == "sublevelselection") {
                screen = "levelselection";
                selectedItem = 0;
            } else if (screen != "loading" && screen != "intro" && screen != "levelload"
                    && screen != "levelchange" && screen != "submenu") {
                screen = "menu";

            }

        }


    }


    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -6:
            case 6:
            case Canvas.KEY_NUM8:
                if (screen.equals("instruction")) {
                } else if (screen.equals("about")) {
                }
                break;

            case -1:
            case 1:
            case Canvas.KEY_NUM2:
                if (screen.equals("instruction")) {
                } else if (screen.equals("about")) {
                }
                break;

        }
    }


    public final void pointerReleased(int x, int y) {
        if (screen.equals("instruction")) {
        } else if (screen.equals("about")) {
        }
    }


    /**
     * notifyDestroyed tells the application manager that the MIDlet has entered the destroyed
     * state, without calling destroyApp.
     */
    final void exitGame() {
        midlet.notifyDestroyed();

    }
}
