/*
 * Keeps a Renju game record as an ordered move list plus a 15×15 grid mapping each point to its
 * 1-based move number (0 for empty). Moves are stored centred on 0 (-7..7) and shifted by 7 to
 * index the grid. A cursor marks how many moves are shown: undo and redo move it, while addMove,
 * truncateTo and parseMoves change the list and update the grid to match. The symmetry transforms
 * rewrite each move and refill the grid, and saveState/restoreState round-trip the record through
 * a Bundle as a move string.
 */
package talnotor.renjutools;

import android.content.Context;
import android.os.Bundle;

public class RenjuBoard {

    /**
     * Where parseMoves leaves the cursor when truncateOnRewind is off: at most this many moves are
     * shown after loading.
     */
    public int visibleLimit = 8;
    /**
     * Undo and setCursor discard moves only when this is false and truncateOnRewind is true.
     */
    boolean keepAllMoves = true;
    private CoordPair[] moves;
    private int moveCount;
    private int cursor;
    /**
     * grid[m+7][n+7] holds the 1-based move number at that point, or 0.
     */
    private int[][] grid;
    private int markIndex;
    public boolean truncateOnRewind;
    private String separator;
    private String passToken;

    public RenjuBoard(Context context, int startCapacity) {
        super();
        grid = new int[15][15];
        separator = context.getString(R.string._space_);
        passToken = context.getString(R.string.pass);
        moves = new CoordPair[startCapacity];
    }

    public RenjuBoard(Context context) {
        this(context, 10);
    }

    public int getMoveCount() {
        return moveCount;
    }

    public CoordPair getMove(int i) {
        if (i < 0 || i >= moveCount)
            return null;
        return moves[i];
    }

    /**
     * Adds a move at the cursor, dropping any moves after it.
     */
    public boolean addMove(int m, int n) {
        boolean result = false;
        try {
            // A point is playable if empty or if its stone lies past the cursor and will be
            // overwritten: with cursor 3, a point holding move 5 is accepted. Out-of-grid
            // coordinates throw, which is caught, and the method returns false.
            if (grid[m + 7][n + 7] <= 0 || grid[m + 7][n + 7] > cursor) {
                // Here cursor equals the array length and moveCount cannot exceed it, so copying
                // moveCount entries copies the whole old array.
                if (cursor == moves.length) { // expand the size
                    CoordPair[] temp = moves;
                    moves = new CoordPair[moves.length + 10];
                    System.arraycopy(temp, 0, moves, 0, moveCount);
                }
                // clear any forward moves in the grid
                for (int i = cursor; i < moveCount; i++)
                    grid[moves[i].first + 7][moves[i].second + 7] = 0;
                // The grid gets cursor after the increment, which is the new move's 1-based
                // number; setting moveCount to it drops any redo tail.
                moves[cursor++] = new CoordPair(m, n);
                grid[m + 7][n + 7] = cursor;
                moveCount = cursor;
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Truncates to the given index in the range [0..moveCount].
     */
    public void truncateTo(int limit) {
        // Out-of-range limits are ignored; the removed moves' cells are zeroed and the cursor
        // moves to the new end.
        if (limit >= 0 && limit <= moveCount) {
            for (int i = limit; i < moveCount; i++)
                grid[moves[i].first + 7][moves[i].second + 7] = 0;
            cursor = moveCount = limit;
        }
    }

    /**
     * Works from index 1
     */
    public void relocateMove(int index, int m, int n) {
        // The old point is cleared before the new one is written, so relocating a move onto its
        // own point keeps its number.
        grid[moves[index - 1].first + 7][moves[index - 1].second + 7] = 0;
        moves[index - 1].first = m;
        moves[index - 1].second = n;
        grid[m + 7][n + 7] = index;
    }

    public void swapMoves(int index1, int index2) {
        int x1 = moves[index1 - 1].first;
        int x2 = moves[index2 - 1].first;
        int y1 = moves[index1 - 1].second;
        int y2 = moves[index2 - 1].second;
        moves[index2 - 1].first = x1;
        moves[index1 - 1].first = x2;
        moves[index2 - 1].second = y1;
        moves[index1 - 1].second = y2;
        // Written after the coordinates are exchanged, so each old point now carries the other
        // move's number.
        grid[x1 + 7][y1 + 7] = index2;
        grid[x2 + 7][y2 + 7] = index1;
    }

    public void redo() {
        if (cursor < moveCount) {
            cursor++;
        }
    }

    public void undo() {
        if (cursor > 0) {
            cursor--;
            // Only in truncating mode does undo drop the move and free its point; otherwise moves
            // past the cursor stay available to redo.
            if (truncateOnRewind && !keepAllMoves) {
                grid[moves[cursor].first + 7][moves[cursor].second + 7] = 0;
                moveCount--;
            }
        }
    }

    public int getCursor() {
        return cursor;
    }

    // must be within range 0...movecount
    public void setCursor(int c) {
        // Out-of-range values are ignored; in truncating mode moves past the new cursor are
        // discarded.
        if (c >= 0 && c <= moveCount) {
            cursor = c;
            if (truncateOnRewind && !keepAllMoves)
                truncateTo(cursor);
        }
    }

    public int getMarkIndex() {
        return markIndex;
    }

    public void setMarkIndex(int mi) {
        if (mi >= 0 && mi <= cursor)
            markIndex = mi;
    }

    /**
     * Takes raw grid indices 0..14, not centred move coordinates.
     */
    public int getGridValue(int m, int n) {
        return grid[m][n];
    }

    public void clearGrid() {
        for (int m = 0; m < 15; m++)
            for (int n = 0; n < 15; n++)
                grid[m][n] = 0;
    }

    public void rebuildGrid() {
        clearGrid();
        for (int i = 0; i < moveCount; i++)
            grid[moves[i].first + 7][moves[i].second + 7] = i + 1;
    }

    public String toMoveString() {
        String result = "";
        if (moveCount > 0) {
            for (int i = 0; ; i++) {
                // (-128,-128) encodes a pass; other moves print as a letter offset from 'h' and a
                // number offset from 8, so (0,0) gives h8 and (-7,7) gives a15.
                if (moves[i].first == -128 && moves[i].second == -128)
                    result += passToken;
                else
                    result += (char) ('h' + moves[i].first)
                            + Integer.toString(8 + moves[i].second);
                // The separator goes between moves only, not after the last.
                if (i < moveCount - 1)
                    result += separator;
                else
                    break;
            }
        }
        return result;
    }

    public void parseMoves(String moveString) {
        int m;
        int n;
        truncateTo(0);
        try {
            // Commas or spaces split moves; a pass token becomes (-128,-128), others invert
            // toMoveString (a15 gives (-7,7)), and the first exception stops parsing with earlier
            // moves kept.
            String[] substrings = moveString.split("[, ]");
            for (int i = 0; i < substrings.length; ) {
                String name = substrings[i++];
                if (name.equals(passToken)) {
                    m = -128;
                    n = -128;
                } else {
                    m = name.charAt(0) - 'h';
                    n = Integer.parseInt(name.substring(1)) - 8;
                }
                addMove(m, n);
            }
        } catch (Exception e) {

        }
        rebuildGrid();
        // In truncating mode the cursor ends at the last move; otherwise 20 parsed moves with
        // visibleLimit 8 leave it at 8.
        if (truncateOnRewind)
            setCursor(moveCount);
        else
            setCursor(Math.min(visibleLimit, moveCount));
    }



    public void flipLeftRight() {
        // Each transform clears the grid first so stones at the old points do not linger, then
        // rewrites every move and marks its new point.
        clearGrid();
        for (int i = 0; i < moveCount; i++) {
            moves[i].negateFirst();
            grid[moves[i].first + 7][moves[i].second + 7] = i + 1;
        }
    }

    public void flipAcrossAntiDiagonal() {
        clearGrid();
        for (int i = 0; i < moveCount; i++) {
            moves[i].mirrorDiagonal();
            grid[moves[i].first + 7][moves[i].second + 7] = i + 1;
        }
    }

    public void flipUpDown() {
        clearGrid();
        for (int i = 0; i < moveCount; i++) {
            moves[i].negateSecond();
            grid[moves[i].first + 7][moves[i].second + 7] = i + 1;
        }
    }

    public void flipAcrossDiagonal() {
        clearGrid();
        for (int i = 0; i < moveCount; i++) {
            moves[i].swap();
            grid[moves[i].first + 7][moves[i].second + 7] = i + 1;
        }
    }

    public void rotateCounterClockwise() {
        clearGrid();
        for (int i = 0; i < moveCount; i++) {
            moves[i].rotateCounterClockwise();
            grid[moves[i].first + 7][moves[i].second + 7] = i + 1;
        }

    }

    public void rotateHalfTurn() {
        clearGrid();
        for (int i = 0; i < moveCount; i++) {
            moves[i].negate();
            grid[moves[i].first + 7][moves[i].second + 7] = i + 1;
        }
    }

    public void rotateClockwise() {
        clearGrid();
        for (int i = 0; i < moveCount; i++) {
            moves[i].rotateClockwise();
            grid[moves[i].first + 7][moves[i].second + 7] = i + 1;
        }
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("\u0410", keepAllMoves);
        outState.putBoolean("\u0411", truncateOnRewind);
        // The move list is saved in its string form and re-parsed on restore.
        outState.putString("\u0412", toMoveString());
        outState.putInt("\u0413", cursor);
        outState.putInt("\u0414", markIndex);

    }

    public void restoreState(Bundle state) {
        keepAllMoves = state.getBoolean("\u0410");
        truncateOnRewind = state.getBoolean("\u0411");
        parseMoves(state.getString("\u0412"));
        // Cursor and mark are restored after parseMoves, because parsing resets the cursor and
        // setMarkIndex checks against the restored cursor.
        setCursor(state.getInt("\u0413"));
        setMarkIndex(state.getInt("\u0414"));
    }
}
