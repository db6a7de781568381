package talnotor.renjutools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceManager;
import android.view.ViewConfiguration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    GameLayout layout;
    RenjuBoard game;
    long downTime;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        layout = controller.get().layout;
        game = layout.boardView.game;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void touch(int action, float... xy) {
        if (action == MotionEvent.ACTION_DOWN)
            downTime = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void tap(int col, int row) {
        float x = layout.boardView.colToX(col), y = layout.boardView.rowToY(row);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void standalone() {
        layout.standaloneButton.performClick();
        idle();
    }

    @Test
    public void launchShowsControlPane() {
        assertEquals(4, layout.getMode());
        assertTrue(layout.standaloneButton.isShown());
        assertTrue(layout.renjuNetButton.isShown());
        assertFalse(layout.boardView.isShown());
    }

    @Test
    public void standaloneTapsEditMoves() {
        standalone();
        assertTrue(layout.boardView.isShown());
        tap(0, 0);
        tap(1, 0);
        tap(2, 0);
        assertEquals("h8 i8 j8", game.toMoveString());
        tap(0, 0);
        assertEquals(1, game.getMarkIndex());
        tap(3, 3);
        assertEquals("k11 i8 j8", game.toMoveString());
        tap(3, 3);
        tap(2, 0);
        assertEquals("j8 i8 k11", game.toMoveString());
        tap(1, 0);
        tap(1, 0);
        assertEquals("j8 i8", game.toMoveString());
        assertEquals(0, game.getMarkIndex());
    }

    void fling(float fromY, float toY) {
        touch(MotionEvent.ACTION_DOWN, 100, fromY);
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 3);
        }
        touch(MotionEvent.ACTION_UP, 100, toY);
    }

    @Test
    public void backClearsMarkThenShowsControls() {
        standalone();
        tap(0, 0);
        tap(0, 0);
        assertEquals(1, game.getMarkIndex());
        controller.get().onBackPressed();
        assertEquals(0, game.getMarkIndex());
        assertEquals(0, layout.getMode());
        controller.get().onBackPressed();
        assertEquals(4, layout.getMode());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void spreadZoomsAndDragPans() {
        standalone();
        RenjuBoardView board = layout.boardView;
        float x = board.colToX(0), y = board.rowToY(0), width = board.colToX(7) - board.colToX(-7);
        touch(MotionEvent.ACTION_DOWN, x - 50, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y);
        touch(MotionEvent.ACTION_MOVE, x - 75, y, x + 75, y);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 75, y, x + 75, y);
        touch(MotionEvent.ACTION_UP, x - 75, y);
        assertEquals(width * 1.5f, board.colToX(7) - board.colToX(-7), 1);
        x = board.colToX(0);
        touch(MotionEvent.ACTION_DOWN, 100, y);
        touch(MotionEvent.ACTION_MOVE, 110, y + 15);
        touch(MotionEvent.ACTION_MOVE, 120, y + 30);
        touch(MotionEvent.ACTION_UP, 120, y + 30);
        assertEquals(x + 20, board.colToX(0), 0.5);
        assertEquals(y + 30, board.rowToY(0), 0.5);
        assertEquals(0, game.getMoveCount());
    }

    @Test
    public void longPressAndDragAppliesSymmetry() {
        standalone();
        tap(1, 2);
        float x = layout.boardView.colToX(0), y = layout.boardView.rowToY(0);
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MotionEvent.ACTION_MOVE, x + 120, y);
        touch(MotionEvent.ACTION_UP, x + 120, y);
        assertEquals("g10", game.toMoveString());
        assertEquals(1, game.getMoveCount());
    }

    @Test
    public void flingChangesPane() {
        standalone();
        fling(100, 300);
        assertEquals(4, layout.getMode());
        fling(300, 100);
        assertEquals(0, layout.getMode());
    }

    @Test
    public void recreateKeepsStandaloneGame() {
        standalone();
        tap(0, 0);
        tap(1, 1);
        tap(2, 2);
        tap(1, 1);
        controller.recreate();
        layout = controller.get().layout;
        game = layout.boardView.game;
        assertEquals(0, layout.getMode());
        assertEquals("h8 i9 j10", game.toMoveString());
        assertEquals(3, game.getCursor());
        assertEquals(2, game.getMarkIndex());
        tap(0, 0);
        assertEquals("i9 h8 j10", game.toMoveString());
    }

    @Test
    public void pasteLoadsMovesUpToBadToken() {
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "h8 i9 j10"));
        assertTrue(controller.get().onOptionsItemSelected(layout.pasteMenuItem));
        assertEquals("h8 i9 j10", game.toMoveString());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "k11 l12 z j10"));
        controller.get().onOptionsItemSelected(layout.pasteMenuItem);
        assertEquals("k11 l12", game.toMoveString());
    }

    @Test
    public void settingsShowSummariesAndReachLayout() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(controller.get());
        settings.edit().putString("userName", "anna").putBoolean("compactLayout", true).commit();
        SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("anna", screen.findPreference("userName").getSummary());
        ListPreference limit = (ListPreference) screen.findPreference("visibleLimit");
        assertEquals("8", limit.getSummary());
        assertTrue(limit.getOnPreferenceChangeListener().onPreferenceChange(limit, "16"));
        limit.setValue("16");
        assertEquals("16", limit.getSummary());
        MultiSelectListPreference columns = (MultiSelectListPreference) screen.findPreference("moveIndexes");
        HashSet<String> hidden = new HashSet<>(Arrays.asList("1", "3"));
        assertTrue(columns.getOnPreferenceChangeListener().onPreferenceChange(columns, hidden));
        columns.setValues(hidden);
        assertEquals(new HashSet<>(Arrays.asList("Town", "Year")).toString(), columns.getSummary());
        assertNull(screen.findPreference("password").getSummary());
        controller.pause().resume();
        assertEquals(16, game.visibleLimit);
        assertTrue(layout.compactLayout);
        assertEquals("anna", layout.userName);
        int[] indexes = layout.moveIndexes.clone();
        Arrays.sort(indexes);
        assertArrayEquals(new int[] {1, 3}, indexes);
    }
}
