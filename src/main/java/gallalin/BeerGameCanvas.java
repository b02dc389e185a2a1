/*
 * Drives a level-based catching game on a 176 by 208 canvas. Key handlers on the event thread set
 * the state, menu index and held-key flags. A game thread started by startGame runs run, which
 * moves the basket and two thrown paddles, tests bomb and coconut hits and catches, and requests
 * repaints that paint draws per state. Each attempt goes from initLevel through the run loop to
 * checkWinOrLose, which advances a level or costs a life, then starts the next attempt on a new
 * thread through startGame. High scores live in a five-record store that loadScores reads and
 * saveScore rewrites when a finished game places.
 */
package gallalin;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*-----------------------------------------------------------------------------
 * NAME:
 *     Display object
 *=============================================================================
 * Inheritance:
 *     FullCanvas
 * Implemented Class:
 *     Runnable, Constants
 *===========================================================================*/
public class BeerGameCanvas extends FullCanvas implements Runnable, Constants {
    /**
     * Current screen, one of the STATE_ constants; volatile because key handlers write it while
     * the game thread reads it in run, including the pause loop.
     */
    private volatile int state;
    private final int initVal = 2;
    private int timer;
    private Image imageLife;
    private long fps;
    private long nFrameCounter;
    /**
     * Step passed to the basket's move and to the riding paddles' moveHorizontal; run resets it to
     * paddleSpeed + 5 each flight frame.
     */
    private static int basketSpeed;
    /**
     * Vertical view offset passed to every piece's paint or draw and added to the background's y;
     * updatePaddle derives it from the flying paddle's height.
     */
    private int scrollY;
    private boolean scoreChecked;
    private Image imageBackground;
    /**
     * Which screen opened the exit dialog: 1 from STATE_PLAY, 2 from STATE_FLIGHT; cancelling
     * returns there.
     */
    private int nExitSource;
    /**
     * Place of the last saved score: 0..4 when it entered the table, -1 when it did not, -6 when
     * the record store failed.
     */
    private int rankIndex;
    private HelpForm helpForm;
    private HelpForm infoForm;
    private volatile Thread runner = null;
    /**
     * Loop flag read by run; a confirmed exit, game over or the hand-off in checkWinOrLose clears
     * it to end the current loop.
     */
    private boolean running;
    private GetCoconuts midlet;
    private SoundPlayer soundPlayer;
    /**
     * Vertical step of the flying paddle, shared by both paddles; updatePaddle counts it down and
     * up, and a catch resets it from catchCount.
     */
    private int dropSpeed;
    private int paddleSpeed;
    private int lives;
    /**
     * Number of 10000-point bonus lives already granted, so awardBonusLives grants each threshold
     * once.
     */
    private int bonusLifeCount;
    /**
     * Screen states; keyPressed, paint and run each switch on them.
     */
    private static final int STATE_EXIT = 5;
    private static final int STATE_CHOOSE = 0;
    private static final int STATE_FLIGHT = 2;
    private static final int STATE_PLAY = 1;
    private static final int STATE_OVER = 4;
    /**
     * Highlighted menu entry 0..4: play, score table, help form, info form, quit; it wraps at both
     * ends.
     */
    private int choosing;
    /**
     * One row per level, indexed by level - 1: coconuts to place, then bombs. Level 4 uses {13,
     * 2}; with ten rows, checkWinOrLose wraps level back after 10.
     */
    private static int[][] LevelParam = {
      {5, 0}, {8, 0}, {10, 1}, {13, 2}, {16, 3}, {20, 4},
      {24, 5}, {28, 6}, {34, 8}, {40, 10}};
    private long score;
    private int level;
    private static final int STATE_SCORE = 6;
    private Image imageMouse;
    private Image imageGoodbye;
    /**
     * Five best scores in descending order, filled by loadScores or saveScore; static and public,
     * so one table serves all instances.
     */
    public static long[] highScores = {0, 0, 0, 0, 0};
    private boolean seg;
    /**
     * Which exit-dialog option is highlighted: true for the one that leaves to the menu, false for
     * the one that resumes.
     */
    private boolean bExit;
    private int frameRate;
    private int digit;
    /**
     * Catches made in the current attempt; initLevel clears it and run uses it to choose the next
     * dropSpeed.
     */
    int catchCount;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_PASS = 7;
    /**
     * Items of the current level, rebuilt by initLevel only after a clear; their lengths match the
     * level's LevelParam row, which every loop uses as its bound.
     */
    static FallingItem[] coconuts;
    static FallingItem[] bombs;
    /**
     * The player's pose picks which paddle is in the air (1 left, 2 right) while movePaddles
     * carries the other one along with the basket.
     */
    static Coconut leftPaddle;
    static Coconut rightPaddle;
    static Basket player;
    /**
     * Held-key flags set by keyPressed and cleared by keyReleased; movePaddles reads them each
     * frame, so holding a key keeps the basket moving.
     */
    private boolean leftKeyPressed;
    private boolean rightKeyPressed;
    public static Random random = new Random();
    /**
     * True once no coconut is in MODE_IDLE; it starts true so the first initLevel builds items,
     * and paint skips the item arrays while it is set.
     */
    private boolean bLevelCleared;
    /**
     * Set by isRoundOver when the basket is under the landing paddle; run consumes it to speed up
     * and swap throwers.
     */
    private boolean paddleCaught;
    private Image imageTitle;
/*-----------------------------------------------------------------------------
 * NAME:
 *     Construction
 *---------------------------------------------------------------------------*/
    public BeerGameCanvas(GetCoconuts m) {
        // Starts at the menu on level one with three lives; bLevelCleared starts true so the first
        // initLevel generates items.
        nExitSource = 0;
        midlet = m;
        state = STATE_CHOOSE;
        score = 0;
        frameRate = 15;
        choosing = 0;
        level = LEVEL_ONE;
        lives = 3;
        bonusLifeCount = 0;
        bLevelCleared = true;
        scoreChecked = false;
        // The two forms share a title and differ by the boolean; menu entry 2 shows helpForm and
        // entry 3 infoForm.
        helpForm = new HelpForm("示例-摘椰子",true);
        infoForm = new HelpForm("示例-摘椰子",false);
        try {
            // The basket and paddles are created before the images, so an IOException from any
            // image still leaves them set, while that image and those after it stay null.
            soundPlayer = new SoundPlayer();
            player = new Basket();
            leftPaddle = new Coconut(0);
            rightPaddle = new Coconut(1);
            imageBackground = Image.createImage("/pic/background.png");
            imageTitle = Image.createImage("/pic/title.png");
            imageLife = Image.createImage("/pic/life.png");
            imageMouse = Image.createImage("/pic/mouse.png");
            imageGoodbye = Image.createImage("/pic/goodbye.png");

        } catch (IOException ex) {
            System.out.println("Can't Create back Image!");
        }

    }

/*-----------------------------------------------------------------------------
 * NAME:
 *     updatePaddle
 *---------------------------------------------------------------------------*/
    public void updatePaddle(Coconut paddle) {
        // Frame 2 is set by checkHits on a bomb hit: the paddle then gets a horizontal step of 0
        // and a vertical step of 20 and is clamped at y 392, the height isRoundOver tests for a
        // landing.
        if (paddle.getFrame() == 2) {
            paddle.update(0, 4 * 5);
            if (paddle.getPositionY() > 392) {
                paddle.setPositionY(392);
            }
            // The view follows the paddle with scrollY = 298 - y kept within 0..208: at y 392 it
            // is -94, clamped to 0; at y 200 it is 98; at y 50 it is 248, clamped to 208.
            scrollY = 298 - paddle.getPositionY();
            if (scrollY < 0) {
                scrollY = 0;
            } else if (scrollY > 208) {
                scrollY = 208;
            }

        } else {
            // Normal flight passes paddleSpeed and twice dropSpeed to update, then derives scrollY
            // the same way as above.
            paddle.update(paddleSpeed, dropSpeed * 2);
            scrollY = 298 - paddle.getPositionY();
            if (scrollY < 0) {
                scrollY = 0;
            } else if (scrollY > 208) {
                scrollY = 208;
            }
            // At the screen edges the kind flips: x at or below 0 sets kind 4 and x above 136 sets
            // kind 3, the kinds initLevel gives the left and right paddle.
            if (paddle.getPositionX() <= 0) {
                paddle.setKind(4);
            }
            if (paddle.getPositionX() > 136) {
                paddle.setKind(3);
            }
            // Direction 1 lowers dropSpeed by 2 per frame; when it would fall below 1 the paddle
            // turns to direction 2 and the step is restored, after which it grows by 2 per frame.
            // From 7: 5, 3, 1, then -1 flips to direction 2 with 1, then 3, 5, 7 and on.
            if (paddle.getDirection() == 1) {
                dropSpeed -= 2;
                if (dropSpeed < 1) {
                    paddle.setDirection(2);
                    dropSpeed += 2;
                }
            } else {
                dropSpeed += 2;
            }
        }
    }

/*-----------------------------------------------------------------------------
 * NAME:
 *     saveScore
 *---------------------------------------------------------------------------*/
    public void saveScore() {
        RecordStore r = null;
        String recordStoreName = "BeerTop5";
        // Each record holds one score as sixteen 4-bit digits, one per byte
        try {
            r = RecordStore.openRecordStore(recordStoreName, true);
            byte[] record = new byte[4 * 4];

            // Record IDs start at 1 and this class only writes the store as five fresh records, so
            // getNextRecordID - 1 is the record count; at most five are read.
            int n = r.getNextRecordID() - 1;
            for (int i = 0; i < 5; i++) {
                highScores[i] = 0;
            }
            // -1 means the score did not place; it stays so unless the loop below inserts it.
            rankIndex = -1;

            for (int i = 0; i < n && i < 5; i++) {
                r.getRecord(i + 1, record, 0);
                // Each byte is shifted by four bits per index and ORed in: bytes 0, 7, 7, 1 then
                // zeros give 7<<4 | 7<<8 | 1<<12 = 6000.
                for (int j = 0; j < 4 * 4; j++) {
                    highScores[i] |= record[j] << (j * 4);
                }
            }

            // A store that is empty or has 0 on top gets a default ladder from 10000 down to 2000,
            // so a new score must beat those to place.
            if (highScores[0] == 0) {
                highScores[0] = 10000;
                highScores[1] = 7000;
                highScores[2] = 5000;
                highScores[3] = 3000;
                highScores[4] = 2000;
            }

            // The first entry strictly below score is its place, so ties do not displace. With the
            // default table and score 6000, i is 2 and the table becomes 10000, 7000, 6000, 5000,
            // 3000.
            for (int i = 0; i < 5; i++) {
                if (highScores[i]<score) {
                    // The store is deleted and recreated so the five records added below get IDs 1
                    // to 5 again in rank order, matching the read loop.
                    r.closeRecordStore();
                    RecordStore.deleteRecordStore(recordStoreName);
                    r = RecordStore.openRecordStore(recordStoreName, true);
                    
                    // Shift the lower entries down one place; the old fifth entry falls off.
                    for(int j=4;j>i;j--){
                        highScores[j]=highScores[j-1];
                    }
                   
                    highScores[i] = score;
                    n++;
                    rankIndex = i;
                    
                    // Write all five entries, each as sixteen nibbles from lowest to highest; 6000
                    // gives 0, 7, 7, 1 followed by zeros.
                    for (int k = 0; k < 5; k++) {
                        for (int j = 0; j < 4 * 4; j++) {
                            record[j] = (byte) (highScores[k] >> (j * 4) & 0xF);
                        }
                        r.addRecord(record, 0, 4 * 4);
                    }
                    break;
                }
            }

            r.closeRecordStore();
        } catch (Exception e) {
            // Any record store failure sets rankIndex to -6, which paint treats as no place, so
            // only the game-over box shows.
            rankIndex = -6;
        }
    }

/*-----------------------------------------------------------------------------
 * NAME:
 *     checkWinOrLose
 *---------------------------------------------------------------------------*/
    private void checkWinOrLose() {
        //Win
        if (bLevelCleared) {
            // Level cleared: drop the item references, show the pass screen and hold the game
            // thread two seconds before advancing.
            soundPlayer.playResult(true);
            for (int i = 0; i < LevelParam[level - 1][0]; i++) {
                coconuts[i] = null;
            }
            for (int i = 0; i < LevelParam[level - 1][1]; i++) {
                bombs[i] = null;
            }
            state = STATE_PASS;
            repaint();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ire) {
                System.out.println("Be Interrupted!");
            }
            // level goes up after the pause; past ten it wraps to LEVEL_ONE, since LevelParam has
            // ten rows.
            level++;
            if (level == 11) {
                level = LEVEL_ONE;
            }
        } else {
            //Lose
            lives--;
            // A lost attempt costs one life; the paddle in the air, chosen by pose, is dropped
            // before the one-second pause.
            soundPlayer.playResult(false);
            switch (player.getPose()) {
                case 1:
                    leftPaddle.drop();
                    break;
                case 2:
                    rightPaddle.drop();
                    break;
            }
            repaint();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ire) {
                System.out.println("Be Interrupted!");
            }
        }
        // With no lives left, clearing running stops run's loop. Otherwise running is cleared so
        // that startGame starts a fresh thread, and the caller's loop breaks right after this
        // returns, so only one loop keeps running. An exit confirmed during the sleep cleared
        // running (and a new game from the menu has its own loop), so no attempt starts; a pause
        // or exit dialog opened in it stays over the next attempt.
        if (lives == 0) {
            // Game over: paint then shows the game-over box and calls saveScore once, guarded by
            // scoreChecked.
            state = STATE_OVER;
            running = false;
        } else if (running && state != STATE_PLAY) {
            if (state != STATE_PAUSE && state != STATE_EXIT) state = STATE_PLAY;
            running = false;
            startGame();
        }
        repaint();
    }

/*-----------------------------------------------------------------------------
 * NAME:
 *     awardBonusLives
 *---------------------------------------------------------------------------*/
    private void awardBonusLives() {
        // Grants one life per full 10000 points not yet rewarded: score 25000 with no bonuses
        // gives l 25000, adding 2 lives and setting the count to 2; at 29000 l is 9000 and nothing
        // changes.
        long l = score - 10000 * bonusLifeCount;
        if (l >= 10000) {
            bonusLifeCount += l / 10000;
            lives += l / 10000;
        }
    }

/*-----------------------------------------------------------------------------
 * NAME:
 *     loadScores
 *---------------------------------------------------------------------------*/
    public void loadScores() {
        // Reads the same nibble-per-byte records as saveScore, with the same default ladder when
        // the top entry is 0, but writes nothing back; the defaults stay only in highScores until
        // a placing score is saved.
        RecordStore r = null;
        String recordStoreName = "BeerTop5";
        try {
            r = RecordStore.openRecordStore(recordStoreName, true);
            byte[] record = new byte[4 * 4];

            int n = r.getNextRecordID() - 1;
            for (int i = 0; i < 5; i++) {
                highScores[i] = 0;
            }

            for (int i = 0; i < n && i < 5; i++) {
                r.getRecord(i + 1, record, 0);
                for (int j = 0; j < 4 * 4; j++) {
                    highScores[i] |= record[j] << (j * 4);
                }
            }

            if (highScores[0] == 0) {
                highScores[0] = 10000;
                highScores[1] = 7000;
                highScores[2] = 5000;
                highScores[3] = 3000;
                highScores[4] = 2000;
            }

            r.closeRecordStore();
        } catch (Exception e) {
            // On failure highScores keeps whatever was set before the error, which can be all
            // zeros.
            System.out.println("FT");
        }
    }

/*-----------------------------------------------------------------------------
 * NAME:
 *     initialization
 *===========================================================================*/
    public void initLevel() {
        // Called by startGame before every attempt, after a clear or a lost life alike; pose 0
        // makes isRoundOver give the first throw to the left paddle.
        leftKeyPressed = false;
        rightKeyPressed = false;
        paddleCaught = false;
        catchCount = 0;
        dropSpeed = 7;
        paddleSpeed = 1;
        // Same rule run applies each flight frame, here giving 6.
        basketSpeed = paddleSpeed + 5;
        leftPaddle.resetPosition(88);
        leftPaddle.setFrame(0);
        leftPaddle.setDirection(1);
        leftPaddle.setKind(4);

        rightPaddle.resetPosition(88);
        rightPaddle.setFrame(0);
        rightPaddle.setDirection(1);
        rightPaddle.setKind(3);

        player.setPose(0);
        player.setPositionX(88);
        
        // Items are generated only for a new level. After a lost life bLevelCleared is false, so
        // the same arrays, with their current states, are reused.
        if (bLevelCleared) {
            coconuts = new FallingItem[LevelParam[level - 1][0]];
            for (int i = 0; i < LevelParam[level - 1][0]; i++) {
                int y = 0;
                // x is one of eleven columns 15 apart, 0 to 150.
                int x = (Math.abs(random.nextInt()) % 11) * 15;
                if (level < 7) {
                    // Up to level 6 items sit in a band that widens and rises with level: level 1
                    // gives y 234..255, level 6 gives y 104..235; from level 7 on, y is 26..245.
                    y = Math.abs(random.nextInt()) % (22 * level) + 26 * (10 - level);
                } else {
                    y = Math.abs(random.nextInt()) % 220 + 26;
                }
                coconuts[i] = new FallingItem(x, y, KIND_APPLE);
            }
            // Bombs use the same placement; levels 1 and 2 get empty arrays since their bomb count
            // is 0.
            bombs = new FallingItem[LevelParam[level - 1][1]];
            for (int i = 0; i < LevelParam[level - 1][1]; i++) {
                int y = 0;
                int x = (Math.abs(random.nextInt()) % 11) * 15;
                if (level < 7) {
                    y = Math.abs(random.nextInt()) % (22 * level) + 26 * (10 - level);
                } else {
                    y = Math.abs(random.nextInt()) % 220 + 26;
                }
                bombs[i] = new FallingItem(x, y, KIND_BOMB);
            }
        }
        scrollY = 0;
        // Cleared here so paint draws the items and isRoundOver must set it again on a clear.
        bLevelCleared = false;
    }
/*-----------------------------------------------------------------------------
 * NAME:
 *     isRoundOver
 *===========================================================================*/
    public boolean isRoundOver() {
        // Returns true when the landing paddle is missed or the level is cleared. In pose 2 the
        // right paddle is in flight: landing at y 392 is a catch when its x minus the basket's x
        // lies strictly between -15 and 30, so paddle 100 over basket 90 (10) catches and paddle
        // 130 (40) ends the attempt.
        switch (player.getPose()) {
            case 2:
                if (rightPaddle.getPositionY() == 392) {
                    if (rightPaddle.getPositionX() - player.getPositionX() > -15 &&
                            rightPaddle.getPositionX() - player.getPositionX() < 30) {
                        paddleCaught = true;
                    } else {
                        return true;
                    }
                }
                break;
            case 1:
                // Pose 1 checks the left paddle the other way round: the basket's x minus the
                // paddle's x must lie strictly between 25 and 70, so basket 88 over paddle 40 (48)
                // catches and paddle 80 (8) misses.
                if (leftPaddle.getPositionY() == 392) {
                    if (player.getPositionX() - leftPaddle.getPositionX() < 70 &&
                            player.getPositionX() - leftPaddle.getPositionX() > 25) {
                        paddleCaught = true;
                    } else {
                        return true;
                    }
                }
                break;
            // Pose 0 holds only before the first throw; this hands the throw to the left paddle
            // and returns false without checking items.
            case 0:
                player.setPose(1);
                return false;
        }
        // A catch or a paddle not yet landed does not end the round; it ends here only when no
        // coconut is left in MODE_IDLE.
        for (int i = 0; i < LevelParam[level - 1][0]; i++) {
            if (coconuts[i].getState() == MODE_IDLE) {
                return false;
            }
        }
        // Setting this picks the win path in checkWinOrLose and makes the next initLevel build new
        // items.
        bLevelCleared = true;
        return true;
    }
/*-----------------------------------------------------------------------------
 * NAME:
 *     checkHits
 *===========================================================================*/
    public void checkHits(Coconut paddle) {
        // A paddle already knocked down by a bomb (frame 2) hits nothing more. Bombs are tested
        // before coconuts and a bomb hit returns at once, so coconuts touched in that frame score
        // nothing.
        if (paddle.getFrame() != 2) {
            for (int i = 0; i < LevelParam[level - 1][1]; i++) {
                if (bombs[i].getState() == MODE_IDLE) {
                    if (bombs[i].hitTest(paddle.getPositionX(), paddle.getPositionY())) {
                        paddle.setFrame(2);
                        paddle.setDirection(2);
                        return;
                    }
                }
            }
            // Every idle coconut hit in one frame adds 1000, so two at once give 2000, and each
            // sets the paddle's frame to 1.
            for (int i = 0; i < LevelParam[level - 1][0]; i++) {
                if (coconuts[i].getState() == MODE_IDLE) {
                    if (coconuts[i].hitTest(paddle.getPositionX(),paddle.getPositionY())) {
                        paddle.setFrame(1);
                        score += 1000;
                    }
                }
            }
        }
    }
/*-----------------------------------------------------------------------------
 * NAME:
 *     keyPressed
 *===========================================================================*/
    protected void keyPressed(int keyCode) {
        // Runs on the event thread; every branch ends in the repaint below, so menu and dialog
        // changes show even when no game thread runs.
        switch (state) {
            case STATE_CHOOSE:
                // Clearing scoreChecked on any menu key lets the next game over save its score
                // once.
                scoreChecked = false;
                switch (keyCode) {
                    case -5:
                        // Entry 0 starts play, 1 loads and shows the score table, 2 and 3 show a
                        // form with this canvas to return to, 4 shuts the MIDlet down.
                        switch (choosing) {
                            case 0:
                               state = STATE_PLAY;
                               if(!running) startGame();
                               break;
                            case 1:
                                state = STATE_SCORE;
                                loadScores();
                                break;
                            case 2:
                                helpForm.previousScreen = this;
                                helpForm.midlet = midlet;
                                Display.getDisplay(midlet).setCurrent(helpForm);
                                break;
                            case 3:
                                infoForm.previousScreen = this;
                                infoForm.midlet = midlet;
                                Display.getDisplay(midlet).setCurrent(infoForm);
                                break;
                            case 4:
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                                break;
                        }
                        break;
                    // -2 moves the highlight down and -1 up, wrapping at 0 and 4.
                    case -2:
                        choosing++;
                        if (choosing > 4) {
                            choosing = 0;
                        }
                        break;
                    case -1:
                        choosing--;
                        if (choosing < 0) {
                            choosing = 4;
                        }
                        break;
                }
                break;
            case STATE_PLAY:
                switch (keyCode) {
                    // Before a throw, this opens the exit dialog with the leave option highlighted
                    // and records that cancelling returns to STATE_PLAY.
                    case -6:
                    case KEY_NUM5:
                        nExitSource = 1;
                        state = STATE_EXIT;
                        bExit = true;
                        break;
                    case -4:
                    case KEY_NUM3:
                        rightKeyPressed = true;
                        break;
                    case -3:
                    case KEY_NUM1:
                        leftKeyPressed = true;
                        break;
                    case -2:
                    case KEY_NUM2:
                        // STATE_PLAY only moves the basket. The paddles start flying once this key
                        // switches to STATE_FLIGHT.
                        state = STATE_FLIGHT;
                        if(leftPaddle.getPositionX()<-20) paddleSpeed = paddleSpeed + 2;
                        break;
                }
                break;
            case STATE_FLIGHT:
                switch (keyCode) {
                    // During flight the exit dialog records source 2 so cancelling resumes the
                    // flight; -6 pauses instead.
                    case -7:
                        nExitSource = 2;
                        state = STATE_EXIT;
                        bExit = true;
                        break;
                    case -6:
                        state = STATE_PAUSE;
                        break;
                    case -4:
                    case KEY_NUM3:
                        rightKeyPressed = true;
                        break;
                    case -3:
                    case KEY_NUM1:
                        leftKeyPressed = true;
                        break;
                }
                break;
            case STATE_PAUSE:
                // Only -7 leaves the pause; the pause loop in run ends as soon as state changes.
                if (keyCode == -7) {
                    state = STATE_FLIGHT;
                }
                break;
            case STATE_OVER:
                // Only -5 or KEY_NUM5 leave the game-over screen; the reset matches a confirmed
                // exit, and bLevelCleared true makes the next game build level-one items.
                if (keyCode != -5 && keyCode != KEY_NUM5) {
                    break;
                }
                state = STATE_CHOOSE;
                choosing = 0;
                level = LEVEL_ONE;
                lives = 3;
                bonusLifeCount = 0;
                score = 0;
                bLevelCleared = true;
                break;
            case STATE_EXIT:
                switch (keyCode) {
                    // -7 acts on the highlighted option: leaving clears running and resets the
                    // game to the menu, resuming returns to the screen in nExitSource.
                    case -7:
                        if (bExit) {
                            state = STATE_CHOOSE;
                            running = false;
                            choosing = 0;
                            level = LEVEL_ONE;
                            lives = 3;
                            bonusLifeCount = 0;
                            score = 0;
                            bLevelCleared = true;
                            break;
                        } else {
                            if (nExitSource == 2) {
                                state = STATE_FLIGHT;
                            } else {
                                state = STATE_PLAY;
                            }
                        }
                        break;
                    // -4 and -3 both toggle the highlight between the two options.
                    case -4:
                        if (bExit) {
                            bExit = false;
                        } else {
                            bExit = true;
                        }
                        break;
                    case -3:
                        if (bExit) {
                            bExit = false;
                        } else {
                            bExit = true;
                        }
                        break;
                }
                break;
            case STATE_SCORE:
                // -5 closes the score table back to the menu.
                if (keyCode == -5) {
                    state = STATE_CHOOSE;
                }
                break;
        }

        repaint();
    }

    /**
     * Clears the held-key flags that movePaddles reads, but only while state is STATE_PLAY or
     * STATE_FLIGHT.
     */
    protected void keyReleased(int keyCode) {
        switch (state) {
            case STATE_PLAY:
            case STATE_FLIGHT:
                switch (keyCode) {
                    case -4:
                    case KEY_NUM3:
                        rightKeyPressed = false;
                        break;
                    case -3:
                    case KEY_NUM1:
                        leftKeyPressed = false;
                        break;
                }
                break;
        }
    }

/*-----------------------------------------------------------------------------
 * NAME:
 *     paint
 *===========================================================================*/
    public void paint(Graphics g) {
        // Clears the whole 176 by 208 screen each time, then draws the layout for the current
        // state.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 176, 208);
        switch (state) {
            case STATE_CHOOSE:
                // The image's bottom edge sits at the screen bottom, y 208.
                g.drawImage(imageTitle,0,208,Graphics.BOTTOM | Graphics.LEFT);
                // The pointer sits at y 111 + 17 * choosing, 111 for the first entry down to 179
                // for the fifth.
                g.drawImage(imageMouse, 53,
                        111 + 17 * choosing
                        , Graphics.TOP | Graphics.LEFT);
                break;
            case STATE_PLAY:

                // Before a throw the background is drawn unscrolled and a level banner covers the
                // middle.
                g.drawImage(imageBackground, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                player.paint(g, scrollY);
                leftPaddle.paint(g, scrollY);
                rightPaddle.paint(g, scrollY);
                if (!bLevelCleared) {
                    for (int i = 0; i < LevelParam[level - 1][0]; i++) {
                        coconuts[i].draw(g, scrollY);
                    }
                    for (int i = 0; i < LevelParam[level - 1][1]; i++) {
                        bombs[i].draw(g, scrollY);
                    }
                }
                g.setColor(0x66, 0x00, 0x66);
                g.fillRect(60, 63, 66, 35);

                g.setColor(255, 255, 255);
                g.drawRect(62, 65, 61, 30);
                g.setFont(Font.getFont(0, 1, 8));
                g.setColor(255, 255, 255);
                g.drawString("第 " + level + " 关", 75, 75, Graphics.TOP | Graphics.LEFT);

                g.setColor(0, 0, 0);
                // Up to three lives show as icons 12 apart from x 135; more show one icon followed
                // by a count such as " X 5".
                if (lives <= 3) {
                    for (int i = 0; i < lives; i++) {
                        g.drawImage(imageLife, 135 + 12 * i, 20, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    g.drawImage(imageLife, 135, 20, Graphics.TOP | Graphics.LEFT);
                    g.drawString(" X " + lives, 147, 20, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case STATE_FLIGHT:
            case STATE_PAUSE:
                // Adding scrollY moves the background down as the view rises. updatePaddle keeps
                // scrollY within 0..208.
                g.drawImage(imageBackground, 0, 208 + scrollY, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(255, 255, 255);
                g.setFont(Font.getDefaultFont());

                player.paint(g, scrollY);
                g.setColor(255, 255, 255);
                if (!bLevelCleared) {
                    for (int i = 0; i < LevelParam[level - 1][0]; i++) {
                        coconuts[i].draw(g, scrollY);
                    }
                    for (int i = 0; i < LevelParam[level - 1][1]; i++) {
                        bombs[i].draw(g, scrollY);
                    }
                }
                leftPaddle.paint(g, scrollY);
                rightPaddle.paint(g, scrollY);

                g.drawString("分数:" + score, 15, 20, Graphics.TOP | Graphics.LEFT);
                g.setFont(Font.getFont(0, 1, 8));
                g.setColor(0xFF, 0x00, 0xFF);
                // Once the view has risen more than 100, a red bar 40 wide centred on the basket's
                // x marks it near the screen bottom.
                if (scrollY > 100) {
                    g.setColor(255, 0, 0);
                    g.fillRect(player.getPositionX()-20 ,
                            190,
                            40,
                            10);

                }
                g.setColor(0x00, 0x00, 0x00);
                if (lives <= 3) {
                    for (int i = 0; i < lives; i++) {
                        g.drawImage(imageLife, 135 + 12 * i, 20, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    g.setColor(255, 255, 255);
                    g.drawImage(imageLife, 135, 20, Graphics.TOP | Graphics.LEFT);
                    g.drawString(" X " + lives, 147, 20, Graphics.TOP | Graphics.LEFT);
                }
                // A paused game draws the same scene with a box on top.
                if (state == STATE_PAUSE) {
                    g.setColor(0x66, 0x00, 0x66);
                    g.fillRect(60, 63, 66, 35);
                    g.setColor(255, 255, 255);
                    g.drawRect(62, 65, 61, 30);
                    g.setFont(Font.getFont(0, 1, 8));
                    g.setColor(255, 255, 255);
                    g.drawString(" 暂停 ", 75, 75, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case STATE_OVER:
                g.drawImage(imageBackground, 0, 208 + scrollY, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0x66, 0x00, 0x66);
                g.fillRect(54, 90, 70, 32);  // Window's interior

                g.setColor(255, 255, 255);
                g.drawRect(56, 93, 64, 26);
                g.setFont(Font.getFont(0,1,8));
                g.drawString("游戏结束", 65, 99, Graphics.TOP | Graphics.LEFT);
               
                // Saves once per game: scoreChecked stays true until a menu key clears it, so
                // repaints of this screen do not rank the score again.
                if (!scoreChecked) {
                    saveScore();
                    scoreChecked = true;
                }
                // The table shows only when the score placed; its row is drawn red, and the colour
                // goes back to white for the next row.
                if (rankIndex >= 0 &&
                       rankIndex < 5) {
                    g.setFont(Font.getFont(0,1,8));
                    g.setColor(0x66, 0x00, 0x66);
                    g.fillRect(30, 25, 116, 137);  // Window's interior
                    g.setColor(255, 255, 255);
                    g.drawRect(33, 28, 110, 132);
                    g.setColor(255, 255, 255);
                    g.drawString("排行榜", 75, 33, Graphics.TOP | Graphics.LEFT);
                    g.drawString("名次            分数", 40, 53, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 5; i++) {
                        if (rankIndex == i) {
                            g.setColor(255, 0, 0);
                        }
                        g.drawString(String.valueOf(i + 1), 50, 70 + i * 18, Graphics.TOP | Graphics.LEFT);
                        g.drawString(String.valueOf(highScores[i]), 135, 70 + i * 18, Graphics.RIGHT | Graphics.TOP);
                        g.setColor(255, 255, 255);
                    }
                }
                break;
            case STATE_EXIT:
                g.drawImage(imageBackground, 0, 208 + scrollY, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0x66, 0x00, 0x66);
                g.fillRect(34, 84, 116, 59);
                g.setColor(255, 255, 255);
                g.drawRect(36, 86, 111, 54);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString("退出游戏吗？", 60, 91, Graphics.TOP | Graphics.LEFT);
                // The highlighted option is drawn last in yellow: the left one when bExit is true,
                // the right one otherwise.
                if (bExit) {
                    g.drawString("取消", 120, 126, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255, 255, 0);
                    g.drawString("确定", 41, 126, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString("确定", 41, 126, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255, 255, 0);
                    g.drawString("取消", 120, 126, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case STATE_SCORE:
                // The score screen anchors the title image at the top instead of the bottom.
                g.drawImage(imageTitle, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setFont(Font.getFont(0, 1, 8));
                g.setColor(0x66, 0x00, 0x66);
                g.fillRect(30, 25, 116, 137);
                g.setColor(255, 255, 255);
                g.drawRect(33, 28, 110, 132);
                g.setColor(255, 255, 255);
                g.drawString("排行榜", 75, 33, Graphics.TOP | Graphics.LEFT);
                g.drawString("名次            分数", 40, 53, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < 5; i++) {
                    g.drawString(String.valueOf(i + 1), 50, 70 + i * 18, Graphics.TOP | Graphics.LEFT);
                    g.drawString(String.valueOf(highScores[i]), 135, 70 + i * 18, Graphics.RIGHT | Graphics.TOP);
                }
                break;
            case STATE_PASS:
                g.drawImage(imageBackground, 0, 208 + scrollY, Graphics.BOTTOM | Graphics.LEFT);
                player.paint(g, scrollY);
                leftPaddle.paint(g, scrollY);
                rightPaddle.paint(g, scrollY);

                g.setColor(0x66,0x00,0x66);
                g.fillRect(70,70,50,32);
                g.setColor(255,255, 255);
                g.drawRect(72,73,45,26);
                g.setFont(Font.getFont(0,1,8));
                g.drawString("  胜利!", 75, 79, Graphics.TOP | Graphics.LEFT);
                // After the last level a different message shows; otherwise the box names the
                // cleared level.
                if(level==10){
                    g.setColor(0x66,0x00,0x66);
                    g.fillRect(60,120,70,32);
                    g.setColor(255,255, 255);
                    g.drawRect(62,123,66,26);
                    g.setFont(Font.getFont(0,1,8));
                    g.setColor(255, 255, 255);
                    g.drawString("恭喜您通关!", 65, 130, Graphics.TOP | Graphics.LEFT);
                }else{
                    g.setColor(0x66,0x00,0x66);
                    g.fillRect(60,120,70,32);
                    g.setColor(255,255, 255);
                    g.drawRect(62,123,66,26);
                    g.setFont(Font.getFont(0,1,8));
                    g.setColor(255, 255, 255);
                    g.drawString(" 第"+level+"关结束", 65, 130, Graphics.TOP | Graphics.LEFT);
                }
                
                break;
        }
    }

/*-----------------------------------------------------------------------------
 * NAME:
 *     run
 *---------------------------------------------------------------------------*/
    public void run() {
        // Game thread body, one frame per pass at about frameRate frames a second; it ends when
        // running is cleared or right after checkWinOrLose, which starts any next attempt on a new
        // thread.
        while (running) {
            long strTime = System.currentTimeMillis();
            // Paused frames stay in this loop until a key handler changes state; nothing moves or
            // repaints in that time.
            while (state == STATE_PAUSE) {
            }
            // In STATE_PLAY a frame only moves and repaints; no hit, catch or round checks run.
            if (state == STATE_PLAY) {
                movePaddles();
                repaint();
            }
            if (state == STATE_FLIGHT) {
                movePaddles();
                // Pose picks the paddle in the air; while it is past the screen edge (x below -20
                // or above 156) its horizontal step grows by dropSpeed / 6 each frame, 2 at
                // dropSpeed 13.
                switch (player.getPose()) {
                    case 1:
                        if(leftPaddle.getPositionX()<-20) paddleSpeed = paddleSpeed + dropSpeed/6;
                        updatePaddle(leftPaddle);
                        checkHits(leftPaddle);
                        break;
                    case 2:
                        if(rightPaddle.getPositionX()>156) paddleSpeed = paddleSpeed+dropSpeed/6;
                        updatePaddle(rightPaddle);
                        checkHits(rightPaddle);
                        break;
                }
                nFrameCounter++;

                // Bonus lives are granted before the round test, so a life earned in this frame
                // already counts if the attempt is lost.
                awardBonusLives();
                if (isRoundOver() || bLevelCleared) {
                    checkWinOrLose();
                    break;
                }
                // After a catch: speed up and hand the throw to the other paddle
                if (paddleCaught) {
                    paddleCaught = false;
                    catchCount++;
                    // dropSpeed climbs by 2 per catch from 9 up to a cap: below level 6 the cap is
                    // level * 2 + 13, so level 2 gives 9, 11, 13, 15, then 17 from the fifth catch
                    // on; from level 6 it reaches 23 at catch 8, then 25.
                    if (level < 6) {
                        if (catchCount < 4 + level) {
                            dropSpeed = catchCount * 2 + 7;
                        } else {
                            dropSpeed = level * 2 + 13;
                        }
                    } else if (catchCount < 9) {
                        dropSpeed = catchCount * 2 + 7;
                    } else {
                        dropSpeed = 25;
                    }
                    // Horizontal step grows with dropSpeed and with the space between the paddles
                    // less 40: dropSpeed 13 and paddles 90 apart give gap 50 and (1 + 1) * (3 + 1)
                    // = 8; with no gap left it is 1.
                    int gap = rightPaddle.getPositionX() - leftPaddle.getPositionX() - 40;
                    if (gap > 0) {
                        paddleSpeed = (dropSpeed / 8 + 1) * (gap / 15 + 1);
                    } else {
                        paddleSpeed = 1;
                    }
                    // The paddle just caught returns to the basket's x with frame 0, direction 1
                    // and its own kind, and the pose switches so the other paddle flies next.
                    switch (player.getPose()) {
                        case 1:
                            player.setPose(2);
                            leftPaddle.resetPosition(player.getPositionX());
                            leftPaddle.setFrame(0);
                            leftPaddle.setDirection(1);
                            leftPaddle.setKind(4);
                            break;
                        case 2:
                            player.setPose(1);
                            rightPaddle.resetPosition(player.getPositionX());
                            rightPaddle.setFrame(0);
                            rightPaddle.setDirection(1);
                            rightPaddle.setKind(3);
                            break;
                    }
                }
                // Keeps the basket 5 ahead of the thrown paddle's horizontal step.
                basketSpeed = paddleSpeed + 5;
                repaint();
            }

            // At frameRate 15 each frame has 1000 / 15 = 66 ms, so a frame that took 20 ms waits
            // 46 ms. wait needs this object's monitor and releases it while waiting, so startGame
            // and releaseResources can take the lock meanwhile.
            long lapsedTime = System.currentTimeMillis() - strTime;
            if (lapsedTime < 1000 / frameRate) {
                try {
                    synchronized (this) {
                        wait(1000 / frameRate - lapsedTime);
                        fps = 1000 / (System.currentTimeMillis() - strTime);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }
/*-----------------------------------------------------------------------------
 * NAME:
 *     startGame
 *===========================================================================*/
    public synchronized void startGame() {
        // Only one loop runs: Back from a form, or the splash after a resume, starts none while
        // one runs.
        if (running) {
            return;
        }
        try {
            // initLevel runs before the thread starts so the first frame sees reset paddles and
            // the item arrays; running is set before start so the loop condition holds at its
            // first check.
            initLevel();
            runner = new Thread(this);
            running = true;
            runner.start();
            // The thread object is not kept; the loop is stopped only through running.
            runner = null;
        } catch (Exception e) {
            System.out.println("Initialization Failed!");
        }
    }
/*-----------------------------------------------------------------------------
 * NAME:
 *     releaseResources
 *===========================================================================*/
    public synchronized void releaseResources() {
        // Drops this canvas's references to the pieces and the current items and asks for a
        // collection; the item loops use the current level's LevelParam row as bounds.
        runner = null;
        player = null;
        leftPaddle = null;
        rightPaddle = null;
        for (int i = 0; i < LevelParam[level - 1][0]; i++) {
            coconuts[i] = null;
        }
        for (int i = 0; i < LevelParam[level - 1][1]; i++) {
            bombs[i] = null;
        }

        System.gc();
    }
/*-----------------------------------------------------------------------------
 * NAME:
 *     movePaddles
 *===========================================================================*/
    private synchronized void movePaddles() {
        // The left key wins when both are held. The basket moves first, and only when its move
        // returns true do the paddles on the basket follow with the same direction and step: both
        // in pose 0, the right one in pose 1, the left one in pose 2, so the paddle in the air is
        // left alone.
        if (leftKeyPressed) {
            if (player.move(3, basketSpeed)) {
                switch (player.getPose()) {
                    case 0:
                        rightPaddle.moveHorizontal(3, basketSpeed);
                        leftPaddle.moveHorizontal(3, basketSpeed);
                        break;
                    case 1:
                        rightPaddle.moveHorizontal(3, basketSpeed);
                        break;
                    case 2:
                        leftPaddle.moveHorizontal(3, basketSpeed);
                }
            }
        } else if (rightKeyPressed) {

            if (player.move(4, basketSpeed)) {
                switch (player.getPose()) {
                    case 0:
                        rightPaddle.moveHorizontal(4, basketSpeed);
                        leftPaddle.moveHorizontal(4, basketSpeed);
                        break;
                    case 1:
                        rightPaddle.moveHorizontal(4, basketSpeed);
                        break;
                    case 2:
                        leftPaddle.moveHorizontal(4, basketSpeed);
                }
            }
        }
    }

}
