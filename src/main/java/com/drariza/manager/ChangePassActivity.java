package com.drariza.manager;

import android.os.Bundle;
import android.widget.EditText;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PostFormActivity;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;

/**
 * 密码管理：修改当前登录帐号（管理员或员工）的登录密码
 */
public class ChangePassActivity extends PostFormActivity {
	private EditText et_oldpass = null;
	private EditText et_newpass = null;
	private EditText et_repeatpass = null;

	public ChangePassActivity() {
		super(R.layout.changepass, "密码管理", "修改", WebPostAndroidWorker.weburl_passwordpage,
				"正在修改密码...", "密码修改成功!", "修改失败?");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		et_oldpass = (EditText) findViewById(R.id.et_oldpass);
		et_newpass = (EditText) findViewById(R.id.et_newpass);
		et_repeatpass = (EditText) findViewById(R.id.et_repeatpass);
	}

	@Override
	protected String requestBody() {
		String newpass = et_newpass.getText().toString();
		if (newpass.isEmpty()) {
			toast("新密码不能为空!");
		} else if (!newpass.equals(et_repeatpass.getText().toString())) {
			toast("两次输入的新密码不一致!");
		} else {
			return "code=change-password&phone=" + GlobalVar.current_phone
					+ "&user=" + GlobalVar._staff_phone
					+ "&oldpassword=" + GlobalVar.encodeUtf8(et_oldpass.getText().toString())
					+ "&newpassword=" + GlobalVar.encodeUtf8(newpass);
		}
		return null;
	}
}
