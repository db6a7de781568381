/*
 * Turns flings along the screen's long axis into steps through GameLayout's display modes.
 */
package talnotor.renjutools;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    final GameLayout owner;

    public SwipeListener(GameLayout owner) {
        super();
        this.owner = owner;
    }
    /**
     * A forward fling (right in landscape, down in portrait) must be at least as fast as both the
     * cross-axis speed and minFlingVelocity. For example, in landscape with velocityX 3000,
     * velocityY -1000 and a minimum of 2000, the threshold is max(1000, 2000) = 2000, so 3000
     * counts as forward. Forward moves to the next mode, backward to the previous one. In
     * standalone play they jump straight to 4 or 0, and flings that are too slow are ignored but
     * still consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // orientation 0 is landscape, 1 is portrait
        if (((owner.getOrientation() == 0) &&
                (velocityX >= Math.max(Math.abs(velocityY), owner.minFlingVelocity)))
                || ((owner.getOrientation() == 1) &&
                (velocityY >= Math.max(Math.abs(velocityX), owner.minFlingVelocity)))) {
            if (owner.mode < 4)
                owner.setMode(!owner.boardView.game.keepAllMoves ? owner.mode + 1 : 4);
        } else if (((owner.getOrientation() == 0) &&
                (velocityX <= -Math.max(Math.abs(velocityY), owner.minFlingVelocity)))
                || ((owner.getOrientation() == 1) &&
                (velocityY <= -Math.max(Math.abs(velocityX), owner.minFlingVelocity)))) {
            if (owner.mode > 0)
                owner.setMode(owner.boardView.game.keepAllMoves ? 0 : owner.mode - 1);
        }
        return true;
    }
}
