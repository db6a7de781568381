package talnotor.renjutools;

/**
 * One option of a form's drop-down: the adapter shows its text, and the form posts its value.
 */
public class SelectOption {
    public final String value, text;

    public SelectOption(String value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
