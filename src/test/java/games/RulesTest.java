/*
 * Checks the bounce, pocket, collision and cushion rules on single balls, with no window or game
 * thread. Each ball is built the same way and differs only in position and velocity. The expected
 * values show that bounce turns back the velocity component of each wall hit and that collide
 * hands on the relative velocity along the line of centres. In both, the factor argument then
 * scales the ball's velocity, so 0.5 halves the results.
 */
package games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on, on the game's 550x350 table inside its 25-pixel border. A ball's
 * centre stays between x 32 and 568 and between y 32 and 368.
 */
class RulesTest {
    /**
     * The 32 and 568 limits are this rectangle's edges moved inward by 7: 25 + 7 and 575 − 7.
     */
    final Rectangle table = new Rectangle(25, 25, 550, 350);

    static Ball ball(double x, double y, double dx, double dy) {
        Ball b = new Ball(x, y, 14, 0, null);
        b.velocity.setVec(dx, dy);
        return b;
    }

    void assertVelocity(double dx, double dy, Ball b) {
        assertEquals(dx, b.velocity.dx, 1e-9);
        assertEquals(dy, b.velocity.dy, 1e-9);
    }

    @Test
    void bounceFlipsOnlyTheComponentOfTheWallHit() {
        // The ball meets x 568 after 6.8 steps, at y 234, which is far from the top and bottom, so
        // only dx flips.
        Ball side = ball(500, 200, 10, 5);
        side.bounce(side.edgeIntercept(table), 1);
        assertVelocity(-10, 5, side);

        // The ball reaches y 32 after (100 − 32) / 10 = 6.8 steps, so only dy flips.
        Ball top = ball(300, 100, 2, -10);
        top.bounce(top.edgeIntercept(table), 1);
        assertVelocity(2, 10, top);

        Ball corner = ball(468, 268, 10, 10);  // both walls after 10
        corner.bounce(corner.edgeIntercept(table), 0.5);
        assertVelocity(-5, -5, corner);
    }

    boolean pots(Ball b) {
        return new PocketChecker(table, b.edgeIntercept(table)).apply(b);
    }

    @Test
    void pocketsAreAtTheCornersAndInTheMiddleOfTopAndBottom() {
        assertTrue(pots(ball(60, 100, -3, -10)));   // top cushion at x 39.6
        assertTrue(pots(ball(500, 45, 10, -0.5)));  // right cushion at y 41.6
        // A ball going straight up at x 300 meets the top cushion at its middle.
        assertTrue(pots(ball(300, 100, 0, -10)));
        assertTrue(pots(ball(300, 300, 0, 10)));
        assertFalse(pots(ball(200, 100, 0, -10)));
        // The middle of the right cushion has no pocket.
        assertFalse(pots(ball(500, 200, 10, 0)));
    }

    @Test
    void collisionHandsOnTheRelativeVelocityAlongTheLineOfCentres() {
        Ball b1 = ball(100, 100, 3, 4);
        // The centres are 14 apart on the x axis, so b2 takes b1's x speed of 3 and b1 keeps its y
        // speed of 4.
        Ball b2 = ball(114, 100, 0, 0);
        b1.collide(b2, 1);
        assertVelocity(0, 4, b1);
        assertVelocity(3, 0, b2);

        Ball c1 = ball(100, 100, 5, 0);
        Ball c2 = ball(114, 100, 1, 0);
        // The relative speed of 4 moves across, giving 1 and 5, and the factor of 0.5 halves both,
        // to 0.5 and 2.5.
        c1.collide(c2, 0.5);
        assertVelocity(0.5, 0, c1);
        assertVelocity(2.5, 0, c2);
    }

    @Test
    void cushionCheckNeverPicksABallStandingStill() {
        CushionChecker c = new CushionChecker(1, 1, null, table);
        c.apply(ball(568.5, 368.5, 0, 0));  // a hair past the bottom right corner
        // A ball that is not moving is never chosen, even one already past the corner.
        assertNull(c.bnc);
        Ball moving = ball(560, 200, 10, 0);
        c.apply(moving);
        assertSame(moving, c.bnc);
        // From x 560, the ball at speed 10 reaches 568 after 0.8 of a step.
        assertEquals(0.8, c.ei, 1e-9);
    }
}
