package com.pelsalia.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsalia.R;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

/**
 * Opens the link the last notification left under "URL" (SplashActivity stores it): a page of
 * the app as that page, any other address in BlankWebview.
 */
public class NotifyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        TextView messageView = findViewById(R.id.notify_text);
        String url = Util.retrieveStringFromSharedPref(this, "URL");
        if (url.isEmpty()) {
            messageView.setText("There is no notification to show");
        } else {
            messageView.setText(url);
            // Mode 3 opens the page and closes this screen; an address outside the app leaves
            // the mode unused, so it is cleared again.
            StaticValues.AUTOLOAD = 3;
            Util.loadURLPage(this, url, MainActivity.displayPages);
            StaticValues.AUTOLOAD = 0;
        }
    }
}
