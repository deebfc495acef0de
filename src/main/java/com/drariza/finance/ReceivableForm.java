/*
 * Screen for entering a new receivable bill or editing one passed in by the caller, and sending it
 * to the server. On creation it fills the customer, worker and settle-account spinners from the
 * GlobalVar lists and, when editing, copies the old bill onto the widgets. It then fetches every
 * customer's debt in the background so the selected customer's debt can be shown. The Done action
 * checks the input against that debt, fills _datas and _okayItem on the UI thread, and only then
 * starts the upload task. After a reply the user chooses whether to print, and the saved item goes
 * back to the caller as the activity result.
 */
package com.drariza.finance;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import com.drariza.structs.CustomerItem;
import com.drariza.structs.ReceviableBillItem;
import com.drariza.updownload.UploadFiles;
import com.drariza.utils.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The state shared across callbacks lives in the fields below, and both inner AsyncTask classes
 * read them directly.
 */
public class ReceivableForm extends Activity {
    /**
     * The button's text is the bill date and time itself; slotokay reads the text back as the
     * submitted "dt" value.
     */
    private Button btchoosetime = null;

    /**
     * Request form fields, rebuilt in slotokay on each Done and then read by
     * AUReceivableToServerTask on its background thread, so they must be complete before that task
     * starts.
     */
    private Map<String, String> _datas = new HashMap<>();
    /**
     * Set from the "recebillitem" intent extra; it chooses the request code and the result code,
     * and makes slotokay count the old bill's amount toward the allowed debt.
     */
    private ReceviableBillItem _updatebillitem = null;  // != null, will be modify bill
    /**
     * Mirrors the submitted values; its number is filled in only after the server replies, and the
     * item is then printed and returned to the caller.
     */
    private ReceviableBillItem _okayItem = new ReceviableBillItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivable);

        setTitle("收款单");

        ActionBar ab = getActionBar();
        // The XOR flips the current home-as-up bit and the mask limits the change to that one bit;
        // clicks on the arrow arrive as android.R.id.home and are handled like cancel.
        ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);


        Spinner spcustomer = (Spinner)findViewById(R.id.sp_customer);
        // Every selection change, including the ones loadBill makes with setSelection, redisplays
        // the debt of the chosen customer.
        spcustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
                    refreshDebt();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
        });

        btchoosetime = (Button)findViewById(R.id.btn_choosetime);
        // A new bill starts at the current time; loadBill later overwrites this text when editing.
        btchoosetime.setText(GlobalVar.getCurrentTime());
        btchoosetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTimeUtil selectTimeUtil = new SelectTimeUtil();
                selectTimeUtil.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener() {
                    @Override
                    public void onSelectedReturn(String dt, String time) {
                        // The picked date and time are joined with a single space, and that text
                        // becomes the submitted dt.
                        ReceivableForm.this.btchoosetime.setText(dt + " " + time);
                    }
                });
                selectTimeUtil.PopUpDlg(ReceivableForm.this);
            }
        });

        // The three adapters must be set before loadBill, because its setSelection calls index
        // into the adapter entries.
        initCustomerList();
        initWorkerList();
        initSettleAccountList();

        _updatebillitem = (ReceviableBillItem) getIntent().getSerializableExtra("recebillitem");
        if (_updatebillitem != null) {
            getActionBar().setSubtitle("收款单 [修改:" + _updatebillitem.number + "]");
            loadBill();
        }

        // Runs on every creation, in both new and edit mode; its reply overwrites customer debts
        // and then refreshes the prompt.
        GetAllDebtsTask task = new GetAllDebtsTask();
        task.execute();
    }

    /**
     * Maps the stored bill back onto the widgets by searching each GlobalVar list for the bill's
     * key: customer number, settle account id and worker phone. A list index equals a spinner
     * position because the adapters were built from the same lists in the same order. If nothing
     * matches, the spinner keeps its current selection; if several entries match, the last one
     * wins because the loops never stop early.
     */
    private void loadBill(){
        Spinner spcustomer = (Spinner)findViewById(R.id.sp_customer);
        // customer
        for (int i=0; i<GlobalVar._customerItems.size(); i++){
            if (GlobalVar._customerItems.get(i).number.compareTo(_updatebillitem.customernumber)==0){
                spcustomer.setSelection(i);
            }
        }
        // setllecccount
        Spinner spsettleaccount = (Spinner)findViewById(R.id.sp_settleaccount);
        for (int i=0; i<GlobalVar._settleaccountslist.size(); i++){
            if (GlobalVar._settleaccountslist.get(i).id.compareTo(_updatebillitem.settleaccountid)==0){
                spsettleaccount.setSelection(i);
            }
        }
        // worker man
        Spinner spworkerman = (Spinner)findViewById(R.id.sp_workerman);
        for (int i=0; i<GlobalVar._workerlist.size(); i++){
            if (GlobalVar._workerlist.get(i).phone.compareTo(_updatebillitem.businessman)==0){
                spworkerman.setSelection(i);
            }
        }
        // pay moeny
        EditText editmoney = (EditText)findViewById(R.id.edit_money);
        // Amounts are shown through GlobalVar.getSmartF, so the text differs from the raw float.
        editmoney.setText(GlobalVar.getSmartF(_updatebillitem.paymoney));
        // youhui
        EditText edityouhui = (EditText)findViewById(R.id.edit_youhui);
        edityouhui.setText(GlobalVar.getSmartF(_updatebillitem.youhui));
        // info
        EditText editinfo = (EditText)findViewById(R.id.edit_info);
        editinfo.setText(_updatebillitem.info);

        btchoosetime.setText(_updatebillitem.dt);
    }

    /**
     * Reads the selected position, takes that customer's number from GlobalVar._customerItems and
     * looks the customer up again through PlatformFunc.getCustomerItem; an unknown customer leaves
     * the prompt text unchanged.
     */
    private void refreshDebt(){
        Spinner spcustomer = (Spinner)findViewById(R.id.sp_customer);

        int customruposi = spcustomer.getSelectedItemPosition();
        // no customer selected (e.g. empty customer list)
        if (customruposi < 0) {
            return;
        }
        CustomerItem ci = PlatformFunc.getCustomerItem(GlobalVar._customerItems.get(customruposi).number);
        if (ci!=null) {
            TextView tvdebt = (TextView)findViewById(R.id.tv_debtpromit);
            Log.d("Reveivable debt: ", String.valueOf(ci.debt));
            // The debt is formatted by GlobalVar.getF2 before it is shown.
            tvdebt.setText("客户所欠金额之和：" + GlobalVar.getF2(ci.debt) + " 元");
        }
    }

    /**
     * Each entry is "number name"; entry i belongs to GlobalVar._customerItems element i, which
     * refreshDebt and slotokay depend on. An empty list gives an empty spinner.
     */
    private void initCustomerList(){
        String [] strs = new String[GlobalVar._customerItems.size()];
        for (int i=0; i<GlobalVar._customerItems.size(); i++){
            strs[i] = GlobalVar._customerItems.get(i).number + " " + GlobalVar._customerItems.get(i).name;
        }

        ArrayAdapter<String> spa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);
        spa.setDropDownViewResource(R.layout.dropdown_stytle);

        Spinner spcustomer = (Spinner)findViewById(R.id.sp_customer);
        spcustomer.setAdapter(spa);
    }

    /**
     * Shows only worker names; slotokay maps the position back to the worker's phone.
     */
    private void initWorkerList(){
        String [] strs = new String[GlobalVar._workerlist.size()];
        for (int i=0; i<GlobalVar._workerlist.size(); i++){
            strs[i] = GlobalVar._workerlist.get(i).name;
        }

        ArrayAdapter<String> spa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);
        spa.setDropDownViewResource(R.layout.dropdown_stytle);

        Spinner spworkerman = (Spinner)findViewById(R.id.sp_workerman);
        spworkerman.setAdapter(spa);
    }

    /**
     * Shows only account names; slotokay and loadBill map positions back to the account id.
     */
    private void initSettleAccountList(){
        String [] strs = new String[GlobalVar._settleaccountslist.size()];
        for (int i=0; i<GlobalVar._settleaccountslist.size(); i++){
            strs[i] = GlobalVar._settleaccountslist.get(i).name;
        }

        ArrayAdapter<String> spa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);
        spa.setDropDownViewResource(R.layout.dropdown_stytle);

        Spinner spsettleaccount = (Spinner)findViewById(R.id.sp_settleaccount);
        spsettleaccount.setAdapter(spa);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.donecancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done_item:
                slotokay();
                break;
            case android.R.id.home:
            case R.id.cancel_item:
                hideKeyboard();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches all customers' debts for the current phone and stores each one on the matching
     * customer item.
     */
    private class GetAllDebtsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.showProgressDialog(ReceivableForm.this, "正在查询欠款...");
        }

        @Override
        protected String doInBackground(String... arg0) {
            String url = WebPostAndroidWorker.weburl_recepay_page;
            // The body is form-encoded, in the form code=get-all-customer-debt&phone=<current
            // phone>.
            String params = "code=" + "get-all-customer-debt";
            params += "&phone=" + GlobalVar.current_phone;

            String re = WebPostAndroidWorker.doInBackground(url, params);
            return re;
        }

        /**
         * Debts for numbers with no matching customer are skipped.
         */
        private void updateNewDebtToCustomer(String customernumber, float newdebt){
            CustomerItem ci = PlatformFunc.getCustomerItem(customernumber);
            if (ci!=null){ // update exists customer
                ci.debt = newdebt;
            }
        }
        @Override
        protected void onPostExecute(String re) {
            ProgressDialogUtil.dismiss();

            if (re!=null && re.length()>0){
                try {
                    JSONTokener jsonParser = new JSONTokener(re);
                    JSONObject jo = (JSONObject) jsonParser.nextValue();
                    JSONArray debtsjson = jo.getJSONArray("contents");
                    for (int i=0; i<debtsjson.length(); i++){
                        JSONObject obdebt = debtsjson.getJSONObject(i);
                        String number = obdebt.getString("number");
                        // The JSON double is narrowed to float to match CustomerItem.debt.
                        float debt = (float) obdebt.getDouble("debt");

                        updateNewDebtToCustomer(number, debt);
                    }
                } catch (Exception e) {
                    Toast.makeText(ReceivableForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
                }

                refreshDebt();
            }
        }

    }

    /**
     * Any parse failure yields 0; for example "" and "abc" give 0, while "12.5" gives 12.5. The
     * paymoney check then rejects such input.
     */
    private float convertToFloat(String floatstr){
        float re = 0;
        try {
            re = Float.parseFloat(floatstr);
        } catch (Exception e) {
            e.printStackTrace();
            re = 0;
        }
        return re;
    }

    /**
     * Returns false after showing a toast when validation fails, and true once the upload has
     * started; onOptionsItemSelected ignores the value.
     */
    private boolean slotokay(){
        Spinner spcustomer = (Spinner)findViewById(R.id.sp_customer);
        String customernumber = "";
        // With an empty list the key stays "", and otherwise the spinner position is used directly
        // as the list index.
        if (GlobalVar._customerItems.size()>0){
            customernumber = GlobalVar._customerItems.get(spcustomer.getSelectedItemPosition()).number;
        }
        // debt
        float debt = 0;
        CustomerItem ci = PlatformFunc.getCustomerItem(customernumber);
        if (ci!=null){
            debt = ci.debt;
        }
        // When editing a bill of the same customer, the old bill's pay plus discount is added
        // back. For example, a debt of 100 and an old bill of 30 + 5 give an allowed 135. If the
        // customer was changed, nothing is added.
        if (_updatebillitem!=null && _updatebillitem.customernumber.equals(customernumber)){
            debt += _updatebillitem.paymoney + _updatebillitem.youhui;
        }
        // An unknown customer leaves debt at 0, so it is rejected here as well.
        if (debt<=0){
            Toast.makeText(this, "客户不存在欠款!", Toast.LENGTH_LONG).show();
            return false;
        }

        Spinner spsettleaccount = (Spinner)findViewById(R.id.sp_settleaccount);
        String settleaccountid = "";
        if (GlobalVar._settleaccountslist.size()>0){
            settleaccountid = GlobalVar._settleaccountslist.get(spsettleaccount.getSelectedItemPosition()).id;
        }

        Spinner spworkerman = (Spinner)findViewById(R.id.sp_workerman);
        String workerphone = "";
        if (GlobalVar._workerlist.size()>0){
            workerphone = GlobalVar._workerlist.get(spworkerman.getSelectedItemPosition()).phone;
        }

        EditText editpaymoney = (EditText)findViewById(R.id.edit_money);
        float paymoney = convertToFloat(editpaymoney.getText().toString());
        // Only paymoney is bounded: it must be above 0 and may equal the debt. The discount is
        // never compared with the debt.
        if (paymoney<=0 || paymoney>debt){
            Toast.makeText(this, "实收金额只能大于零，且小于等于欠款金额!", Toast.LENGTH_LONG).show();
            return false;
        }
        EditText edityouhui = (EditText)findViewById(R.id.edit_youhui);
        float youhuimoney = convertToFloat(edityouhui.getText().toString());
        // A negative or unparsable discount is submitted as 0.
        if (youhuimoney<0){
            youhuimoney = 0;
        }

        String mdt = btchoosetime.getText().toString().trim();

        EditText editinfo = (EditText)findViewById(R.id.edit_info);
        // The cleaned info text is used both in the request and in the returned item.
        String info = GlobalVar.clearSpecialSymbols(editinfo.getText().toString());
        _datas.clear();
        if (_updatebillitem==null){
            _datas.put("code", "put-receivable-bill");
        } else{
            _datas.put("code", "change-receivable-bill");
            _datas.put("number", _updatebillitem.number);
        }
        _datas.put("phone", GlobalVar.current_phone);
        _datas.put("customernumber", customernumber);
        // workerid is the logged-in staff phone, whereas businessman is the phone of the worker
        // chosen in the spinner.
        _datas.put("workerid", GlobalVar._staff_phone);
        // String.valueOf on a float always includes a decimal part, so 50 is sent as "50.0".
        _datas.put("paymoney", String.valueOf(paymoney) );
        _datas.put("youhui", String.valueOf(youhuimoney));
        _datas.put("settleaccountid", settleaccountid);
        _datas.put("businessman", workerphone);
        _datas.put("dt", mdt);
        _datas.put("info", info);

        // for return
        _okayItem.number = "";
        _okayItem.customernumber = customernumber;
        _okayItem.paymoney = paymoney;
        _okayItem.youhui = youhuimoney;
        // paytype and state are always 0 for bills made here.
        _okayItem.paytype = 0;
        _okayItem.settleaccountid = settleaccountid;
        _okayItem.dt = mdt;
        _okayItem.businessman = workerphone;
        _okayItem.workerid = GlobalVar._staff_phone;
        _okayItem.state = 0;
        _okayItem.info = info;
        // The task reads _datas and _okayItem, so both are filled before execute.
        AUReceivableToServerTask task = new AUReceivableToServerTask();
        task.execute();

        return true;
    }

    private class AUReceivableToServerTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.showProgressDialog(ReceivableForm.this, "正在保存收款单...");
        }

        @Override
        protected String doInBackground(String... arg0) {
            String posturl = WebPostAndroidWorker.weburl_recepay_page;

            String result = "";
            try {
                // An IOException becomes "", which onPostExecute treats as a failed save.
                result = UploadFiles.post(posturl, _datas, null);
            } catch (IOException e) {
                e.printStackTrace();
                result = "";
            }

            return result;
        }

        /**
         * The dialog cannot be cancelled, and both buttons end in finishThisActivity, so a saved
         * bill is always returned to the caller.
         */
        private void gotoPrintBill(){
            new AlertDialog.Builder(ReceivableForm.this)
                    .setTitle("打印单据?")
                    .setPositiveButton("打印", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrintFuncPayReceBill prt = new PrintFuncPayReceBill(_okayItem);
                            // If there is no local print queue, nothing is printed but the
                            // activity still finishes.
                            LocalPrintQunueBt lqbt = GlobalVar.jabberserver.getLocalQunueBT();
                            if (lqbt != null) {
                                lqbt.addToQunue(prt);
                            }

                            finishThisActivity(); // finish this activity
                        }

                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishThisActivity(); // finish this activity
                        }

                    })
                    .setCancelable(false)
                    .show();
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressDialogUtil.dismiss();

            if (result!=null && result.length()>0){
                if (_updatebillitem!=null){
                    _okayItem.number = _updatebillitem.number;
                } else {
                    _okayItem.number = result;
                }

                gotoPrintBill();
            } else {
                Toast.makeText(ReceivableForm.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The result code separates a new bill (4097) from a modified one (4098), and the item is
     * returned under the same "recebillitem" key that was used for input.
     */
    private void finishThisActivity() {
        hideKeyboard();

        Intent backIntent = new Intent();
        backIntent.putExtra("recebillitem", _okayItem);
        if (_updatebillitem==null){
            setResult(4097, backIntent);
        } else {
            setResult(4098, backIntent);
        }
        finish();
    }

    /**
     * Hides the soft keyboard of the focused view's window, and does nothing when the input method
     * is inactive, no view has focus or the view has no window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }
}
