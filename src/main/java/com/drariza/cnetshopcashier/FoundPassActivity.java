package com.drariza.cnetshopcashier;

import android.os.Bundle;
import android.widget.EditText;

import com.drariza.server.WebPostAndroidWorker;

/**
 * 找回密码：给帐号设置新的登录密码
 */
public class FoundPassActivity extends PostFormActivity {
	private EditText et_phone = null;
	private EditText et_newpass = null;
	private EditText et_repeatpass = null;

	public FoundPassActivity() {
		super(R.layout.foundpass, "找回密码", "确定", WebPostAndroidWorker.weburl_passwordpage,
				"正在提交...", "新密码设置成功，请登录!", "设置失败?");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_newpass = (EditText) findViewById(R.id.et_newpass);
		et_repeatpass = (EditText) findViewById(R.id.et_repeatpass);
	}

	@Override
	protected String requestBody() {
		String phone = et_phone.getText().toString().trim();
		String newpass = et_newpass.getText().toString();
		if (phone.length() != 11 || newpass.isEmpty()) {
			toast("请输入11位手机号码和新密码!");
		} else if (!newpass.equals(et_repeatpass.getText().toString())) {
			toast("两次输入的新密码不一致!");
		} else {
			return "code=update-password&phone=" + phone
					+ "&newpassword=" + GlobalVar.encodeUtf8(newpass);
		}
		return null;
	}
}
