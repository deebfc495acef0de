package com.drariza.cnetshopcashier;

import android.os.Bundle;
import android.widget.EditText;

import com.drariza.server.WebPostAndroidWorker;

/**
 * 注册新用户：手机号码作帐号，登录密码和店铺名称
 */
public class RegisterActivity extends PostFormActivity {
	private EditText et_phone = null;
	private EditText et_shopname = null;
	private EditText et_newpass = null;
	private EditText et_repeatpass = null;

	public RegisterActivity() {
		super(R.layout.register, "注册新用户", "注册", WebPostAndroidWorker.weburl_registeruser,
				"正在注册...", "注册成功，请登录!", "注册失败?");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_shopname = (EditText) findViewById(R.id.et_shopname);
		et_newpass = (EditText) findViewById(R.id.et_newpass);
		et_repeatpass = (EditText) findViewById(R.id.et_repeatpass);
	}

	@Override
	protected String requestBody() {
		String phone = et_phone.getText().toString().trim();
		String shopname = GlobalVar.clearSpecialSymbols(et_shopname.getText().toString());
		String password = et_newpass.getText().toString();
		if (phone.length() != 11) {
			toast("请输入11位手机号码!");
		} else if (shopname.isEmpty() || password.isEmpty()) {
			toast("店铺名称和密码不能为空!");
		} else if (!password.equals(et_repeatpass.getText().toString())) {
			toast("两次输入的密码不一致!");
		} else {
			return "code=register-user&phone=" + phone + "&password="
					+ GlobalVar.encodeUtf8(password) + "&name=" + GlobalVar.encodeUtf8(shopname);
		}
		return null;
	}
}
