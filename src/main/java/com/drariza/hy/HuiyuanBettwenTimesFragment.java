package com.drariza.hy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/*
 会员流水报表：时间段内一类会员流水的列表及合计
 type 0 充值流水(magic 0); 1 消费流水(magic 6); 2 积分流水(magic 1 加积分, 2 减积分, 3 建会员积分, 5 兑换商品)
*/
public class HuiyuanBettwenTimesFragment extends Fragment {
	private static final String[] MAGIC_NAMES = {"充值", "加积分", "减积分", "建会员积分", "使用", "兑换商品", "消费"};
	private static final int[][] TYPE_MAGICS = {{0}, {6}, {1, 2, 3, 5}};

	private LinearLayout ll_tablecontent = null;
	private TextView tv_total = null;

	public static HuiyuanBettwenTimesFragment newInstance(String startdt, String stopdt, String label, int type) {
		HuiyuanBettwenTimesFragment fragment = new HuiyuanBettwenTimesFragment();
		Bundle args = new Bundle();
		args.putString("startdt", startdt);
		args.putString("stopdt", stopdt);
		args.putString("label", label);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.huiyuan_waters, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.tv_title)).setText(args.getString("label") + "\n["
				+ args.getString("startdt") + " 至 " + args.getString("stopdt") + "]");
		ll_tablecontent = (LinearLayout) view.findViewById(R.id.ll_tablecontent);
		tv_total = (TextView) view.findViewById(R.id.tv_total);

		new QueryWatersTask(args.getInt("type")).execute("code=query-huiyuan-waters-by-dt"
				+ "&phone=" + GlobalVar.current_phone
				+ "&startdt=" + GlobalVar.encodeUtf8(args.getString("startdt"))
				+ "&stopdt=" + GlobalVar.encodeUtf8(args.getString("stopdt")) + "&magic=");
		return view;
	}

	private class QueryWatersTask extends AsyncTask<String, Void, Boolean> {
		private final int[] magics;
		private List<String> rows = new ArrayList<String>();
		private float total = 0;

		QueryWatersTask(int type) {
			magics = TYPE_MAGICS[type >= 0 && type < TYPE_MAGICS.length ? type : 0];
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			String getr = WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_huiyuanpage, strings[0]);
			try {
				JSONArray jArray = ((JSONObject) new JSONTokener(getr).nextValue()).getJSONArray("waters");
				for (int i = 0; i < jArray.length(); ++i) {
					JSONObject j = jArray.getJSONObject(i);
					int magic = j.getInt("magic");
					for (int m : magics) {
						if (m == magic) {
							// 减积分和兑换商品扣减积分
							float data = (2 == magic || 5 == magic ? -1 : 1) * (float) j.getDouble("data");
							total += data;
							rows.add(j.getString("waterdt") + "  " + j.getString("hyname") + "  " + MAGIC_NAMES[magic]
									+ "  " + GlobalVar.getSmartF(data) + "  " + j.getString("info"));
						}
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isAdded()) {
				return;
			}
			if (result) {
				for (String row : rows) {
					TextView tv = new TextView(getActivity());
					tv.setText(row);
					ll_tablecontent.addView(tv);
				}
				tv_total.setText("合计: " + GlobalVar.getSmartF(total) + "  (" + rows.size() + "笔)");
			} else {
				Toast.makeText(getActivity(), "访问失败?", Toast.LENGTH_LONG).show();
			}
		}
	}
}
