package com.drariza.hy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.PostTask;
import com.drariza.server.WebPostAndroidWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/*
 会员管理：会员列表（姓名、手机、余额、积分），添加会员；菜单打开会员统计报表和流水报表
*/
public class HuiyuanManage extends ListActivity {
	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> hylist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle("会员管理");

		final ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hylist);
		setListAdapter(mAdapter);

		new QueryHuiyuansTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.huiyuan_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.addtion_item:
				addOneHuiyuan();
				return true;
			case R.id.hy_tongji_item:
				startActivity(new Intent(this, HuiyuanTongjiReports.class));
				return true;
			case R.id.hy_chongzhi_item:
				startWaterReports(0);
				return true;
			case R.id.hy_xiaofei_item:
				startWaterReports(1);
				return true;
			case R.id.hy_jifen_item:
				startWaterReports(2);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 0表示充值;1表示消费;2表示积分
	private void startWaterReports(int type) {
		startActivity(new Intent(this, HuiyuanTongjiWaterReports.class).putExtra("type", type));
	}

	private void addOneHuiyuan() {
		final View view = getLayoutInflater().inflate(R.layout.huiyuan_add, null);
		new AlertDialog.Builder(this).setTitle("添加会员")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = GlobalVar.clearSpecialSymbols(((EditText) view.findViewById(R.id.et_hyname)).getText().toString());
						String phone = GlobalVar.clearSpecialSymbols(((EditText) view.findViewById(R.id.et_hyphone)).getText().toString());
						String jifen = ((EditText) view.findViewById(R.id.et_hyjifen)).getText().toString().trim();
						if (!name.isEmpty()) {
							new InsertHuiyuanTask().execute("code=insert-huiyuan"
									+ "&phone=" + GlobalVar.current_phone
									+ "&name=" + GlobalVar.encodeUtf8(name)
									+ "&hyphone=" + GlobalVar.encodeUtf8(phone)
									+ "&jifen=" + (jifen.isEmpty() ? "0" : GlobalVar.encodeUtf8(jifen))
									+ "&workerid=" + GlobalVar._staff_phone);
						}
					}
				})
				.setNegativeButton("取消", null)
				.setCancelable(false)
				.show();
	}

	private class InsertHuiyuanTask extends PostTask {
		InsertHuiyuanTask() {
			super(HuiyuanManage.this, WebPostAndroidWorker.weburl_huiyuanpage, "正在保存数据...");
		}

		@Override
		protected void onSuccess() {
			new QueryHuiyuansTask().execute();
		}

		@Override
		protected void onFailure(String result) {
			Toast.makeText(HuiyuanManage.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
		}
	}

	private class QueryHuiyuansTask extends AsyncTask<Void, Void, Boolean> {
		private ArrayList<String> rows = new ArrayList<String>();

		@Override
		protected Boolean doInBackground(Void... v) {
			String getr = WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_huiyuanpage,
					"code=query-huiyuan-all&phone=" + GlobalVar.current_phone);
			try {
				JSONArray jArray = ((JSONObject) new JSONTokener(getr).nextValue()).getJSONArray("huiyuans");
				for (int i = 0; i < jArray.length(); ++i) {
					JSONObject j = jArray.getJSONObject(i);
					rows.add(j.getString("name") + "  " + j.getString("phone")
							+ "\n余额: " + GlobalVar.getSmartF((float) j.getDouble("money"))
							+ "  积分: " + GlobalVar.getSmartF((float) j.getDouble("jifen")));
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				hylist.clear();
				hylist.addAll(rows);
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(HuiyuanManage.this, "访问失败?", Toast.LENGTH_LONG).show();
			}
		}
	}
}
