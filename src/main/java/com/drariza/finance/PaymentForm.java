/*
 * Builds the form for entering a new payment bill to a supplier, or editing one passed in under
 * the "paybillitem" extra, then posts it to the server and returns it to the caller. onCreate
 * fills the supplier, worker and settle-account spinners from the lists in GlobalVar, so a spinner
 * position is also an index into that list. A background task then fetches every supplier's debt
 * and writes it into the shared SupplierItem objects, which refreshDebt and slotokay read.
 * slotokay checks the input, fills _datas and _okayItem, and starts the upload task. A successful
 * upload leads to the print dialog, and either choice there ends the activity with the bill as its
 * result.
 */
package com.drariza.finance;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectTimeUtil;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncPayReceBill;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.PaymentBillItem;
import com.drariza.structs.SupplierItem;
import com.drariza.updownload.UploadFiles;
import com.drariza.utils.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PaymentForm extends Activity {
	/**
	 * Its text is the bill date and time: the current time at first, or the picked or loaded
	 * value; slotokay reads it as dt.
	 */
	private Button btchoosetime=null;
	/**
	 * Form fields for the save request; slotokay refills them just before the upload task reads
	 * them.
	 */
	private Map<String, String> _datas;
	/**
	 * Bill being edited, or null when a new bill is entered; this choice decides the request code,
	 * the bill number and the result code.
	 */
	private PaymentBillItem _updatebillitem;
	/**
	 * Created once and refilled on each save; it becomes the print source and the activity result.
	 */
	private PaymentBillItem _okayItem;
	public PaymentForm()
	{
		_datas=new HashMap<String, String>();
		_updatebillitem=null;
		_okayItem=new PaymentBillItem();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		this.setTitle("付款单");
		
		ActionBar lab=this.getActionBar();
		// XOR with the current options, masked to DISPLAY_HOME_AS_UP, flips only the up-arrow bit
		// from its current state and leaves the other options alone.
		lab.setDisplayOptions(lab.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
		
		Spinner sp=(Spinner)this.findViewById(R.id.sp_supplier);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Each new supplier choice shows that supplier's debt as currently held in its
				// SupplierItem.
				refreshDebt();
				}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				}});
		
		btchoosetime=(Button)this.findViewById(R.id.btn_choosetime);
		btchoosetime.setText(GlobalVar.getCurrentTime());
		btchoosetime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SelectTimeUtil timeUtil=new SelectTimeUtil();
				timeUtil.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener() {
					@Override
					public void onSelectedReturn(String date, String time) {
						btchoosetime.setText(date+" "+time);
					}
				});	
				timeUtil.PopUpDlg(PaymentForm.this);
			}});
		
		// The adapters must be set before loadBill, because loadBill selects rows by index in
		// these adapters.
		initSupplierList();
		initWorkerList();
		initSettleAccountList();
		
		_updatebillitem=(PaymentBillItem)this.getIntent().getSerializableExtra("paybillitem");
		if(_updatebillitem!=null)
		{
			getActionBar().setSubtitle("付款单 [修改:"+_updatebillitem.number+"]");
			loadBill();
		}
		
		// Started last, so the debt shown after the reply uses the spinners already set up and any
		// supplier loadBill selected.
		new GetAllDebtsTask().execute();
	}
	/**
	 * Matches each stored key against the GlobalVar lists with compareTo==0, which means equal
	 * strings. With no match a spinner keeps its default row; with several matches the loop does
	 * not stop, so the last one wins.
	 */
	private void loadBill()
	{
		Spinner sp=(Spinner)findViewById(R.id.sp_supplier);
		for(int i=0;i<GlobalVar._supplierItems.size();i++)
		{
			if(GlobalVar._supplierItems.get(i).number.compareTo(this._updatebillitem.suppliernumber)==0)
			{
				sp.setSelection(i);
			}
		}
		sp=(Spinner)findViewById(R.id.sp_settleaccount);
		for(int i=0;i<GlobalVar._settleaccountslist.size();i++)
		{
			if(GlobalVar._settleaccountslist.get(i).id.compareTo(this._updatebillitem.settleaccountid)==0)
			{
				sp.setSelection(i);
			}
		}
		sp=(Spinner)findViewById(R.id.sp_workerman);
		for(int i=0;i<GlobalVar._workerlist.size();i++)
		{
			if(GlobalVar._workerlist.get(i).phone.compareTo(this._updatebillitem.businessman)==0)
			{
				sp.setSelection(i);
			}
		}
		EditText et=(EditText)this.findViewById(R.id.edit_money);
		et.setText(GlobalVar.getSmartF(this._updatebillitem.paymoney));
		et=(EditText)this.findViewById(R.id.edit_youhui);
		et.setText(GlobalVar.getSmartF(this._updatebillitem.youhui));
		et=(EditText)this.findViewById(R.id.edit_info);
		et.setText(_updatebillitem.info);
		
		btchoosetime.setText(this._updatebillitem.dt);
	}
	/**
	 * Relies on the supplier adapter being built from GlobalVar._supplierItems in the same order,
	 * so the selected position indexes that list.
	 */
	private void refreshDebt()
	{
		Spinner sp=(Spinner)findViewById(R.id.sp_supplier);
		int position=sp.getSelectedItemPosition();
		// no supplier selected (e.g. empty supplier list)
		if(position<0)
			return;
		String suppliernumber=GlobalVar._supplierItems.get(position).number;
		SupplierItem si=PlatformFunc.getSupplierItem(suppliernumber);
		if(si!=null)
		{
			TextView promitview=(TextView)this.findViewById(R.id.tv_debtpromit);
			Log.d("Payment debt: ", String.valueOf(si.debt));
			promitview.setText("欠供应商金额之和："+GlobalVar.getF2(si.debt)+" 元");
		}
	}
	private void initSupplierList()
	{
		// Each row reads as number and name, for example "S01 Acme"; row i stands for
		// _supplierItems.get(i).
		String[] mItems =new String[GlobalVar._supplierItems.size()];
		for (int i = 0; i < GlobalVar._supplierItems.size(); i++) {
			mItems[i] =GlobalVar._supplierItems.get(i).number+" "+GlobalVar._supplierItems.get(i).name;
	    }
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,mItems);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spinner=(Spinner)this.findViewById(R.id.sp_supplier);
		spinner.setAdapter(adapter);
	}
	private void initWorkerList()
	{
		String[] mItems =new String[GlobalVar._workerlist.size()];
		for (int i = 0; i < GlobalVar._workerlist.size(); i++) {
			mItems[i] =GlobalVar._workerlist.get(i).name;
	    }
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,mItems);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner sp=(Spinner)this.findViewById(R.id.sp_workerman);
		sp.setAdapter(adapter);
	}
	private void initSettleAccountList()
	{
		String[] mItems =new String[GlobalVar._settleaccountslist.size()];
		for (int i = 0; i < GlobalVar._settleaccountslist.size(); i++) {
			mItems[i] =GlobalVar._settleaccountslist.get(i).name;
	    }
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,mItems);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner sp=(Spinner)this.findViewById(R.id.sp_settleaccount);
		sp.setAdapter(adapter);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater =getMenuInflater();
		menuInflater.inflate(R.menu.donecancel_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.done_item:
			// Saving does not close the form: the activity only finishes after a successful upload
			// and the print dialog.
			slotokay();
		break;
		
		case R.id.cancel_item:
		case android.R.id.home:
			hideKeyboard();
			finish();
		break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Returns 0 when parsing fails, for example on an empty field, so slotokay's paymoney<=0 check
	 * rejects a blank amount.
	 */
	private float convertToFloat(String s)
	{
		float v=0;
		try{
			v=Float.parseFloat(s);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return v;
	}
	private boolean slotokay()
	{
		Spinner sp=(Spinner)findViewById(R.id.sp_supplier);
		String suppliernumber="";
		if(GlobalVar._supplierItems.size()>0)
			suppliernumber=GlobalVar._supplierItems.get(sp.getSelectedItemPosition()).number;
		SupplierItem si=PlatformFunc.getSupplierItem(suppliernumber);
		// When editing a bill for the same supplier, that bill's paymoney plus youhui is added to
		// the allowed debt. Example: supplier debt 100, and the edited bill paid 30 with youhui 5,
		// gives a cap of 135. With no supplier list, suppliernumber stays "" and the cap is
		// whatever getSupplierItem returns for it.
		float debt=((si!=null)?si.debt:0)+((_updatebillitem!=null&&_updatebillitem.suppliernumber.equals(suppliernumber))?_updatebillitem.paymoney+_updatebillitem.youhui:0);
		if(debt<=0)
		{
			Toast.makeText(this, "不存在欠供应商款!", Toast.LENGTH_LONG).show();
			return false;
		}
		
		sp=(Spinner)findViewById(R.id.sp_settleaccount);
		String settleaccountid="";
		if(GlobalVar._settleaccountslist.size()>0)
			settleaccountid=GlobalVar._settleaccountslist.get(sp.getSelectedItemPosition()).id;
		
		sp=(Spinner)findViewById(R.id.sp_workerman);
		String workerphone="";
		if(GlobalVar._workerlist.size()>0)
			workerphone=GlobalVar._workerlist.get(sp.getSelectedItemPosition()).phone;
		
		EditText edmoney=(EditText)findViewById(R.id.edit_money);
		float paymoney=convertToFloat(edmoney.getText().toString());
		// Only paymoney is checked against debt; youhui is not counted here, so paymoney 135 plus
		// youhui 10 still passes with a cap of 135.
		if(paymoney<=0||paymoney>debt)
		{
			Toast.makeText(this, "实付金额只能大于零，且小于等于欠款金额!", Toast.LENGTH_LONG).show();
			return false;
		}
		float youhuif=0;
		EditText edyouhui=(EditText)findViewById(R.id.edit_youhui);
		youhuif=convertToFloat(edyouhui.getText().toString());
		// A negative youhui is sent as 0, and an unparsable one already comes back as 0.
		if(youhuif<0)youhuif=0;
		
		String dt=this.btchoosetime.getText().toString().trim();
		String info=GlobalVar.clearSpecialSymbols(((EditText)findViewById(R.id.edit_info)).getText().toString());
		_datas.clear();
		if(_updatebillitem==null)
			_datas.put("code", "put-payment-bill");
		else
		{
			_datas.put("code", "change-payment-bill");
			// An edit must name the existing bill number, so the server changes it instead of
			// adding a new bill.
			_datas.put("number",_updatebillitem.number);
		}
		_datas.put("phone", GlobalVar.current_phone);
		_datas.put("suppliernumber",suppliernumber);
		_datas.put("workerid",GlobalVar._staff_phone);
		_datas.put("paymoney",String.valueOf(paymoney));
		_datas.put("youhui",String.valueOf(youhuif));
		_datas.put("settleaccountid",settleaccountid);
		_datas.put("businessman",workerphone);
		_datas.put("dt",dt);
		_datas.put("info",info);
		
		// Left empty here; onPostExecute sets it from the server reply for a new bill, or from the
		// edited bill.
		_okayItem.number="";
		_okayItem.suppliernumber=suppliernumber;
		_okayItem.paymoney=paymoney;
		_okayItem.youhui=youhuif;
		_okayItem.paytype=0;
		_okayItem.settleaccountid=settleaccountid;
		_okayItem.dt=dt;
		_okayItem.businessman=workerphone;
		_okayItem.workerid=GlobalVar._staff_phone;
		_okayItem.state=0;
		_okayItem.info=info;
		
		new AUSupplierToServerTask().execute();
		return true;
	}
	private void finishThisActivity()
	{
		hideKeyboard();
		Intent intent=new Intent();
		// Uses the same "paybillitem" key that onCreate reads, and result code 4097 for a new bill
		// or 4098 for an edited one.
		intent.putExtra("paybillitem", _okayItem);
		if(_updatebillitem==null)
			setResult(4097,intent);
		else
			setResult(4098,intent);
		finish();
	}
	private class GetAllDebtsTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(PaymentForm.this, "正在查询欠款...");
		}
		/**
		 * Updates the shared SupplierItem in place, so refreshDebt and slotokay see the new debt;
		 * suppliers not found locally are skipped.
		 */
		private void updateNewDebtToSupplier(String suppliernumber,float debt)
		{
			SupplierItem si=PlatformFunc.getSupplierItem(suppliernumber);
			if(si!=null)
				si.debt=debt;
		}
		@Override
		protected void onPostExecute(String data) {
			ProgressDialogUtil.dismiss();
			// A null or empty reply changes nothing and does not refresh the shown debt.
			if (data != null && data.length() > 0) {
				try{
					JSONTokener jsonTokener = new JSONTokener(data);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					JSONArray jsonArray=jsonObject.getJSONArray("contents");
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject itemobj=jsonArray.getJSONObject(i);
						updateNewDebtToSupplier(itemobj.getString("number"),(float)itemobj.getDouble("debt"));
					}
				}
				catch(Exception e)
				{
					// On a parse error, suppliers updated before the error keep their new debt,
					// and refreshDebt still runs below.
					Toast.makeText(PaymentForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
				}
				refreshDebt();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String urlpath=WebPostAndroidWorker.weburl_recepay_page;
			String postContent="";
			postContent="code=get-all-supplier-debt&phone="+GlobalVar.current_phone;
			return (WebPostAndroidWorker.doInBackground(urlpath, postContent));
		}}	
	private class AUSupplierToServerTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(PaymentForm.this, "正在保存数据...");
		}
		/**
		 * The dialog cannot be dismissed, so the user must pick a button; both buttons end the
		 * activity. A print job is queued only when a local queue exists.
		 */
		private void gotoPrintBill() {
			AlertDialog.Builder normalDialog = new AlertDialog.Builder(PaymentForm.this);
			normalDialog.setTitle("打印单据?");
			normalDialog.setPositiveButton("打印", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrintFuncPayReceBill pfunc=new PrintFuncPayReceBill(_okayItem);
					LocalPrintQunueBt qBt=GlobalVar.jabberserver.getLocalQunueBT();
					if(qBt!=null)
						qBt.addToQunue(pfunc);
					finishThisActivity();
				}
			});
			normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishThisActivity();
					}
				});
			normalDialog.setCancelable(false);
			normalDialog.show();
		}
		@Override
		protected void onPostExecute(String s){
			ProgressDialogUtil.dismiss();
			// An empty reply, including the "" set after an IOException, counts as failure; the
			// form stays open so the user can retry.
			if(s.length()>0){
				if(_updatebillitem!=null)
					_okayItem.number=_updatebillitem.number;
				else
					_okayItem.number=s;
				gotoPrintBill();
			}
			else
				Toast.makeText(PaymentForm.this,"数据保存失败?", Toast.LENGTH_SHORT).show();
		}
		@Override
		protected String doInBackground(String... params){
			String uploadUrl=WebPostAndroidWorker.weburl_recepay_page;
			String su="";
			try {
				su = UploadFiles.post(uploadUrl,_datas,null);
			} catch (IOException e) {
				e.printStackTrace();
				su="";
			}
			return su;
	}}
	/**
	 * Hides the soft keyboard only when the input method is active and a focused view has a window
	 * token, so closing without focus does nothing here.
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(imm.isActive() && getCurrentFocus() != null)
		{
			if(getCurrentFocus().getWindowToken() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}}
}
