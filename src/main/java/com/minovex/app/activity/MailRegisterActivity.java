/*
 * Takes an email address from the text field and checks it with TStringUtils.isEmail. A valid
 * address is passed to MailRegisterNextActivity under the "account" key, and an invalid one shows
 * an error prompt. The back button leaves through back().
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;

public class MailRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.tv_mail)
	private TextView tv_mail;
	@InjectView(id = R.id.btn_next)
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void registerListener() {
		this.btn_back.setOnClickListener(this);
		this.btn_next.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_next:
			// The field text goes through TStringUtils.delSpace before validation, so the value
			// checked and passed on is the processed string rather than the raw input.
			String mail = TStringUtils.delSpace(tv_mail.getText().toString());
			if (!TStringUtils.isEmail(mail)) {
				SimplePrompt.getIntance().showErrorMessage(this, "请输入正确的邮箱地址");
			} else {
				Bundle bundle = new Bundle();
				// MailRegisterNextActivity reads this key from its intent extras in onCreate.
				bundle.putString("account", mail);
				startActivity(this, MailRegisterNextActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}

}
