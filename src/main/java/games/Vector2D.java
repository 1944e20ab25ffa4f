package games;

/**
 * A 2-D vector. The methods that callers chain change this vector in place and return it.
 */
class Vector2D {
    double dx, dy;

    Vector2D() {}

    Vector2D(double dx, double dy) {
        setVec(dx, dy);
    }

    /**
     * The vector from the first point to the second.
     */
    Vector2D(Point2D from, Point2D to) {
        setVec(to.x - from.x, to.y - from.y);
    }

    Vector2D(Vector2D v) {
        setVec(v);
    }

    Vector2D setVec(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
        return this;
    }

    Vector2D setVec(Vector2D v) {
        return setVec(v.dx, v.dy);
    }

    /**
     * Scales this vector to length 1, keeping its direction.
     */
    Vector2D unit() {
        return multiply(1 / magnitude());
    }

    Vector2D multiply(double k) {
        return setVec(dx * k, dy * k);
    }

    Vector2D add(Vector2D v) {
        return setVec(dx + v.dx, dy + v.dy);
    }

    Vector2D subtract(Vector2D v) {
        return setVec(dx - v.dx, dy - v.dy);
    }

    double magnitude() {
        return Math.sqrt(dx * dx + dy * dy);
    }

    double dotProduct(Vector2D v) {
        return dx * v.dx + dy * v.dy;
    }

    Vector2D copy() {
        return new Vector2D(this);
    }
}
