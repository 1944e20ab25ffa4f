/*
 * Models one pool ball as a point with a radius and a velocity, and supplies the geometry a
 * simulation needs for a time step. pathIntercept gives the time until two balls touch,
 * edgeIntercept the time until the ball reaches a table edge, and move advances the position by
 * velocity times a time. edgeIntercept stores its per-axis times in fields that bounce, the
 * collision-position methods and PocketChecker read afterwards, so it must run first within a
 * step. Collisions hand velocity across the line of centres, and both collisions and bounces scale
 * speed down by a drag factor.
 */
package games;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

class Ball extends Point2D {
    Ball next, prev;
    int diameter;
    double radius;
    Vector2D velocity = null;
    /**
     * Times until the ball reaches the left/right edge (this one) and the top/bottom edge (the
     * next), both written by edgeIntercept.
     */
    double horizontalCollisionTime;
    double verticalCollisionTime;
    boolean isCueBall;
    boolean isEightBall;
    Image image;
    int number;
    Vector2D bnc = null;
    Vector2D tvec = null;  // scratch vector for decelerate
    Color color;
    final static int SIZE = 14;
    final static int YELLOW = 0;
    final static int BLUE = 1;
    final static int RED = 2;
    final static int PURPLE = 3;
    final static int ORANGE = 4;
    final static int GREEN = 5;
    final static int BROWN = 6;
    final static int EIGHT = 7;
    final static int YELLOW_S = 8;
    final static int BLUE_S = 9;
    final static int RED_S = 10;
    final static int PURPLE_S = 11;
    final static int ORANGE_S = 12;
    final static int GREEN_S = 13;
    final static int BROWN_S = 14;
    final static int SHADOW = 15;
    final static int CUE = 16;

    Ball() {
        velocity = new Vector2D(0, 0);
        diameter = 0;
        radius = 0;
    }

    Ball(double x, double y,
             int size, Color color) {
        this(x, y, size, color, false, false);
    }
    
    Ball(double x, double y, int size, Color color,
             boolean isCueBall, boolean isEightBall) {
        super(x, y);
        velocity = new Vector2D(0, 0);
        bnc = new Vector2D(0,0);
        tvec = new Vector2D(0,0);
        diameter = size;
        // Integer division: a size of 14 gives radius 7, and an odd size of 15 also gives 7.
        radius = size / 2;
        this.color = color;
        this.isCueBall = isCueBall;
        this.isEightBall = isEightBall;
        this.image = null;
        number = 15;
    }

    Ball(double x, double y, int size, int number,
             Image image) {
        this(x, y, size, number, image, false, false);
    }
    
    Ball(double x, double y, int size, int number, Image image,
             boolean isCueBall, boolean isEightBall) {
        super(x, y);
        velocity = new Vector2D(0, 0);
        bnc = new Vector2D(0,0);
        tvec = new Vector2D(0,0);
        diameter = size;
        radius = size / 2;
        this.color = null;
        this.isCueBall = isCueBall;
        this.isEightBall = isEightBall;
        this.image = image;
        this.number = number;
    }

    boolean isMoving() {
        // Only an exact zero counts as stopped; decelerate sets the vector to zero once the speed
        // runs out, so a slowing ball does reach this state.
        if ((0 == velocity.dx) && (0 == velocity.dy))
            return false;
        else
            return true;
    }

    void decelerate(double val) {          // slow down by val, stopping once the speed is used up
        if (val >= velocity.magnitude()) {
            velocity.setVec(0, 0);
        } else {
            velocity.subtract(tvec.setVec(velocity).unit().multiply(val));
        }
    }

    double yAtHorizontalCollision() {
        return y + (velocity.dy * horizontalCollisionTime);
    }

    double xAtVerticalCollision() {
        return x + (velocity.dx * verticalCollisionTime);
    }
    
    double pathIntercept(Ball b2) {  // time until the two balls touch
        double sumRadius = radius + b2.radius;
        double dvx = velocity.dx - b2.velocity.dx;  // relative velocity
        double dvy = velocity.dy - b2.velocity.dy;
        double dx = x - b2.x;
        double dy = y - b2.y;
    	// Solves |d + dv·t|² = sumRadius² as A t² + B t + C = 0 and takes the smaller root, the
    	// first moment of contact. Example: radii 7 and 7, this ball at (0,0) moving (2,0), the
    	// other at (20,0) at rest: A=4, B=-80, C=204, root (80-56)/8 = 3, when the gap is 14. A
    	// negative discriminant yields NaN, and equal velocities make A zero.
    	double A = dvx * dvx + dvy * dvy;
    	double B = 2 * (dx * dvx + dy * dvy);
    	double C = (dx * dx + dy * dy) - (sumRadius * sumRadius);
    	return (- B - Math.sqrt(B * B - 4 * A * C)) /(2 * A);
    }

    void collide(Ball b2) {
        collide(b2, 0.95);
    }

    void collide(Ball b2, double COLLIDE_DRAG) {

        /*
        first translate world coordinates so that ball 2 is at rest
        project the relative velocity of ball 1 onto the line
        joining the two centres
        hand that component over to ball 2 and keep the rest
        translate back to world coordinates
        */
        
        velocity.subtract(b2.velocity); // translate coordinates so that ball 2 is at rest

        double mv = velocity.magnitude(); // mv is magnitude of v1in
        Vector2D v12 = new Vector2D(this, b2);
        v12.unit();
        Vector2D v1c = new Vector2D(velocity);
        v1c.unit();
        // v12 is scaled to the part of the relative velocity along the line of centres: mv times
        // the cosine between the two unit vectors.
        double cos = v1c.dotProduct(v12);
        v12.multiply(mv * cos);

        // Ball 1 keeps only the remaining part. Example: ball 1 moving (4,0) into a resting ball
        // directly to its right gives cos 1, so ball 1 stops and ball 2 gets (4,0), then 3.8 after
        // drag.
        velocity.subtract(v12);
        // Must run before ball 2's velocity changes below, since it restores the frame using ball
        // 2's original velocity.
        velocity.add(b2.velocity);            // translate coordinates back to world coordinates
    
        b2.velocity.add(v12);
    
        // simulate some friction
        b2.velocity.dx *= COLLIDE_DRAG;
        b2.velocity.dy *= COLLIDE_DRAG;
        velocity.dx *= COLLIDE_DRAG;
        velocity.dy *= COLLIDE_DRAG;
    }

    double edgeIntercept(Rectangle table) {
        // Distance from the centre to the wall it is heading for, less the radius, divided by the
        // speed on that axis. Example: table x 0, width 200, ball at x 100, radius 7, dx 3 gives
        // (200-100-7)/3 = 31. A zero component divides by zero and gives an infinite or NaN time,
        // so the zero cases below pick the other axis.
        if (0 <= velocity.dx)
            horizontalCollisionTime = ((table.width + table.x - x - radius) / velocity.dx);
        else
            horizontalCollisionTime = ((table.x - x + radius) / velocity.dx);
        if (0 <= velocity.dy)
            verticalCollisionTime = (table.height + table.y - y - radius) / velocity.dy;
        else
            verticalCollisionTime = ((table.y - y  + radius) / velocity.dy);
        // Returns the earlier of the two wall times, so for a moving ball the result equals one of
        // the stored fields exactly, which bounce relies on.
        if (0 == velocity.dx)
            return verticalCollisionTime;
        else if (0 == velocity.dy)
            return horizontalCollisionTime;
        else
            return horizontalCollisionTime <= verticalCollisionTime ? horizontalCollisionTime : verticalCollisionTime;
    }

    void bounce(double t) {
        bounce(t, 0.8);
    }

    void bounce(double t, double BUMPER_DRAG) {
        // Exact equality with the stored times decides which component reverses, so t must be the
        // value edgeIntercept returned; if both times are equal, as at a corner, both components
        // flip.
        if (t == horizontalCollisionTime)
            velocity.dx = -velocity.dx;
        if (t == verticalCollisionTime)
            velocity.dy = -velocity.dy;
        // Drag, 0.8 by default, applies after the flip to both components, whichever wall was hit.
        velocity.dx *= BUMPER_DRAG;
        velocity.dy *= BUMPER_DRAG;
    }

    void move(double t) {
        if (isMoving()) {
            super.addVector2D(velocity.copy().multiply(t));
        }
    }

    void draw(Component c, Graphics g) {
        if (image != null) {
            // The image's top-left corner is the centre minus half the diameter.
            g.drawImage(image, (int) (x - diameter / 2),
              (int) (y - diameter / 2), c);
        } else {
            g.setColor(color);
            g.drawOval((int) (x - radius), (int) (y - radius),
              diameter, diameter);
        }
    }

    void shoot(Point p) {
        // Velocity points from p toward the ball centre at a tenth of the offset: a ball at
        // (100,100) and p at (70,100) give (3,0).
        velocity.setVec((x - p.x) / 10.0, (y - p.y) / 10.0);
    }

    boolean touches(int mx, int my) {
        Point2D p = new Point2D(mx, my);
        // Strictly inside the radius; a point exactly on the rim does not count.
        if (p.distanceFrom(this) < radius) {
            return true;
        } else {
            return false;
        }
    }
}
