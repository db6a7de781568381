package talnotor.renjutools;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.Map;

/**
 * The settings screen. The user name and the two lists show their values as summaries.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        SummaryUpdater summaryUpdater = new SummaryUpdater();
        Map<String, ?> values = getPreferenceManager().getSharedPreferences().getAll();
        for (String key : new String[] {"userName", "moveIndexes", "visibleLimit"}) {
            Preference preference = findPreference(key);
            preference.setOnPreferenceChangeListener(summaryUpdater);
            if (values.get(key) != null)
                summaryUpdater.onPreferenceChange(preference, values.get(key));
        }
    }
}
