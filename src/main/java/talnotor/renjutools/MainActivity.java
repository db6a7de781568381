package talnotor.renjutools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Collections;
import java.util.Set;

/**
 * The launcher: shows a GameLayout, hands it back presses, its saved state, its menu items and
 * the settings.
 */
public class MainActivity extends Activity {
    GameLayout layout;
    private MenuItem settingsMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new GameLayout(this);
        setContentView(layout);
        if (savedInstanceState != null)
            layout.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        layout.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!layout.handleBack())
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        layout.userName = settings.getString("userName", "");
        layout.password = settings.getString("password", "");
        layout.preferAlt = settings.getBoolean("preferAlt", false);
        layout.compactLayout = settings.getBoolean("compactLayout", false);
        layout.hideBoardWeb = settings.getBoolean("hideBoardWeb", false);
        Set<String> columns = settings.getStringSet("moveIndexes", Collections.<String>emptySet());
        layout.moveIndexes = new int[columns.size()];
        int i = 0;
        for (String column : columns)
            layout.moveIndexes[i++] = Integer.parseInt(column);
        layout.boardView.game.visibleLimit = Integer.parseInt(settings.getString("visibleLimit", "8"));
        // the first login
        if (!layout.userName.isEmpty() && !layout.password.isEmpty() && layout.currentKey == null)
            layout.startLogin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        layout.uploadMenuItem = menu.add(R.string.upload);
        layout.refreshMenuItem = menu.add(R.string.refresh);
        layout.pasteMenuItem = menu.add(R.string.paste);
        settingsMenuItem = menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        layout.updateMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == layout.uploadMenuItem)
            layout.uploadGame();
        else if (item == layout.refreshMenuItem)
            layout.startLogin();
        else if (item == layout.pasteMenuItem) {
            layout.boardView.game.parseMoves(layout.clipboard.getText().toString());
            layout.boardView.invalidate();
        } else if (item == settingsMenuItem)
            startActivity(new Intent(this, SettingsActivity.class));
        else
            return super.onOptionsItemSelected(item);
        return true;
    }
}
