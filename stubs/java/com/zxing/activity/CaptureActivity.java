// Stand-in for the camera code scanner com.zxing.activity.CaptureActivity, a device feature that
// is not rebuilt here: a plain screen (layout capture) where the code is typed; OK returns it as
// the extra "result" with RESULT_OK. The extra "title" is its title.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drariza.cnetshopcashier.R;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		final EditText codeView = (EditText) findViewById(R.id.et_capturecode);
		Button okButton = (Button) findViewById(R.id.bt_captureok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeView.getText().toString().trim();
				if (code.length() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("result", code));
					finish();
				}
			}
		});
	}
}
