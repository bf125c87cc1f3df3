/*
 * Shows one of two panels of the context_action layout, chosen by the type given to the
 * constructor: type 0 is a progress panel with an optional message, type 1 a titled notice whose
 * confirm button closes the dialog only when Utils reports a network connection. Title and message
 * are read once in onCreate, so they must be set before the dialog is first shown; any other type
 * leaves every panel hidden.
 */
package com.sydeno.app.kunglin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.Utils;

public class ContextDialog extends Dialog {

	private Context mContext;
	private int mType;
	private String mTitleText = null;
	private String mBodyText = null;

	public ContextDialog(Context context, int type) {
		super(context);
		mContext = context;
		mType = type;
	}

	public void setTitle(String title) {
		mTitleText = title;
	}

	public void setMessage(String msg) {
		mBodyText = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.context_action);

		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
		// Together with FLAG_DIM_BEHIND below, 0.7 darkens what is behind the dialog by 70%.
		lpWindow.dimAmount = 0.7f;
		lpWindow.windowAnimations = android.R.style.Animation_Dialog;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tv_title = findViewById(R.id.tv_confirm_dialog_title);
		TextView tv_body = findViewById(R.id.tv_confirm_dialog_body);

		// Everything is hidden first so each case turns on only the views it needs.
		findViewById(R.id.ll_progress).setVisibility(View.GONE);
		findViewById(R.id.pb_progress).setVisibility(View.GONE);
		findViewById(R.id.ll_confirm_dialog).setVisibility(View.GONE);
		findViewById(R.id.tv_confirm_dialog_body).setVisibility(View.GONE);

		tv_title.setVisibility(View.GONE);

		switch (mType) {
		// progress dialog
		case 0:
			TextView tv_install_desc = findViewById(R.id.tv_progress_body);
			findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.pb_progress).setVisibility(View.VISIBLE);

			// A null or empty message keeps the text the layout defines.
			if (mBodyText != null && mBodyText.length() > 0)
				tv_install_desc.setText(mBodyText);

			break;

		// network notice that stays open while there is no connection
		case 1:
			tv_title.setVisibility(View.VISIBLE);
			tv_body.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_confirm_dialog).setVisibility(View.VISIBLE);

			if (mTitleText != null && mTitleText.length() > 0)
				tv_title.setText(mTitleText);

			if (mBodyText != null && mBodyText.length() > 0)
				tv_body.setText(mBodyText);

			Button bt_confirm = findViewById(R.id.bt_confirm_dialog);
			bt_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mType == 1) {
						// With no connection show() leaves the dialog up, so the notice stays
						// until Utils.checkConnectNetworkType reports a network.
						if (!Utils.checkConnectNetworkType(mContext)) {
							show();
						} else {
							dismiss();
						}
					} else {
						dismiss();
					}
				}
			});

			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
