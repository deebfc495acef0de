package com.drariza.manager;

import android.os.Bundle;
import android.widget.EditText;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PostFormActivity;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;

/**
 * 用户反馈：把意见或建议发送到服务器
 */
public class MessageActivity extends PostFormActivity {
	private EditText et_message = null;

	public MessageActivity() {
		super(R.layout.inputdata, "用户反馈", "提交", WebPostAndroidWorker.weburl_messagepage,
				"正在提交...", "提交成功，谢谢您的反馈!", "提交失败?");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		et_message = (EditText) findViewById(R.id.et_data);
		et_message.setHint("请输入您的意见或建议");
		et_message.setMinLines(5);
	}

	@Override
	protected String requestBody() {
		String message = et_message.getText().toString().trim();
		if (message.isEmpty()) {
			toast("反馈内容不能为空!");
			return null;
		}
		return "code=put-user-message&phone=" + GlobalVar.current_phone
				+ "&workerid=" + GlobalVar._staff_phone + "&message=" + GlobalVar.encodeUtf8(message);
	}
}
