/*
 * Untitled dialog that offers three ways to send the same invitation text: SMS, email or the
 * system share sheet. Each tap starts the matching chooser and then dismisses the dialog. Every
 * dismissal, including one from the back key, reports onConfirm to the listener.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class InviteFriendDialog extends Dialog implements View.OnClickListener {
	public static final String TAG = InviteFriendDialog.class.getSimpleName();
	/**
	 * Field initializers run after super(context), so getContext() already returns the context
	 * here; both strings are read once per dialog.
	 */
	private final String message = getContext().getString(R.string.menu_friend_msg);
	private final String title = getContext().getString(R.string.menu_friend);

	private InviteFriendDialogEventListener fEventListener = nullListener;

	private TextView fInviteBySmsTextView;
	private TextView fInviteByEmailTextView;
	private TextView fInviteByShareTextView;

	private static final InviteFriendDialogEventListener nullListener = new InviteFriendDialogEventListener() {
		@Override
		public void onConfirm(InviteFriendDialog dialog) {
			// Do nothing
		}
	};

	public InviteFriendDialog(Context context) {
		super(context);
		initContentView();
	}

	public void setEventListener(InviteFriendDialogEventListener eventListener) {
		fEventListener = eventListener == null ? nullListener : eventListener;
	}

	// //////////////// Initialization ////////////////
	private void initContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.invite_friend_dialog);
		fInviteBySmsTextView = (TextView) findViewById(R.id.TextView_invite_friend_dialog_sms);
		fInviteBySmsTextView.setOnClickListener(this);
		fInviteByEmailTextView = (TextView) findViewById(R.id.TextView_invite_friend_dialog_email);
		fInviteByEmailTextView.setOnClickListener(this);
		fInviteByShareTextView = (TextView) findViewById(R.id.TextView_invite_friend_dialog_share);
		fInviteByShareTextView.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Calls onConfirm on every dismissal, whether or not a share option was tapped.
	 */
	public void dismiss() {
		super.dismiss();
		fEventListener.onConfirm(this);
	}

	@Override
	public void onClick(View v) {
		// Ids are matched against resource constants; any other view falls through and still
		// dismisses.
		switch (v.getId()) {
		case (R.id.TextView_invite_friend_dialog_sms):
			shareSms();
			break;
		case (R.id.TextView_invite_friend_dialog_email):
			shareEmail();
			break;
		case (R.id.TextView_invite_friend_dialog_share):
			shareDafault();
			break;
		default:
			break;
		}
		dismiss();
	}

	private void shareDafault() {
		Intent fIntent = new Intent(Intent.ACTION_SEND);
		fIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The chooser, titled with the menu string, offers each app that accepts plain text.
		fIntent.setType("text/plain");
		fIntent.putExtra(Intent.EXTRA_TEXT, message);
		fIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(Intent.createChooser(fIntent, title));
	}

	private void shareEmail() {
		Intent fIntent = new Intent(Intent.ACTION_SEND);
		fIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The message/rfc822 type narrows the chooser to email apps, which also receive the
		// subject.
		fIntent.setType("message/rfc822");
		fIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		fIntent.putExtra(Intent.EXTRA_TEXT, message);
		fIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(Intent.createChooser(fIntent, title));
	}

	private void shareSms() {
		Intent fIntent = new Intent(Intent.ACTION_VIEW);
		// A bare sms: URI opens a messaging app with no recipient; sms_body prefills the text.
		fIntent.setData(Uri.parse("sms:"));
		fIntent.putExtra("sms_body", message);
		fIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(Intent.createChooser(fIntent, title));
	}

	public interface InviteFriendDialogEventListener {
		void onConfirm(InviteFriendDialog dialog);
	}

}
