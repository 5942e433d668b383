/*
 * Shows a title-less dialog whose radio group reflects the stored list order. It writes the new
 * order to preferences as soon as the user checks a button, then closes.
 */
package com.tallatix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

import com.tallatix.util.PrefsHelper;

import diy.photo.editor.frame.live.wallpaper.R;

/**
 * Lets the user pick the order of the resource lists. The choice is stored under
 * "list_sort_type" ("popularSort" or "newSort"), and picking one closes the dialog; the home screen
 * compares the stored value on dismiss.
 */
public class SortDialog extends Dialog {

    /**
     * Kept as the context for reading and writing the preference.
     */
    private Activity activity;

    public SortDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sort);

        RadioGroup sortGroup = (RadioGroup) findViewById(R.id.sort_rg);
        // The current order is checked before the listener is set, so it is not stored again.
        String sortType = PrefsHelper.getString(activity, "list_sort_type", "popularSort");
        // Any stored value other than "newSort", such as the default "popularSort", checks the
        // popular button.
        sortGroup.check("newSort".equals(sortType) ? R.id.sort_rb_new : R.id.sort_rb_popular);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the new button stores "popularSort".
                PrefsHelper.putString(activity, "list_sort_type",
                        checkedId == R.id.sort_rb_new ? "newSort" : "popularSort");
                // The value is written before dismissing, so dismiss listeners already read the
                // new order.
                dismiss();
            }
        });
    }
}
