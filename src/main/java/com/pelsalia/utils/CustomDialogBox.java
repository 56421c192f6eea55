package com.pelsalia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsalia.R;
import com.pelsalia.interfaces.DialogResponse;

/**
 * A dialog with an icon, a title, a message and a positive button. The button reports success to
 * the DialogResponse together with the purpose flags and link, then closes the dialog. Only the
 * positive button is built; the negative button and the other options are accepted but unused.
 */
public class CustomDialogBox extends Dialog {

    public CustomDialogBox(Activity activity, Drawable icon, String title, String message,
                           boolean showNegativeButton, String negativeText,
                           boolean showPositiveButton, String positiveText, boolean isExit,
                           boolean isRateUs, boolean isFavourite, boolean isInvite,
                           boolean isLink, String link, DialogResponse response) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        ((ImageView) findViewById(R.id.dialog_icon)).setImageDrawable(icon);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        Button positiveButton = findViewById(R.id.dialog_positive);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(view -> {
            response.processFinish(true, isRateUs, isFavourite, isInvite, link, 0);
            dismiss();
        });
    }
}
