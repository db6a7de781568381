/*
 * Sets a preference's summary to the display text of its new value and always accepts the change.
 * Multi-select handling runs only on HONEYCOMB and later.
 */
package talnotor.renjutools;

import android.os.Build;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;

import java.util.HashSet;
import java.util.Set;

final class SummaryUpdater implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        CharSequence summary;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && preference instanceof MultiSelectListPreference) {
            MultiSelectListPreference multiSelectPreference = (MultiSelectListPreference) preference;
            CharSequence [] entries = multiSelectPreference.getEntries();
            Set<String> summarySet = new HashSet<String>();
            // Each stored value is mapped to its display entry, and values with no entry are
            // skipped; HashSet's toString gives a bracketed, comma-separated list in no fixed
            // order.
            for (String selectedValue : (Set<String>) value) {
                int index = multiSelectPreference.findIndexOfValue(selectedValue);
                if (index  >= 0)
                    summarySet.add(entries[index].toString());
            }
            summary = summarySet.toString();
        } else
            if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value.toString());
            // A value with no matching entry leaves the list preference with no summary.
            if (index < 0)
                summary = null;
            else
                summary = listPreference.getEntries()[index];
        } else
            summary = value.toString();
        preference.setSummary(summary);
        return true;
    }
}
