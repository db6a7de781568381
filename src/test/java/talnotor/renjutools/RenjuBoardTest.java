package talnotor.renjutools;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenjuBoardTest {
    final RenjuBoard game = new RenjuBoard(RuntimeEnvironment.getApplication(), 1);

    @Test
    public void addMoveTakesOnlyFreeOrDroppedPoints() {
        assertTrue(game.addMove(0, 0));
        assertTrue(game.addMove(1, 0));
        assertFalse(game.addMove(0, 0));
        assertFalse(game.addMove(8, 0));
        game.setCursor(1);
        assertTrue(game.addMove(1, 0));
        assertTrue(game.addMove(7, -7));
        assertEquals("h8 i8 o1", game.toMoveString());
        assertEquals(3, game.getGridValue(14, 0));
    }

    @Test
    public void rewindKeepsMovesUnlessTruncating() {
        game.parseMoves("h8 i9 j10");
        game.undo();
        game.undo();
        assertEquals(1, game.getCursor());
        assertEquals(3, game.getMoveCount());
        game.redo();
        assertEquals(2, game.getCursor());
        game.keepAllMoves = false;
        game.truncateOnRewind = true;
        game.setCursor(2);
        assertEquals(2, game.getMoveCount());
        assertEquals(0, game.getGridValue(9, 9));
        game.undo();
        assertEquals(1, game.getMoveCount());
        assertEquals(0, game.getGridValue(8, 8));
        game.redo();
        assertEquals(1, game.getCursor());
    }

    @Test
    public void parseSkipsPassesAndStopsAtBadToken() {
        game.truncateOnRewind = true;
        game.parseMoves("h8,pass i9 j");
        assertEquals("h8 i9", game.toMoveString());
        assertEquals(2, game.getCursor());
        game.truncateOnRewind = false;
        game.visibleLimit = 1;
        game.parseMoves(game.toMoveString());
        assertEquals(2, game.getMoveCount());
        assertEquals(1, game.getCursor());
    }

    @Test
    public void symmetriesTransformEveryMove() {
        String[] expected = {"g10", "f7", "i6", "j9", "f9", "g6", "j7"};
        for (int i = 0; i < expected.length; i++) {
            game.parseMoves("i10 h8");
            switch (i) {
                case 0: game.flipLeftRight(); break;
                case 1: game.flipAcrossAntiDiagonal(); break;
                case 2: game.flipUpDown(); break;
                case 3: game.flipAcrossDiagonal(); break;
                case 4: game.rotateCounterClockwise(); break;
                case 5: game.rotateHalfTurn(); break;
                default: game.rotateClockwise(); break;
            }
            assertEquals(expected[i] + " h8", game.toMoveString());
            CoordPair move = game.getMove(0);
            assertEquals(1, game.getGridValue(move.first + 7, move.second + 7));
            assertEquals(0, game.getGridValue(8, 9));
        }
    }
}
