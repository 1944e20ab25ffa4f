/*
 * Starts the whole program through Pool.main, finds its window by title and drives the game with
 * mouse events sent straight to the applet. It checks results in two ways: by reading the balls'
 * own fields, and by painting into an off-screen image and reading pixels back. start sets frame
 * and pool, so every helper needs it to run first, and close runs after each test. Balls move
 * outside the test's thread, so outcomes are polled with waitFor rather than read at once.
 */
package games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * One test for each job, run through the program as Pool.main starts it. The cue ball is racked
 * at (150, 200) and the rack's front ball at (450, 200).
 */
class PoolTest {
    /**
     * Colours are 24-bit RGB to match pixel, which masks off alpha; the table's colour is only
     * ever compared through near.
     */
    static final int WHITE = 0xffffff;
    static final int BLACK = 0x000000;
    static final int GREEN = 0x00a000;
    static final int TABLE = 0x006080;

    /**
     * Both stay null until start has run, and each start replaces them with the newest window.
     */
    Frame frame;
    Pool pool;

    void start(String... args) throws Exception {
        Pool.main(args);
        // The list holds every frame made in this JVM, including those from earlier starts; closed
        // ones are no longer displayable, so only the live window matches.
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && f.getTitle().equals("Pool")) {
                frame = f;
            }
        }
        // The applet must be the frame's first component, or the cast throws.
        pool = (Pool) frame.getComponent(0);
        // The table is drawn once the images are in.
        waitFor("the table", () -> near(pixel(300, 60), TABLE));
    }

    @AfterEach
    void close() {
        // Goes through the window's own closing handling, which the last test shows makes the
        // frame undisplayable and ends the game thread.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }

    void mouse(int id, int x, int y) {
        // dispatchEvent hands the event to pool's listeners on the calling thread before
        // returning. The arguments are time 0, no modifiers, a click count of 1 and no popup
        // trigger.
        pool.dispatchEvent(new MouseEvent(pool, id, 0, 0, x, y, 1, false));
    }

    /** Presses at one point, drags to another and releases there. */
    void drag(int fromX, int fromY, int toX, int toY) {
        // A single drag event means the game sees only the two end points.
        mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY);
        mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
        mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
    }

    /** The colour that paint draws at a point. */
    int pixel(int x, int y) {
        // 600x420 is the applet's size, as the first test asserts; painting into this image does
        // not depend on what is on screen.
        BufferedImage image = new BufferedImage(600, 420, BufferedImage.TYPE_INT_RGB);
        try {
            // invokeAndWait runs paint on the event thread and waits for it, so the image is
            // finished before it is read; any failure becomes a test failure.
            EventQueue.invokeAndWait(() -> pool.paint(image.getGraphics()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return image.getRGB(x, y) & 0xffffff;
    }

    /** Near enough for the table's JPEG. */
    static boolean near(int rgb, int expected) {
        // Checks blue, green and red in turn, and every channel must be within 8. For example,
        // 0x006488 against TABLE 0x006080 differs by 0, 4 and 8, so it passes.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xff) - (expected >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is tested before any sleep, so one that already holds returns at once;
        // otherwise it fails after 15 seconds with the message.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    boolean anyMoving() {
        // Walks the game's linked list from first through next, reading it while the game thread
        // may still be moving balls.
        for (Ball b = pool.first; b != null; b = b.next) {
            if (b.isMoving()) {
                return true;
            }
        }
        return false;
    }

    @Test
    void startShowsTheEightBallRack() throws Exception {
        start();
        assertEquals(new Dimension(600, 420), pool.getSize());
        Insets insets = frame.getInsets();
        // The window must be exactly the applet's size plus its insets, which is what packing
        // around the applet gives.
        assertEquals(new Dimension(600 + insets.left + insets.right, 420 + insets.top + insets.bottom),
                     frame.getSize());
        assertEquals(16, pool.countBalls());
        for (Ball b = pool.first; b != null; b = b.next) {
            // Exactly one ball, the last in the list, is the cue ball.
            assertEquals(b == pool.lastBall(), b.isCueBall);
        }
        assertEquals(WHITE, pixel(150, 200));
        assertEquals(BLACK, pixel(474, 200));  // the eight ball in the middle of the rack
    }

    @Test
    void gameTypeChoosesTheRack() throws Exception {
        start("GAME_TYPE=Nine Ball");
        assertEquals(10, pool.countBalls());
        assertTrue(pool.lastBall().isCueBall);
        // Closing first leaves the second start only one displayable "Pool" window to find.
        close();
        start("GAME_TYPE=Snooker");
        assertEquals(16, pool.countBalls());
    }

    @Test
    void physicsParametersChangeHowBallsMove() throws Exception {
        start("FRICTION=5");
        Ball cue = pool.lastBall();
        drag(150, 200, 110, 200);
        // A speed of 4 under a friction of 5 stops after the first step; the default rolls on.
        waitFor("the cue ball to stop", () -> cue.x != 150 && !cue.isMoving());
        // One step of speed 4 from x 150 leaves the ball at 154.
        assertEquals(154, cue.x, 1e-9);
        close();

        // With COLLIDE_DRAG=0, the cue ball stops where it touches the rack and the front ball
        // stays at 450. With BUMPER_DRAG=0, a ball stops at the cushion it meets.
        start("FRICTION=0", "BUMPER_DRAG=0", "COLLIDE_DRAG=0");
        Ball cue2 = pool.lastBall();
        Ball front = pool.first;
        drag(150, 200, 0, 200);
        waitFor("the cue ball to hit the rack", () -> cue2.x > 400 && !cue2.isMoving());
        assertFalse(anyMoving());
        assertEquals(450, front.x, 1e-9);
        // The drag starts on the cue ball wherever it stopped and pulls 150 pixels right, sending
        // it left at 15.
        drag((int) cue2.x, 200, (int) cue2.x + 150, 200);
        waitFor("the cue ball to reach the left cushion", () -> cue2.x < 400 && !cue2.isMoving());
        // 32 is the smallest x a ball's centre can have, so the ball came to rest against the left
        // cushion.
        assertEquals(32, cue2.x, 1e-6);
    }

    @Test
    void aimAndShoot() throws Exception {
        start("FRICTION=0");
        // Presses that start on an object ball or on empty cloth are expected to send no ball
        // moving.
        drag(450, 200, 300, 200);  // an object ball
        drag(300, 300, 250, 300);  // empty cloth
        assertFalse(anyMoving());
        Ball cue = pool.lastBall();
        // A 300-pixel drag is cut to 150, so the cue ball leaves at 15 away from the pointer.
        drag(150, 200, -90, 20);
        // The drag is (-240, -180), which is 300 long. Cut to a speed of 15 and turned away from
        // the pointer, it gives 15 × 240/300 = 12 and 15 × 180/300 = 9.
        assertEquals(12, cue.velocity.dx, 1e-9);
        assertEquals(9, cue.velocity.dy, 1e-9);
    }

    @Test
    void ballsRollSlowAndStopAndComeBackFromCushions() throws Exception {
        start("FRICTION=0.2");
        Ball rack = pool.first;
        drag(150, 200, 0, 200);
        // Waiting for the rack to move first makes sure the break has reached it before all balls
        // being still is taken as the end.
        waitFor("the rack to move", () -> rack.isMoving());
        waitFor("every ball to stop", () -> !anyMoving());

        // Straight up from where the break leaves it, clear of the other balls.
        Ball cue = pool.lastBall();
        int x = (int) Math.round(cue.x);
        int y = (int) Math.round(cue.y);
        // A pointer 150 below the ball sends it straight up at 15, with a negative dy. dy turning
        // positive shows the ball came off the top cushion.
        drag(x, y, x, y + 150);
        waitFor("the cue ball to come back from the top cushion", () -> cue.velocity.dy > 0);
        // Neither shot may pot a ball.
        assertEquals(16, pool.countBalls());
    }

    @Test
    void pottedBallGoesToTheRackStrip() throws Exception {
        // Drag factors of 1 let bounces and collisions keep the balls' full speed.
        start("FRICTION=0", "BUMPER_DRAG=1", "COLLIDE_DRAG=1");
        // This point is in the strip outside the table. It is black while nothing is potted and
        // shows the potted ball afterwards.
        assertEquals(BLACK, pixel(13, 409));
        // Off the bottom cushion into the rack: this shot pots the green ball after 56 steps.
        drag(150, 200, 43, 102);
        waitFor("a ball to be potted", () -> pool.countBalls() == 15);
        assertTrue(pool.lastBall().isCueBall);
        for (Ball b = pool.first; b != null; b = b.next) {
            assertTrue(b.number != 5);
        }
        assertEquals(GREEN, pixel(13, 409));
    }

    @Test
    void pottedCueBallIsPlacedAgain() throws Exception {
        start();
        drag(150, 200, 265, 365);  // into the top left corner pocket
        waitFor("the cue ball to be potted", () -> pool.countBalls() == 15);
        // A cue ball that is no longer last in the list means it has left the table.
        assertFalse(pool.lastBall().isCueBall);
        // A release at this point must not bring the cue ball back. After the pointer moves to
        // (100, 150), the ball is drawn there, and a release places it at that spot.
        mouse(MouseEvent.MOUSE_RELEASED, 300, 200);
        assertEquals(15, pool.countBalls());
        mouse(MouseEvent.MOUSE_MOVED, 100, 150);
        assertEquals(WHITE, pixel(100, 150));
        mouse(MouseEvent.MOUSE_RELEASED, 100, 150);
        Ball cue = pool.lastBall();
        assertTrue(cue.isCueBall);
        assertEquals(100, cue.x);
        assertEquals(150, cue.y);
    }

    long gameThreads() {
        // A thread counts only while Pool.run is somewhere on its stack at the moment of the
        // snapshot.
        return Thread.getAllStackTraces().values().stream()
            .filter(stack -> Arrays.stream(stack).anyMatch(
                f -> f.getClassName().equals("games.Pool") && f.getMethodName().equals("run")))
            .count();
    }

    /** Pauses the game as the page does, and waits until its thread has ended. */
    void pause() throws Exception {
        pool.stop();
        waitFor("the game thread to end", () -> gameThreads() == 0);
    }

    @Test
    void clearedTableIsRackedAgain() throws Exception {
        start();
        // Pots every object ball, then every ball, as the game's own removeBall does.
        pause();
        // The loop ends when the cue ball, kept last in the list, is the only ball left.
        while (pool.first != pool.lastBall()) {
            pool.removeBall(pool.first);
        }
        pool.start();
        waitFor("a new rack", () -> pool.countBalls() == 16);
        pause();
        while (pool.first != null) {
            pool.removeBall(pool.first);
        }
        pool.start();
        waitFor("a new rack", () -> pool.countBalls() == 16);
        assertTrue(pool.lastBall().isCueBall);
    }

    @Test
    void newGameRacksAgain() throws Exception {
        start("FRICTION=1");
        Ball cue = pool.lastBall();
        drag(150, 200, 150, 250);
        waitFor("the cue ball to stop", () -> cue.y != 200 && !cue.isMoving());
        // newGame is called on the test thread, and the rack is checked straight after it returns.
        pool.newGame();
        assertEquals(16, pool.countBalls());
        assertEquals(150, pool.lastBall().x);
        assertEquals(200, pool.lastBall().y);
    }

    @Test
    void closingTheWindowStopsTheGame() throws Exception {
        start();
        // A game thread must exist while the window is open, so the later wait for zero threads
        // shows something.
        assertTrue(gameThreads() > 0);
        close();
        assertFalse(frame.isDisplayable());
        waitFor("the game thread to end", () -> gameThreads() == 0);
    }
}
