package talnotor.renjutools;

import android.content.Context;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * One table row per form control: inputType 1 is a text field, 0 a submit button and 2 a
 * drop-down. Labels go in the first cell.
 */
public class FormRow extends TableRow {


    FormRow(Context context, org.jsoup.nodes.Element element) {
        super(context);
        context.getString(R.string.text);

        switch (element.tagName()) {
            case "input": {
                String type = element.attributes().get(context.getString(R.string.type));
                switch (type) {
                    case "text":
                        inputType = 1;
                        break;
                    case "submit":
                        inputType = 0;
                        break;
                    default:
                        inputType = -1;
                        break;
                }
                switch (inputType) {
                    case 1:
                        label = new TextView(context);
                        label.setText(element.parent().parent().child(0).text());
                        // Children of a TableRow get TableRow.LayoutParams, a subclass of
                        // LinearLayout.LayoutParams, so the cast holds. The params exist only
                        // after addView.
                        addView(label);
                        ((LinearLayout.LayoutParams) label.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        fieldName = element.attributes().get(context.getString(R.string.name));
                        textInput = new EditText(context);
                        addView(textInput);
                        ((LinearLayout.LayoutParams) textInput.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        break;

                    case 0:
                        // The empty label fills the first cell so the button lines up with the
                        // other rows' controls.
                        label = new TextView(context);
                        addView(label);
                        fieldName = element.attributes().get(context.getString(R.string.name));
                        submitButton = new Button(context);
                        submitButton.setText(element.attributes().get(context.getString(R.string.value)));
                        submitButton.setAllCaps(false);
                        addView(submitButton);
                        submitButton.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                break;
            }
            case "select": {
                inputType = 2;
                label = new TextView(context);
                label.setText(element.parent().parent().child(0).text());
                addView(label);
                ((LinearLayout.LayoutParams) label.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
                fieldName = element.attributes().get(context.getString(R.string.name));
                int optionCount = element.children().size();
                SelectOption[] options = new SelectOption[optionCount];
                int selectedIndex = -1;
                for (int i = 0; i < optionCount; ++i) {
                    org.jsoup.nodes.Element option = element.child(i);
                    // If several options carry the attribute, the last one wins.
                    if (option.attributes().hasKey(context.getString(R.string.selected)))
                        selectedIndex = i;
                    options[i] = new SelectOption(option.attributes().get(context.getString(R.string.value)), option.text());
                }
                // The Spinner constructor that takes a mode exists from Honeycomb (API 11) on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    selector = new Spinner(context, Spinner.MODE_DROPDOWN);
                else
                    selector = new Spinner(context);
                ArrayAdapter<SelectOption> adapter = new ArrayAdapter<SelectOption>(context, android.R.layout.simple_spinner_item, options);
                selector.setAdapter(adapter);
                if (selectedIndex != -1)
                    selector.setSelection(selectedIndex);
                else
                    selector.setSelected(false);
                addView(selector);
                ((LinearLayout.LayoutParams) selector.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
                break;
            }
        }
    }

    /**
     * Type 0 returns the button text after a regex replaceAll using resource strings. Type 2
     * returns the option's value rather than its text. Type -1 returns an empty string.
     */
    public String getValue() {
        String result = "";
        switch (inputType) {
            case 0:
                result = submitButton.getText().toString().replaceAll(getContext().getString(R.string._space_), getContext().getString(R.string._plus_));
                break;
            case 1:
                result = textInput.getText().toString();
                break;
            case 2:
                result = ((SelectOption) selector.getSelectedItem()).value;
                break;
        }
        return result;
    }


    TextView label;
    Button submitButton;
    EditText textInput;
    Spinner selector;
    public String fieldName;
    // -1 marks rows without a supported control
    public int inputType = -1;
}
