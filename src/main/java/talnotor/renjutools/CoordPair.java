package talnotor.renjutools;

public class CoordPair {
    public CoordPair(int x, int y) {
        first = x;
        second = y;
    }

    public void negateFirst() {
        first = -first;
    }

    /**
     * Maps (x, y) to (-y, -x), e.g. (2, 3) to (-3, -2).
     */
    public void mirrorDiagonal() {
        int tmp = -first;
        first = -second;
        second = tmp;
    }

    public void negateSecond() {
        second = -second;
    }

    public void swap() {
        int tmp = first;
        first = second;
        second = tmp;
    }

    /**
     * Maps (x, y) to (-y, x), e.g. (1, 2) to (-2, 1): a quarter turn counterclockwise, as y grows
     * upward on the board.
     */
    public void rotateCounterClockwise() {
        int tmp = first;
        first = -second;
        second = tmp;
    }

    public void negate() {
        first = -first;
        second = -second;
    }

    /**
     * Maps (x, y) to (y, -x), undoing rotateCounterClockwise.
     */
    public void rotateClockwise() {
        int tmp = -first;
        first = second;
        second = tmp;
    }

    public int first, second;
}
