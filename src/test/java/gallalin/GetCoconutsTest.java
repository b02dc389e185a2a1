/*
 * Drives the GetCoconuts MIDlet in a windowless MicroEmulator: each test boots it, waits for the
 * splash to give way to the game canvas, then sends key codes to the display and checks what the
 * canvas does. Key helpers end with sync, so changes made while handling the keys can be read at
 * once. Work done by the separate game loop is polled with waitFor, which fails after 10 seconds.
 * Private fields of BeerGameCanvas are read and written by name through reflection. Stack-trace
 * thread counts check that one game loop runs, and the After step stops it so the next boot starts
 * with none.
 */
package gallalin;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots the MIDlet in MicroEmulator without a window and plays it with the phone's key codes. */
public class GetCoconutsTest {
    /**
     * Codes passed straight to the display for the arrows, select and the two soft keys; number
     * keys use the Canvas constants, as KEY_NUM1 moves the basket left below.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    GetCoconuts midlet;
    BeerGameCanvas game;

    @Before
    public void boot() {
        // The cast on the next line and the static BeerGameCanvas fields read by the tests only
        // work if the MIDlet is loaded by the same class loader as this test; under another loader
        // the cast would throw.
        Headless.main(new String[] {"--appclassloader", "system", "gallalin.GetCoconuts"});
        midlet = (GetCoconuts) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
        // Keys are only sent once the game canvas is current and no FadeCanvas thread is left in
        // its run method, so none reach the splash.
        waitFor(() -> current() == game && threadsIn(FadeCanvas.class) == 0);
    }

    @After
    public void endGameLoop() {
        set("state", 0);
        set("running", false);
        // threadsIn counts every thread in the JVM, so a loop left running would break the next
        // test's counts of one; state and running are written first, and this waits until the loop
        // leaves run.
        waitFor(() -> threadsIn(BeerGameCanvas.class) == 0);
    }

    // The splash hands over to the menu and starts the one game loop; so does a resume.
    @Test
    public void splashHandsOverToMenu() throws Exception {
        // The splash's thread reference is expected to be cleared once it hands over.
        assertNull(midlet.fadeCanvas.loopThread);
        assertTrue(in("STATE_CHOOSE"));
        assertEquals(1, threadsIn(BeerGameCanvas.class));
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        // Pausing and starting the MIDlet as the phone would; the game canvas must come back with
        // still exactly one game loop, not a second.
        phone.pauseApp();
        phone.startApp();
        waitFor(() -> midlet.fadeCanvas.loopThread == null && threadsIn(FadeCanvas.class) == 0);
        assertSame(game, current());
        assertEquals(1, threadsIn(BeerGameCanvas.class));
    }

    @Test
    public void menuCursorWraps() {
        // Trace of the five-entry cursor: UP from 0 wraps to 4, DOWN twice goes 4 to 0 to 1, and
        // UP goes back to 0.
        press(UP);
        assertEquals(4, get("choosing"));
        press(DOWN, DOWN);
        assertEquals(1, get("choosing"));
        press(UP);
        assertEquals(0, get("choosing"));
    }

    // The basket carries both jumpers and stops inside the edges.
    @Test
    public void newGameMovesBasketToEdges() throws Exception {
        press(SELECT);
        assertTrue(in("STATE_PLAY"));
        assertEquals(1, get("level"));
        assertEquals(3, get("lives"));
        // A held key keeps the basket moving; after it reaches 172, 300 ms more of holding checks
        // that it stops there rather than passing the edge.
        hold(RIGHT);
        waitFor(() -> BeerGameCanvas.player.getPositionX() >= 172);
        Thread.sleep(300);
        assertEquals(172, BeerGameCanvas.player.getPositionX());
        release(RIGHT);
        hold(Canvas.KEY_NUM1);
        waitFor(() -> BeerGameCanvas.player.getPositionX() <= 4);
        Thread.sleep(300);
        release(Canvas.KEY_NUM1);
        assertEquals(4, BeerGameCanvas.player.getPositionX());
        // The jumpers ride at fixed offsets from the basket, left at x - 42 and right at x + 7, so
        // x 4 gives -38 and 11.
        assertEquals(4 - 42, BeerGameCanvas.leftPaddle.getPositionX());
        assertEquals(4 + 7, BeerGameCanvas.rightPaddle.getPositionX());
    }

    // A round at level 3 (one bomb), with the items put in the jumpers' paths.
    @Test
    public void roundScoresCatchesAndKnocksDown() {
        set("level", 3);
        set("bLevelCleared", true);
        game.initLevel();
        // The coconut at (45, 345) and the bomb at (42, 300) lie where the thrown jumpers pass;
        // the last arguments 0 and 1 match the coconut and bomb arrays.
        FallingItem coconut = new FallingItem(45, 345, 0);
        BeerGameCanvas.coconuts[0] = coconut;
        BeerGameCanvas.bombs[0] = new FallingItem(42, 300, 1);
        set("score", 9000L);
        // SELECT starts a game from the menu and DOWN throws the left jumper; with the score at
        // 9000, one 1000-point coconut reaches 10000.
        press(SELECT, DOWN);
        // The left jumper takes the coconut: 1000 points, and 10000 points bring a life.
        waitFor(() -> coconut.getState() != 0);
        waitFor(() -> get("score").equals(10000L) && get("lives").equals(4));
        // Caught on the basket, it hands the throw to the right jumper, which flies higher.
        waitFor(() -> BeerGameCanvas.player.getPose() == 2);
        assertEquals(1, game.catchCount);
        waitFor(() -> BeerGameCanvas.rightPaddle.getPositionY() < 360);
        // The left jumper's next flight meets the bomb and drops straight down, costing no life.
        waitFor(() -> BeerGameCanvas.player.getPose() == 1);
        waitFor(() -> BeerGameCanvas.leftPaddle.getFrame() == 2);
        waitFor(() -> game.catchCount == 3);
        assertEquals(4, get("lives"));
    }

    @Test
    public void missCostsLifeAndLastLifeEndsGame() {
        press(SELECT);
        missOnce();
        // After the miss lives go from 3 to 2, and the basket is expected back at x 88 before the
        // next throw.
        waitFor(() -> in("STATE_PLAY") && BeerGameCanvas.player.getPositionX() == 88);
        assertEquals(2, get("lives"));
        set("lives", 1);
        missOnce();
        waitFor(() -> in("STATE_OVER"));
        assertEquals(0, get("lives"));
        waitFor(() -> threadsIn(BeerGameCanvas.class) == 0);
    }

    // The last coconut of level 10 clears it, and level 1 follows.
    @Test
    public void clearedLevelTenWrapsToLevelOne() {
        set("level", 10);
        set("bLevelCleared", true);
        game.initLevel();
        // State 1 is what a hit leaves, as hitTest shows below, so every item is cleared and only
        // the placed coconut remains for the left jumper.
        for (FallingItem item : BeerGameCanvas.coconuts) {
            item.setState(1);
        }
        for (FallingItem item : BeerGameCanvas.bombs) {
            item.setState(1);
        }
        BeerGameCanvas.coconuts[0] = new FallingItem(45, 345, 0);
        press(SELECT, DOWN);
        waitFor(() -> in("STATE_PASS"));
        // Level 1 is recognised by its five coconuts, and only one game loop must run after the
        // level change.
        waitFor(() -> in("STATE_PLAY") && BeerGameCanvas.coconuts.length == 5);
        assertEquals(1, get("level"));
        waitFor(() -> threadsIn(BeerGameCanvas.class) == 1);
    }

    // The jumper stays put while paused, then flies on.
    @Test
    public void pauseHoldsFlightUntilResumed() throws Exception {
        press(SELECT, DOWN);
        // 392 is the jumpers' resting y, so this waits until the left one is in the air.
        waitFor(() -> BeerGameCanvas.leftPaddle.getPositionY() < 392);
        press(SOFT_LEFT);
        assertTrue(in("STATE_PAUSE"));
        // The first 100 ms lets a frame already under way finish before y is sampled; the next 3
        // seconds must leave it unchanged.
        Thread.sleep(100);
        int y = BeerGameCanvas.leftPaddle.getPositionY();
        Thread.sleep(3000);
        assertEquals(y, BeerGameCanvas.leftPaddle.getPositionY());
        press(SOFT_RIGHT);
        assertTrue(in("STATE_FLIGHT"));
        waitFor(() -> BeerGameCanvas.leftPaddle.getPositionY() != y);
    }

    @Test
    public void exitDialogCancelsOrConfirms() {
        // SOFT_LEFT during play opens the exit dialog with bExit true; RIGHT clears it, LEFT sets
        // it again and SOFT_RIGHT confirms, so after LEFT, RIGHT the answer is no and play
        // resumes.
        press(SELECT, SOFT_LEFT);
        assertTrue(in("STATE_EXIT"));
        assertEquals(true, get("bExit"));
        press(RIGHT);
        assertEquals(false, get("bExit"));
        press(LEFT, RIGHT, SOFT_RIGHT);
        assertTrue(in("STATE_PLAY"));
        // During a flight SOFT_RIGHT opens the dialog rather than pausing; answering no with
        // RIGHT, SOFT_RIGHT returns to the flight.
        press(DOWN, SOFT_RIGHT, RIGHT, SOFT_RIGHT);
        assertTrue(in("STATE_FLIGHT"));
        set("score", 5000L);
        set("lives", 2);
        // Opening and confirming at once keeps the default yes, which must end the game, reset
        // score to 0 and lives to 3, and stop the loop.
        press(SOFT_RIGHT, SOFT_RIGHT);
        assertTrue(in("STATE_CHOOSE"));
        assertEquals(0L, get("score"));
        assertEquals(3, get("lives"));
        waitFor(() -> threadsIn(BeerGameCanvas.class) == 0);
    }

    // Game over ranks the score in BeerTop5, and the table reads it back.
    @Test
    public void gameOverRanksScoreInStore() throws Exception {
        press(SELECT);
        set("score", 6000L);
        set("lives", 1);
        missOnce();
        waitFor(() -> get("scoreChecked").equals(true));
        // Against the defaults 10000, 7000, 5000, 3000, 2000, a score of 6000 ranks third, index
        // 2, and the store stays five records long.
        assertEquals(2, get("rankIndex"));
        RecordStore store = RecordStore.openRecordStore("BeerTop5", false);
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        // Zeroing the static table makes the score screen show values read back from the store.
        BeerGameCanvas.highScores = new long[5];
        // SELECT leaves the game-over screen, then DOWN and SELECT open the high scores, menu
        // entry 1.
        press(SELECT, DOWN, SELECT);
        assertTrue(in("STATE_SCORE"));
        assertArrayEquals(new long[] {10000, 7000, 6000, 5000, 3000}, BeerGameCanvas.highScores);
    }

    @Test
    public void newStoreShowsDefaultScores() {
        press(DOWN, SELECT);
        assertTrue(in("STATE_SCORE"));
        assertArrayEquals(new long[] {10000, 7000, 5000, 3000, 2000}, BeerGameCanvas.highScores);
        press(SELECT);
        assertTrue(in("STATE_CHOOSE"));
    }

    // Each form shows its text and Back returns to the menu, with still one game loop.
    @Test
    public void helpAndAboutGoBackToGame() {
        press(DOWN, DOWN, SELECT);
        // Menu entries run 0 new game, 1 high scores, 2 help, 3 about, 4 quit; the cursor stays on
        // 2 after Back, so one DOWN reaches about.
        back("帮助");
        press(DOWN, SELECT);
        back("关于");
        assertEquals(1, threadsIn(BeerGameCanvas.class));
    }

    @Test
    public void quitReleasesAndEnds() {
        press(UP);
        // Only a press is sent, with no sync; instead the test waits for the current MIDlet to
        // change.
        display().keyPressed(SELECT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(midlet.gameCanvas);
        assertNull(BeerGameCanvas.player);
    }

    @Test
    public void catchWindowsAreOpenAtTheirEnds() {
        BeerGameCanvas.player.setPositionX(88);
        BeerGameCanvas.player.setPose(1);
        BeerGameCanvas.leftPaddle.setPositionY(392);
        // With the basket at 88 and the left jumper landed at y 392, x from 88-69 to 88-26 counts
        // as caught and one pixel beyond either end ends the round; the right jumper's window is
        // 88-14 to 88+29.
        int[][] left = {{88 - 25, 1}, {88 - 26, 0}, {88 - 69, 0}, {88 - 70, 1}};
        for (int[] c : left) {
            BeerGameCanvas.leftPaddle.setPositionX(c[0]);
            assertEquals("left at " + c[0], c[1] == 1, game.isRoundOver());
        }
        BeerGameCanvas.player.setPose(2);
        BeerGameCanvas.rightPaddle.setPositionY(392);
        int[][] right = {{88 - 15, 1}, {88 - 14, 0}, {88 + 29, 0}, {88 + 30, 1}};
        for (int[] c : right) {
            BeerGameCanvas.rightPaddle.setPositionX(c[0]);
            assertEquals("right at " + c[0], c[1] == 1, game.isRoundOver());
        }
        // One pixel above the landing height the right jumper, still at 88+30, has not landed, so
        // the round goes on.
        BeerGameCanvas.rightPaddle.setPositionY(391);
        assertFalse(game.isRoundOver());
    }

    @Test
    public void basketStopsOnlyTowardTheEdgeItIsAt() {
        Basket basket = new Basket();
        basket.setPositionX(0);
        // Direction 3 is left and 4 right, with 5 as neither; a move the edge forbids returns
        // false and leaves the position, as 170 stays put until moving left gives 160.
        assertFalse(basket.move(3, 10));
        assertFalse(basket.move(5, 10));
        assertTrue(basket.move(4, 10));
        assertEquals(10, basket.getPositionX());
        basket.setPositionX(170);
        assertFalse(basket.move(4, 10));
        assertTrue(basket.move(3, 10));
        assertEquals(160, basket.getPositionX());
    }

    @Test
    public void hitBoxIsExclusiveAndHitHidesItem() {
        FallingItem item = new FallingItem(50, 100, 0);
        // The item at (50, 100) is hit only strictly inside x 33 to 60 and y 90 to 142, so each
        // edge point misses and leaves state 0, while (59, 141) hits and sets state 1.
        assertFalse(item.hitTest(50 - 17, 100));
        assertFalse(item.hitTest(50 + 10, 100));
        assertFalse(item.hitTest(50, 100 - 10));
        assertFalse(item.hitTest(50, 100 + 42));
        assertEquals(0, item.getState());
        assertTrue(item.hitTest(50 + 9, 100 + 41));
        assertEquals(1, item.getState());
    }

    @Test
    public void equalScoreRanksBelowAndLowerOneLeavesStore() throws Exception {
        set("score", 2000L);
        game.saveScore();
        assertEquals(-1, get("rankIndex"));
        assertEquals(0, RecordStore.openRecordStore("BeerTop5", true).getNumRecords());
        set("score", 5000L);
        // 5000 ties the third default and goes below it, at index 3, pushing 2000 out.
        game.saveScore();
        assertEquals(3, get("rankIndex"));
        game.loadScores();
        assertArrayEquals(new long[] {10000, 7000, 5000, 5000, 3000}, BeerGameCanvas.highScores);
    }

    /** Throws the first jumper and holds the basket away from where it lands. */
    void missOnce() {
        press(DOWN);
        hold(RIGHT);
        // Holding RIGHT keeps the basket away from the landing spot until the flight is over.
        waitFor(() -> !in("STATE_FLIGHT"));
        release(RIGHT);
    }

    /** Checks the form on screen shows the text, then presses its Back command. */
    void back(String text) {
        waitFor(() -> current() instanceof HelpForm);
        HelpForm form = (HelpForm) current();
        // The first item of the form is expected to be a StringItem holding the text.
        assertTrue(((StringItem) form.get(0)).getText().contains(text));
        display().commandAction(form.backCommand, form);
        waitFor(() -> current() == game);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    void hold(int key) {
        display().keyPressed(key);
        sync();
    }

    void release(int key) {
        display().keyReleased(key);
        sync();
    }

    void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
        // Presses go in order through one event queue, so one sync after the last covers all of
        // them.
        sync();
    }

    /** Waits until the phone's event thread has handled what was sent before. */
    void sync() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        try {
            // Fails after 5 seconds if the event thread never reaches the latch.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so one already true passes at once;
        // otherwise it is polled every 5 ms for up to 10 seconds.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Counts the live threads running the run method of the class. */
    static int threadsIn(Class<?> c) {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A frame is matched by its exact declaring class, so a run inherited from a
                // superclass counts under that class; the break counts each thread once.
                if (frame.getClassName().equals(c.getName()) && frame.getMethodName().equals("run")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    boolean in(String state) {
        // The state field is compared with the constant field of that name, both read as boxed
        // values, so equals compares their numbers.
        return get("state").equals(get(state));
    }

    Object get(String name) {
        try {
            // getDeclaredField sees only fields declared in BeerGameCanvas itself; values come
            // back boxed, so score must be compared with a Long such as 10000L, since
            // equals(10000) on a Long is false.
            Field f = BeerGameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            Field f = BeerGameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
