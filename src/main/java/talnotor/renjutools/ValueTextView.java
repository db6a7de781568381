package talnotor.renjutools;

import android.content.Context;
import android.widget.TextView;

public class ValueTextView extends TextView {
    public String label;
    public int value;

    /**
     * Only subclasses can call this.
     */
    protected ValueTextView(Context context) {
        super(context);
    }
}
