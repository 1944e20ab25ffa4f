/*
 * Integer codes for the two game variants.
 */
package games;

class GameType {
    final static int EIGHT_BALL = 0;
    final static int NINE_BALL = 1;
}
