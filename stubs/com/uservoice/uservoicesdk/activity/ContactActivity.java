// Stand-in for the UserVoice SDK's contact form: a screen with a message box and a send button
// that closes it.
package com.uservoice.uservoicesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ContactActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new EditText(this));
        Button send = new Button(this);
        send.setText("Send");
        // Send only closes the screen; unlike the SDK's form, nothing is submitted.
        send.setOnClickListener(view -> finish());
        layout.addView(send);
        setContentView(layout);
    }
}
