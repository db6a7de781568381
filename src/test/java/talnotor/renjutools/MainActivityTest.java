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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import stubs.RenjuNetStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static HttpServer site;
    ActivityController<MainActivity> controller;
    GameLayout layout;
    RenjuBoard game;
    long downTime;

    // the renju.net stand-in, unless http.proxyPort already names one
    @BeforeClass
    public static void startSite() throws Exception {
        if (System.getProperty("http.proxyPort") == null) {
            site = RenjuNetStub.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(site.getAddress().getPort()));
        }
    }

    @AfterClass
    public static void stopSite() {
        if (site != null) {
            site.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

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
        int[] board = new int[2], root = new int[2];
        layout.boardView.getLocationInWindow(board);
        layout.getLocationInWindow(root);
        float x = layout.boardView.colToX(col) + board[0] - root[0], y = layout.boardView.rowToY(row) + board[1] - root[1];
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void recreate() {
        controller.recreate();
        layout = controller.get().layout;
        game = layout.boardView.game;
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
        touch(MotionEvent.ACTION_DOWN, 200, y);
        touch(MotionEvent.ACTION_MOVE, 201, y);
        touch(MotionEvent.ACTION_MOVE, 230, y);
        touch(MotionEvent.ACTION_UP, 230, y);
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
        recreate();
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

    void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void openRenjuNet() throws InterruptedException {
        layout.renjuNetButton.performClick();
        waitFor(() -> layout.formView != null);
    }

    void submitForm(String name) throws InterruptedException {
        ((FormRow) layout.formView.getChildAt(0)).textInput.setText(name);
        ((FormRow) layout.formView.getChildAt(2)).submitButton.performClick();
        waitFor(() -> layout.controlHtml != null);
    }

    void openLink(android.webkit.WebView view, String href) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, layout.mediaUrl + href);
    }

    void settings(String userName, String password, boolean preferAlt) {
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("userName", userName)
                .putString("password", password).putBoolean("preferAlt", preferAlt).commit();
        controller.pause().resume();
    }

    @Test
    public void renjuNetShowsFormWithProgress() throws Exception {
        openRenjuNet();
        assertEquals(3, layout.formView.getChildCount());
        FormRow name = (FormRow) layout.formView.getChildAt(0), year = (FormRow) layout.formView.getChildAt(1);
        assertEquals("Name", name.label.getText().toString());
        assertNotNull(name.textInput);
        assertEquals("Year", year.label.getText().toString());
        assertEquals("2024", year.selector.getSelectedItem().toString());
        assertEquals("2024", year.getValue());
        assertEquals("Find tournaments", ((FormRow) layout.formView.getChildAt(2)).submitButton.getText().toString());
        int length = new URL(layout.tournamentsUrl).openStream().readAllBytes().length;
        assertEquals(length, layout.handler.progress);
        assertEquals(length, layout.progressDialog.getMax());
        assertFalse(layout.progressDialog.isShowing());
        layout.handler.obtainMessage(1, 10, 0).sendToTarget();
        layout.handler.ownerRef.clear();
        idle();
    }

    @Test
    public void submitShowsFilteredResultsWithoutHiddenColumns() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putStringSet("moveIndexes", new HashSet<>(Arrays.asList("1"))).commit();
        controller.pause().resume();
        openRenjuNet();
        submitForm("cup");
        Document results = Jsoup.parse(layout.controlHtml);
        assertEquals("[Tournament, Country, Year]", results.select("tr").get(0).children().eachText().toString());
        assertEquals(3, results.select("tr").size());
        for (Element cell : results.select("td"))
            assertTrue(cell.select("a[href^=tournament.php?id=]").size() > 0);
        assertEquals("[Pärnu Cup, Riga Blitz Cup]", results.select("tr td:eq(0)").eachText().toString());
        assertEquals(layout.controlHtml, shadowOf(layout.controlWebView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void tournamentLinkShowsGamesOrToasts() throws Exception {
        openRenjuNet();
        openLink(layout.controlWebView, "tournament.php?id=2");
        waitFor(() -> layout.listHtml != null);
        assertEquals(3, layout.getMode());
        assertEquals(2, Jsoup.parse(layout.listHtml).select("a[href^=games.php?gameid=]").size());
        assertEquals(layout.listHtml, shadowOf(layout.listWebView).getLastLoadDataWithBaseURL().data);
        openLink(layout.controlWebView, "tournament.php?id=4");
        waitForToast("games not found");
    }

    @Test
    public void gameLinkLoadsBoardAndBrowses() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("visibleLimit", "4").commit();
        controller.pause().resume();
        openRenjuNet();
        openLink(layout.listWebView, "games.php?gameid=201");
        waitFor(() -> game.getMoveCount() == 6);
        assertEquals("201", layout.gameId);
        assertEquals(1, layout.getMode());
        assertEquals("h8 h9 j9 i10 k8 g10", game.toMoveString());
        Document info = Jsoup.parse(layout.boardHtml);
        assertEquals("Saar", info.select("tr:eq(1) td:eq(1)").text());
        assertTrue(info.select("a").isEmpty());
        assertEquals(layout.boardHtml, shadowOf(layout.boardWebView).getLastLoadDataWithBaseURL().data);
        assertEquals(4, game.getCursor());
        idle();
        tap(-7, -7);
        assertEquals(5, game.getCursor());
        tap(0, 1);
        assertEquals(2, game.getCursor());
        assertEquals(6, game.getMoveCount());
    }

    @Test
    public void loginGetsKeyOrToasts() throws Exception {
        settings(RenjuNetStub.ADMIN, "wrong", false);
        waitForToast("currentkey was not got");
        assertNull(layout.currentKey);
        settings(RenjuNetStub.ADMIN, RenjuNetStub.ADMIN_PASSWORD, false);
        waitFor(() -> layout.currentKey != null);
        assertEquals("currentkey=" + layout.currentKey, ShadowToast.getTextOfLatestToast());
        assertEquals(10, layout.currentKey.length());
        assertTrue(layout.refreshMenuItem.isEnabled());
    }

    @Test
    public void editedGameUploadsAndReadsBack() throws Exception {
        settings(RenjuNetStub.ADMIN, RenjuNetStub.ADMIN_PASSWORD, true);
        waitFor(() -> layout.currentKey != null);
        openRenjuNet();
        openLink(layout.listWebView, "games.php?gameid=202");
        waitFor(() -> "202".equals(layout.gameId) && !layout.progressDialog.isShowing());
        String moves = game.toMoveString();
        idle();
        tap(-7, game.getMoveCount() - 7);
        assertEquals(moves + " a" + game.getMoveCount(), game.toMoveString());
        layout.updateMenuItems();
        assertTrue(layout.uploadMenuItem.isEnabled());
        controller.get().onOptionsItemSelected(layout.uploadMenuItem);
        waitForToast("+ Game 202 was uploaded successfully +");
        assertEquals(game.toMoveString(), Jsoup.connect(layout.showGameUrl + "?gameid=202").get().text());
        layout.currentKey = "abcdefghij";
        controller.get().onOptionsItemSelected(layout.uploadMenuItem);
        waitForToast("+ Game 202 was not uploaded -");
    }

    @Test
    public void recreateAfterRenjuNetKeepsGameAndForm() throws Exception {
        openRenjuNet();
        openLink(layout.listWebView, "games.php?gameid=301");
        waitFor(() -> game.getMoveCount() == 5);
        idle();
        tap(1, 1);
        recreate();
        assertEquals(1, layout.getMode());
        assertEquals("h8 j8 i9 h10 j10", game.toMoveString());
        assertEquals(3, game.getCursor());
        assertEquals("301", layout.gameId);
        submitForm("moscow");
        assertEquals(2, Jsoup.parse(layout.controlHtml).select("tr").size());
    }

    @Test
    public void renjuNetWithoutSiteToastsDownloadError() throws Exception {
        HttpServer stopped = RenjuNetStub.start(0);
        stopped.stop(0);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", Integer.toString(stopped.getAddress().getPort()));
        try {
            layout.renjuNetButton.performClick();
            waitForToast("Download error");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertNull(layout.formView);
    }
}
