package talnotor.renjutools;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A long press starts direction picking in the board view, with no axis chosen yet.
 */
public class BoardGestureListener  extends GestureDetector.SimpleOnGestureListener {
    public BoardGestureListener(RenjuBoardView boardView) {
        this.boardView = boardView;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        boardView.longPressActive = true;

        boardView.anchorDir = -1;
        boardView.currentDir = -1;
        boardView.invalidate();
    }

    final RenjuBoardView boardView;
}
