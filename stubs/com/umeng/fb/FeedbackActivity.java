// Stand-in for the feedback screen of the Umeng feedback SDK (not served by any registry): a text
// box, a submit button and, after setGoBackButtonVisible, a back button. Submit keeps the text
// through UMFeedbackService and closes the screen.
// Register it in the manifest: <activity android:name="com.umeng.fb.FeedbackActivity"/>.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Feedback");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		final EditText content = new EditText(this);
		content.setHint("Your feedback");
		content.setMinLines(4);
		root.addView(content);

		Button submit = new Button(this);
		submit.setText("Submit");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = content.getText().toString();
				if (!TextUtils.isEmpty(text.trim())) {
					UMFeedbackService.submit(text);
					finish();
				}
			}
		});
		root.addView(submit);

		if (UMFeedbackService.goBackButtonVisible) {
			Button back = new Button(this);
			back.setText("Back");
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			root.addView(back);
		}
		setContentView(root);
	}
}
