/*
 * Tracks the earliest edge hit among balls passed to apply: ei is the best time so far, bnc its
 * ball, and time an upper limit a hit must beat.
 */
package games;

import java.awt.Rectangle;

class CushionChecker {

    double ei;
    double time;
    Ball bnc;
    Rectangle table;

    CushionChecker(double ei, double time, Ball bnc, Rectangle table) {
        this.ei = ei;
        this.time = time;
        this.table = table;
        this.bnc = bnc;
    }

	void apply(Ball bb) {
        if ((0 == bb.velocity.dx) && (0 == bb.velocity.dy)) {
            return; // the ball is not moving; it can't hit a cushion
        } else {
            double eb = bb.edgeIntercept(table);
            if ((eb < ei) && (eb < time)) {
                ei = eb;
                bnc = bb;
            }
        }
    }
}
