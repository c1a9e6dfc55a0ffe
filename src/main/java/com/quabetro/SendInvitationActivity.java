/*
 * Shows one row for each name in the launching intent's "users" array, each with an email field,
 * and collects the typed addresses into userEmail by row position. Each row's EditText carries its
 * position as its tag. A watcher, attached once when a row view is first inflated, writes into the
 * slot named by that tag at the moment of each change, so recycled rows still update the right
 * name. The OK button sends the whole array as email recipients through a chooser, and the back
 * image finishes the activity.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class SendInvitationActivity extends Activity {

	private Context mContext;
	private String users[];
	private String userEmail[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView adds content, or the framework
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_invitation);
		mContext = this;
		// The intent must carry extras with a "users" string array, and its length fixes both the
		// row count and the size of userEmail.
		users = getIntent().getExtras().getStringArray("users");
		// The address typed for each name, by its position in users; names never shown stay null.
		userEmail = new String[users.length];
		Log.e("users :: Size  ", "" + users.length);
		final ListView lv = (ListView) SendInvitationActivity.this
				.findViewById(R.id.lv);
		lv.setAdapter(new InvitationAdapter());

		((Button) findViewById(R.id.activity_invitation_btn_ok))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intentEmail = new Intent(
								android.content.Intent.ACTION_SEND);
						// The whole array goes in, so slots for rows never shown or edited are
						// passed as null.
						intentEmail.putExtra(Intent.EXTRA_EMAIL, userEmail);
						intentEmail.putExtra(Intent.EXTRA_SUBJECT,
								"Invitation on Quabetro App");
						intentEmail
								.putExtra(
										Intent.EXTRA_TEXT,
										SendInvitationActivity.this
												.getResources()
												.getString(
														R.string.share_text_whatsapp));
						// The message/rfc822 type narrows the chooser to apps that handle email
						// messages.
						intentEmail.setType("message/rfc822");
						SendInvitationActivity.this
								.startActivity(Intent.createChooser(
										intentEmail,
										"Choose an email provider :"));

					}
				});

		((ImageView) findViewById(R.id.activity_invitation_iv_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the slide transition is played here; the request code, result and data are ignored.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// InvitationAdapter

	class InvitationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.itemview_send_invitation, null);
				holder = new ViewHolder();
				try {
					holder.tagTxtView = (TextView) convertView
							.findViewById(R.id.invitation_txtview_name);

					holder.mEditText = (EditText) convertView
							.findViewById(R.id.invitation_et_email);
					convertView.setTag(holder);
					// The watcher reads the tag on each change rather than capturing a position,
					// since this view is reused for other rows.
					final EditText email = holder.mEditText;
					email.addTextChangedListener(new TextWatcher() {
						public void afterTextChanged(Editable s) {
							// Relies on getView having set an Integer tag before any text reaches
							// the field.
							userEmail[(Integer) email.getTag()] = s.toString();
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
					});
				} catch (NullPointerException e) {

					e.printStackTrace();
				}

			} else {
				// A recycled view reuses its cached holder and its existing watcher.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tagTxtView.setText(getResources().getString(R.string.name)
					+ " : " + users[position]);
			// The tag is set first, so the watcher files the restored text under this row's name.
			holder.mEditText.setTag(position);
			holder.mEditText.setText(userEmail[position]);

			return convertView;
		}

	}

	// ViewHolder

	class ViewHolder {

		public TextView tagTxtView;
		public EditText mEditText;

	}
}
