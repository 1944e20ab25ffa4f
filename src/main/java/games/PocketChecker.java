/*
 * Decides whether a ball's edge hit at the given time lands in a pocket, and records that ball's
 * number and cue/eight flags when it does.
 */
package games;

import java.awt.Rectangle;

class PocketChecker {
    int left;
    int right;
    int top;
    int bottom;
    int middleLeft;
    int middleRight;
    double time;
    int number;
    boolean cue = false;
    boolean eight = false;

    final static int SIDE_POCKET_WIDTH = 25;
    final static int POCKET_WIDTH = 17;

    PocketChecker(Rectangle t, double time) {
        left = t.x + POCKET_WIDTH;
        right = t.width + t.x - POCKET_WIDTH; 
        top = t.y + POCKET_WIDTH;
        bottom = t.height + t.y - POCKET_WIDTH;
        // Side pocket centred on the table: x 0, width 400 gives middleLeft 200-12 = 188 and
        // middleRight 213.
        middleLeft = t.x + t.width/2 - SIDE_POCKET_WIDTH/2;
        middleRight = middleLeft + SIDE_POCKET_WIDTH;
        this.time = time;
    }

    boolean apply(Ball b) {
        // A left or right edge hit is a pocket only near a corner, beyond top or bottom; otherwise
        // the hit is on the top or bottom edge, which also holds the side pocket.
        if (b.horizontalCollisionTime == time) {
            double y = b.yAtHorizontalCollision();
            if ((y < top) || (y > bottom)) {
                number = b.number;
                cue = b.isCueBall;
                eight = b.isEightBall;
                return true;
            }
            
        } else {
            double x = b.xAtVerticalCollision();
            if ((x < left) || (x > right) ||
                    ((x > middleLeft) && (x < middleRight))) {
                number = b.number;
                cue = b.isCueBall;
                eight = b.isEightBall;
                return true;
            }
        }
        return false;
    }
}
