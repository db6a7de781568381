package talnotor.renjutools;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

public class FormTable extends TableLayout {

    public String pageUrl, formAction;

    /**
     * Builds one FormRow per input element. Only submit rows (inputType 0) get the click listener.
     */
    FormTable(Context context, org.jsoup.nodes.FormElement form, View.OnClickListener listener) {
        super(context);
        pageUrl = form.baseUri();
        formAction = form.attr(getContext().getString(R.string.action));
        org.jsoup.select.Elements inputs = form.elements();
        for (int i = 0; i < inputs.size(); ++i) {
            FormRow formRow = new FormRow(context, inputs.get(i));
            addView(formRow);
            if (formRow.inputType == 0) {
                formRow.submitButton.setOnClickListener(listener);
            }
        }
    }

    /**
     * Flat name/value pairs, e.g. two rows give {name0, value0, name1, value1}. Every child must
     * be a FormRow.
     */
    public String[] getFormData() {
        String[] data = new String[getChildCount() * 2];
        for (int i = 0; i < getChildCount(); ++i) {
            FormRow row = (FormRow)getChildAt(i);
            data[i * 2] = row.fieldName;
            data[i * 2 + 1] = row.getValue();
        }
        return data;
    }
}
