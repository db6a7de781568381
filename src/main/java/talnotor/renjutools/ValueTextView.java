package talnotor.renjutools;

import android.widget.TextView;

public class ValueTextView extends TextView {
    public String label;
    public int value;

    /**
     * Only subclasses can call this. It passes a null Context to TextView.
     */
    protected ValueTextView() {
        super(null);
    }
}
