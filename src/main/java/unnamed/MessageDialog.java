/*
 * Shows plain text in a custom layout, with a close button that dismisses the dialog; the text is
 * stored at construction and set on its view in onCreate.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageDialog extends AlertDialog {

	private TextView messageView;
	private ImageView closeButton;
	private ImageView leftIcon;
	private ImageView rightIcon;
	private String text;

	private void bindIcons() {
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		rightIcon = (ImageView) findViewById(R.id.right_icon);
	}

	private void bindViews() {
		messageView = (TextView) findViewById(R.id.mt_plain_text_message);
		closeButton = (ImageView) findViewById(R.id.bt_close_alert);
		messageView.setText(text);
		closeButton.setOnClickListener(new DismissListener(this));
	}

	public MessageDialog(Context context, String text) {
		super(context);
		this.text = text;
	}

	public ImageView getLeftIcon() {
		return leftIcon;
	}

	public ImageView getRightIcon() {
		return rightIcon;
	}

	@Override
	protected void onCreate(Bundle icio) {
		super.onCreate(icio);
		setContentView(R.layout.dialog);
		// Views are looked up only after setContentView, so getLeftIcon and getRightIcon return
		// null until the dialog is created.
		bindViews();
		bindIcons();
	}
}
