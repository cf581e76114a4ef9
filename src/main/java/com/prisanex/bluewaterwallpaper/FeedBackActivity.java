/*
 * On Send, the typed text becomes the body of an ACTION_SEND intent with the app name in the
 * subject. It is wrapped in a chooser and started. The screen then closes straight away, without
 * waiting for the mail app.
 */
package com.prisanex.bluewaterwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Lets the user write feedback and hands it to a mail app, then finishes with RESULT_OK.
 */
public class FeedBackActivity extends AppCompatActivity {

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		final EditText etFeedback = findViewById(R.id.etFeedback);
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick ( View v ) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// This mail MIME type narrows the chooser to email apps.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
				intent.putExtra(Intent.EXTRA_TEXT, etFeedback.getText().toString());
				startActivity(Intent.createChooser(intent, "Send feedback"));
				// Set before finish(), so the caller gets RESULT_OK even if the chooser is
				// cancelled. Empty text is sent as it is.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
