/*
 * Mutable 2D point of doubles with Euclidean distance and in-place translation; setPos and
 * addVector2D return this so calls can chain.
 */
package games;

class Point2D {
    double x, y;

    Point2D() {}

    Point2D(double x, double y) {
        setPos(x, y);
    }

    double distanceFrom(Point2D loc) {
        double dx = loc.x - x;
        double dy = loc.y - y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    Point2D setPos(double x, double y) {
        this.x = x;
        this.y = y;
        return this;
    }

    Point2D addVector2D(Vector2D v) {
        return setPos(x + v.dx, y + v.dy);
    }
}
