/*
 * Shows a point-of-sale bill query screen where a day is chosen with quick buttons or a date
 * dialog, or one bill number is typed, and an AsyncTask fetches the matching bills off the UI
 * thread into one shared list. When a query finishes, the activity rebuilds whichever of two
 * fragments is selected, and each fragment reads the list and the queried date back through
 * getPosData and getPosBills. The first fragment totals the bills whose workerid equals
 * GlobalVar._staff_phone into sale, refund and per-payment-method sums. The second draws every
 * bill as a row of a hand-built table whose rows open a detail activity. Fragments read the list
 * only in onCreateView, so it must be filled before a fragment is loaded.
 */
package com.drariza.pos;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.function.SegmentControlView;
import com.drariza.mpcharts.MyDatePickerDialog;
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosPayItem;
import com.drariza.utils.ProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PosBillsForm extends FragmentActivity
{
    /**
     * Label that shows the date string of the current day query.
     */
    private TextView tvshowtime=null;

    /**
     * Single list shared by both query tasks, both fragments and OpenBillDetails; it is cleared
     * before every query, and table row ids are indices into it, so it must not change between
     * drawing the table and a tap on a row.
     */
    private List<PosBillItem> billlistItems=new ArrayList<PosBillItem>();

    /**
     * Date string of the last day query; QueryBillsByNumber leaves it unchanged, so the summary
     * keeps showing the earlier date.
     */
    private String _data="";

    /**
     * Tab index last loaded, reused when a query finishes so that the same tab is redrawn with the
     * new data.
     */
    private int _lastposition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pos_bills_query);
        setTitle("帐单查询");
        ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();
        // The mask limits the change to DISPLAY_HOME_AS_UP, and the XOR flips that one bit from
        // its current state; onOptionsItemSelected answers the resulting home button with
        // finish().
        actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        tvshowtime=(TextView)findViewById(R.id.tv_showtime);

        SegmentControlView segmentControlView=(SegmentControlView) findViewById(R.id.segmentControlView);
        // Sizes are converted from dp, so each segment is 80 by 30 dp on any screen density.
        segmentControlView.setViewWidthPx(dp2px(80));
        segmentControlView.setViewHeightPx(dp2px(30));
        segmentControlView.initData(new String[]{"收银汇总","帐单列表"});
        segmentControlView.btnClick(0);
        segmentControlView.setSegmentControlViewViewOnClickListener(new SegmentControlView.SegmentControlViewOnClickListener()
        {
            @Override
            public void onBtnClickReturn(int msg)
            {
                // Position 1 shows the bill table and any other position shows the summary; see
                // LoadFragment.
                LoadFragment(msg);
            }
        });

        Button btquerytoday=(Button)findViewById(R.id.bt_querytoday);
        btquerytoday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The offsets 0, -1 and -2 passed to GlobalVar.getCurrentDt choose the day for
                // each of the three quick buttons.
                QueryBills(GlobalVar.getCurrentDt(0));
            }
        });

        Button btqueryyesterday=(Button)findViewById(R.id.bt_queryyesterday);
        btqueryyesterday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                QueryBills(GlobalVar.getCurrentDt(-1));
            }
        });

        Button btquerybeforeday=(Button)findViewById(R.id.bt_querybeforeday);
        btquerybeforeday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                QueryBills(GlobalVar.getCurrentDt(-2));
            }
        });

        Button btqueryeveryday=(Button)findViewById(R.id.bt_queryeveryday);
        btqueryeveryday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens a date picker that starts at the day currently shown.
                SelectDay();
            }
        });

        // This first query runs at once; the fragment that shows its data is placed by
        // QueryBillsTask.onPostExecute only after the query succeeds.
        QueryBills(GlobalVar.getCurrentDt(0));
    }

    /**
     * Records and displays the day, then fetches every bill between its first and last second; for
     * example, a date D becomes the range D + " 00:00:00" to D + " 23:59:59".
     */
    private void QueryBills(String date)
    {
        tvshowtime.setText(_data=date);

        String beginTime=date+" 00:00:00";
        String endTime=date+" 23:59:59";
        // Clearing before the task starts keeps the previous query's bills out of the new result,
        // since the task is handed this same list.
        billlistItems.clear();

        new QueryBillsTask().execute(beginTime,endTime);
    }

    /**
     * Looks up one bill by number; unlike QueryBills, it leaves _data and the date label
     * unchanged.
     */
    private void QueryBillsByNumber(String billnumber)
    {
        billlistItems.clear();
        new QueryBillByNumberTask().execute(billnumber);
    }

    /**
     * Builds a fresh fragment on each call so that its onCreateView reads the current list;
     * position 1 gives the bill table, and 0 or any other value gives the summary.
     */
    private void LoadFragment(int position)
    {
        _lastposition=position;
        Fragment fragment=null;
        switch (position)
        {
            default:
                fragment=Fragment_1.newInstance();
                break;
            case 1:
                fragment=Fragment_2.newInstance();
                break;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes the previous tab's fragment from the container before adding the new
        // one.
        ft.replace(R.id.contentfragment,fragment);
        // 查询的答复也会在界面停下(保存状态)之后才到
        ft.commitAllowingStateLoss();
    }

    private int dp2px(float dp)
    {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 25 dp at density 1.5 is
        // 37.5, plus 0.5 gives 38.0, which casts to 38.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.reports_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home button closes the screen; the call still falls through to super below.
                finish();
                break;
            case R.id.choosereports_item:
                // This menu item opens the bill-number dialog.
                InputPosBillNumber();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public String getPosData()
    {
        return _data;
    }

    /**
     * Returns the shared list itself, so a fragment sees whatever the latest finished query put in
     * it.
     */
    public List<PosBillItem> getPosBills()
    {
        return billlistItems;
    }

    /**
     * Summary tab: each time it is created, it totals the bills of the staff member whose phone is
     * GlobalVar._staff_phone and shows the totals as centered text lines.
     */
    public static class Fragment_1 extends Fragment
    {
        /**
         * Running totals for one worker; the money fields are float sums of PosBillItem.paymoney.
         */
        private class reportWorkerItem
        {
            public String worker="";
            public int syingbillcounts;//销售单据数量
            public float syingmoneys;//销售金额
            public int backbillcounts;//退货单据数量
            public float backmoneys;//退货金额
            public float cashmoneys;//现金支付金额
            public float scanqrmoneys;//二维码支付
            public float huiyuanmoneys;//会员支付
            /**
             * Slot n holds payment type 30+n, so paytypes 30 to 39 fill slots 0 to 9.
             */
            public float[] externmoneys=new float [10];//对外支付种类

            public reportWorkerItem()
            {
                syingbillcounts=0;
                syingmoneys=0.0f;
                backbillcounts=0;
                backmoneys=0.0f;
                cashmoneys=0.0f;
                scanqrmoneys=0.0f;
                huiyuanmoneys=0.0f;
                for(int ii=0;ii<10;ii++)
                    externmoneys[ii]=0.0f;
            }

            /**
             * Same reset as the constructor, and it also empties worker, so one instance can be
             * reused for another worker.
             */
            public void clear()
            {
                worker="";
                syingbillcounts=0;
                syingmoneys=0.0f;
                backbillcounts=0;
                backmoneys=0.0f;
                cashmoneys=0.0f;
                scanqrmoneys=0.0f;
                huiyuanmoneys=0.0f;
                for(int ii=0;ii<10;ii++)
                    externmoneys[ii]=0.0f;
            }
        }

        /**
         * Adds one bill to the totals: model -1 counts as a refund and any other model as a sale,
         * and the amount goes with a sign into one payment-method bucket.
         */
        private void diejiaOneWorkerDatas(reportWorkerItem workerItem,PosBillItem billitem)
        {
            if(-1==billitem.model)//退货
            {
                workerItem.backbillcounts++;
                workerItem.backmoneys+=billitem.paymoney;
            }else
            {
                workerItem.syingbillcounts++;
                workerItem.syingmoneys+=billitem.paymoney;
            }

            // Refunds subtract from the payment buckets while adding to backmoneys; for example, a
            // refund of 5.0 with paytype 0 raises backbillcounts by 1 and backmoneys by 5.0, and
            // lowers cashmoneys by 5.0.
            int out=1;
            if(-1==billitem.model)
                out=-1;
            // Paytypes 1, 11 and 12 share the scan bucket, and paytype 33 lands in
            // externmoneys[3]; a paytype that matches no branch, such as 3 or 20, still counts in
            // the sale or refund totals but in no bucket.
            if(0==billitem.paytype)
            {
                workerItem.cashmoneys+=out*billitem.paymoney;
            }else if((1==billitem.paytype)||(11==billitem.paytype)||(12==billitem.paytype))
            {
                workerItem.scanqrmoneys+=out*billitem.paymoney;
            }else if(2==billitem.paytype)
            {
                workerItem.huiyuanmoneys+=out*billitem.paymoney;
            }else if((billitem.paytype>=30)&&(billitem.paytype<=39))
            {
                workerItem.externmoneys[billitem.paytype-30]+=out*billitem.paymoney;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The host activity must be a PosBillsForm, since the date and the list are read
            // through its getters.
            String data=((PosBillsForm)getActivity()).getPosData();

            List<PosBillItem> billlistItems=((PosBillsForm)getActivity()).getPosBills();

            reportWorkerItem workerItem=new reportWorkerItem();
            workerItem.worker=GlobalVar._staff_phone;
            for(int ii=0;ii<billlistItems.size();ii++)
            {
                PosBillItem billitem=billlistItems.get(ii);
                // compareTo returns 0 only for equal strings, so only bills whose workerid equals
                // GlobalVar._staff_phone are totalled.
                if(0==billitem.workerid.compareTo(GlobalVar._staff_phone))
                {
                    diejiaOneWorkerDatas(workerItem,billitem);
                }
            }

            View view = inflater.inflate(R.layout.fragment_pos_shouying, container, false);
            LinearLayout ll_scrolllayout=(LinearLayout)view.findViewById(R.id.ll_scrolllayout);
            // Lines are added in display order, with blank gaps between the header, count and
            // payment groups.
            ll_scrolllayout.addView(createtitleview("收银汇总"));
            ll_scrolllayout.addView(createonceview("日期："+data));
            ll_scrolllayout.addView(createonceview("收银员："+GlobalVar._staff_name));
            ll_scrolllayout.addView(getspaceview());
            ll_scrolllayout.addView(createonceview("销售总笔数："+workerItem.syingbillcounts));
            ll_scrolllayout.addView(createonceview("销售总金额："+GlobalVar.getSmartF(workerItem.syingmoneys)));
            ll_scrolllayout.addView(createonceview("退货总笔数："+workerItem.backbillcounts));
            ll_scrolllayout.addView(createonceview("退货总金额："+GlobalVar.getSmartF(workerItem.backmoneys)));
            ll_scrolllayout.addView(getspaceview());
            ll_scrolllayout.addView(createonceview("现金："+GlobalVar.getSmartF(workerItem.cashmoneys)+" 元"));
            ll_scrolllayout.addView(createonceview("扫码支付："+GlobalVar.getSmartF(workerItem.scanqrmoneys)+" 元"));
            ll_scrolllayout.addView(createonceview("会员支付："+GlobalVar.getSmartF(workerItem.huiyuanmoneys)+" 元"));

            // Only payment methods with state 1 get a line, and the amount shown for entry ii of
            // GlobalVar._pospayItems is bucket ii, so entry ii pairs with paytype 30+ii.
            for(int ii=0;ii<GlobalVar._pospayItems.size();ii++)
            {
                PosPayItem payitem=GlobalVar._pospayItems.get(ii);
                if(1==payitem.state)
                {
                    float externmoneys=workerItem.externmoneys[ii];
                    ll_scrolllayout.addView(createonceview(payitem.alias+"："+GlobalVar.getSmartF(externmoneys)+" 元"));
                }
            }

            return view;
        }

        private View createtitleview(String title)
        {
            TextView tv_title=new TextView(getActivity());
            tv_title.setText(title);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTextSize(16);
            tv_title.setTypeface(Typeface.DEFAULT_BOLD);
            // Padding values are raw pixels, not dp.
            tv_title.setPadding(0,20,0,20);
            tv_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            return tv_title;
        }

        private View createonceview(String infodata)
        {
            TextView tv_info=new TextView(getActivity());
            tv_info.setText(infodata);
            tv_info.setGravity(Gravity.CENTER);
            tv_info.setTextSize(14);
            tv_info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            return tv_info;
        }

        private View getspaceview()
        {
            View spaceView=new View(getActivity());
            // A 15-pixel-high blank gap between groups of lines.
            spaceView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,15));

            return spaceView;
        }

        static Fragment_1 newInstance() {
            Fragment_1 f = new Fragment_1();
            return f;
        }
    }

    /**
     * Bill table tab: it draws a header row and one row per bill from the shared list into
     * ll_tablecontent, each cell a weighted TextView, with 1-pixel grey dividers between cells and
     * rows.
     */
    public static class Fragment_2 extends Fragment
    {
        /**
         * Layout weights for the seven columns; cell i of a row uses TBWIDTH[i], so a row may hold
         * at most seven items.
         */
        private Integer[] TBWIDTH;

        private LinearLayout ll_linearLayout=null;

        private View createonceview(String title,int width,int textcolor)
        {
            TextView tv_title=new TextView(getActivity());
            tv_title.setText(title);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTextSize(12);
            // -1 keeps the default text color; Color.WHITE is 0xFFFFFFFF, which equals -1 as an
            // int, so passing white also leaves the default color.
            if(-1!=textcolor)
                tv_title.setTextColor(textcolor);
            // Width 0 with a weight makes the cells share the row width in the TBWIDTH ratios; for
            // example, the first column gets 100 of 870 parts.
            tv_title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,width));

            return tv_title;
        }

        private View getspaceview()
        {
            View spaceView=new View(getActivity());
            spaceView.setBackgroundColor(Color.LTGRAY);
            spaceView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,1));

            return spaceView;
        }

        private View getlineview()
        {
            View lineview=new View(getActivity());
            lineview.setBackgroundColor(Color.LTGRAY);
            lineview.setLayoutParams(new ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));

            return lineview;
        }

        /**
         * Appends one row and a 1-pixel divider below it; tag becomes the row's view id, and a tag
         * of 0 or more marks a data row that is clickable, gets the selector background and maps
         * back to index tag of billlistItems.
         */
        private void appendOnceToTable(Object[] items,int bkcolor,int txcolor,int tag)
        {
            LinearLayout linearLayout=new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // -1 skips the background color; for tag 0 or above, the selector drawable set below
            // replaces the background anyway.
            if(-1!=bkcolor)
                linearLayout.setBackgroundColor(bkcolor);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setPadding(0,5,0,5);
            for(int ii=0;ii<items.length;ii++)
            {
                String title=items[ii].toString();
                linearLayout.addView(createonceview(title,TBWIDTH[ii],txcolor));
                if(ii<(items.length-1))//最后一个不用加分隔视图
                {
                    linearLayout.addView(getlineview());
                }
            }
            linearLayout.setId(tag);
            if(tag>=0)
            {
                linearLayout.setClickable(true);
                linearLayout.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
            }
            // The listener is set on every row, including the header; the listener itself ignores
            // negative ids.
            linearLayout.setOnClickListener(new OnChooseItemClickListener());
            ll_linearLayout.addView(linearLayout);
            ll_linearLayout.addView(getspaceview());
        }

        /**
         * Rebuilds the whole table from the shared list: the header row gets id -1, and data row
         * ii gets id ii and the 1-based serial number ii+1 in its first cell.
         */
        private void showWaterItems()
        {
            ll_linearLayout.removeAllViews();
            appendOnceToTable(new Object[]{"序号","帐单号","消费金额","会员","收银员","支付方式","帐单状态"},getResources().getColor(R.color.steelblue),Color.WHITE,-1);
            List<PosBillItem> billlist=((PosBillsForm)getActivity()).getPosBills();
            for(int ii=0;ii<billlist.size();ii++)
            {
                PosBillItem item=billlist.get(ii);

                // Models 0, -1 and 1 get a label; any other model keeps the placeholder.
                String strState="---";
                if(0==item.model)
                    strState="POS销售帐单";
                else if(-1==item.model)
                {
                    strState="POS退货帐单";
                }
                else if(1==item.model)
                {
                    strState="小程序帐单";
                }

                // Refund rows (model -1) get magenta text, and all other rows pass white.
                appendOnceToTable(new Object[]{ii+1,
                        item.billnumber,
                        GlobalVar.getSmartF(item.paymoney),
                        item.hymagic,
                        PlatformFunc.getWorkerName(item.workerid),
                        PlatformFunc.getPayName(item.paytype),
                        strState},-1,(-1==item.model)?Color.MAGENTA:Color.WHITE,ii);
            }
        }

        static Fragment_2 newInstance() {
            Fragment_2 f = new Fragment_2();
            return f;
        }

        public Fragment_2()
        {
            TBWIDTH= new Integer[]{100, 150, 120, 150, 100, 150, 100};
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.fragment_pos_bills, container, false);
            ll_linearLayout=(LinearLayout)view.findViewById(R.id.ll_tablecontent);

            // The table is drawn only while the view is created, so showing new data needs a new
            // fragment instance, which LoadFragment provides.
            showWaterItems();

            return view;
        }

        private class OnChooseItemClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                int tag=v.getId();
                // the header row has a negative id and opens nothing
                if(tag>=0)
                    ((PosBillsForm)getActivity()).OpenBillDetails(tag);
            }
        }
    }

    /**
     * Asks for a bill number and runs QueryBillsByNumber on the positive button;
     * setCancelable(false) means only the two buttons close the dialog, and both hide the keyboard
     * first.
     */
    private void InputPosBillNumber()
    {
        final InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final View tableOneView=getLayoutInflater().inflate(R.layout.inputdata,null);
        final EditText et=(EditText)tableOneView.findViewById(R.id.et_data);
        et.setFocusable(true);
        // Both calls force the soft keyboard open before the dialog is shown.
        inputmanger.showSoftInput(et,InputMethodManager.SHOW_FORCED);
        inputmanger.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this)
                .setTitle("输入帐单号")
                .setView(tableOneView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hideInputKeyboard(tableOneView);
                        // Surrounding spaces are trimmed; an empty entry is still sent as an empty
                        // bill id.
                        String billnumber=et.getText().toString().trim();
                        QueryBillsByNumber(billnumber);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                hideInputKeyboard(tableOneView);
            }
        }).setCancelable(false).show();
    }

    /**
     * Hides the keyboard for whichever window the given view is attached to.
     */
    protected void hideInputKeyboard(View v)
    {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * index must be a valid position in billlistItems; the bill is passed to the detail activity
     * as the "billitem" extra.
     */
    public void OpenBillDetails(int index)
    {
        PosBillItem billitem=billlistItems.get(index);
        Intent intent = new Intent(PosBillsForm.this, PosBillDetailForm.class);
        intent.putExtra("billitem",billitem);
        startActivity(intent);
    }

    /**
     * Day query: strings[0] and strings[1] are the begin and end times, doInBackground runs on a
     * worker thread, and its result decides whether the tab is redrawn.
     */
    private class QueryBillsTask extends AsyncTask<String,Void,Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            ProgressDialogUtil.showProgressDialog(PosBillsForm.this,"正在查询数据...");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            ProgressDialogUtil.dismiss();
            // On false, the fragment is not rebuilt, so the views already shown stay as they were.
            if(aBoolean)
            {
                LoadFragment(_lastposition);
            }
        }

        @Override
        protected Boolean doInBackground(String... strings)
        {
            // The shared list is handed to PublicQuery together with the time range.
            return PublicQuery.getPOSSaleTongjiReport(strings[0],strings[1],billlistItems);
        }
    }

    /**
     * Bill-number query: it posts the number to the server, parses the reply on the UI thread into
     * the shared list, then opens the first bill found.
     */
    private class QueryBillByNumberTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute()
        {
            ProgressDialogUtil.showProgressDialog(PosBillsForm.this,"正在查询数据...");
        }

        @Override
        protected void onPostExecute(String strData)
        {
            ProgressDialogUtil.dismiss();

            // The default message covers a null or empty reply; a parse failure replaces it with
            // the failure text.
            String message="未找到数据";
            if(null!=strData&&strData.length()>0)
            {
                JSONTokener jsonParser = new JSONTokener(strData);
                try
                {
                    // The cast fails when the reply is not a JSON object, and control then goes to
                    // the catch.
                    JSONObject json = (JSONObject) jsonParser.nextValue();

                    // A missing or null "posbills" key leaves the list empty.
                    if(!json.isNull("posbills"))
                    {
                        JSONArray jsarr=json.getJSONArray("posbills");
                        for(int ii=0;ii<jsarr.length();ii++)
                        {
                            JSONObject json_item = jsarr.getJSONObject(ii);
                            PublicQuery.decodePOSSaleBillsFromJson(json_item,billlistItems);
                        }
                    }
                } catch (Exception ex)
                {
                    message="查询失败?";
                }
            }
            // The current tab is redrawn even when nothing was found, so it shows the emptied
            // list.
            LoadFragment(_lastposition);

            // When several bills match, only the first is opened.
            if(billlistItems.size()>0)
                OpenBillDetails(0);
            else
                Toast.makeText(PosBillsForm.this,message,Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Form-encoded body; both values pass through URL encoding, so characters such as & or
            // = in a bill number cannot split it into extra fields.
            String strPost="code=query-pos-bill-by-id"+
                    "&phone="+ encodeFormValue(String.valueOf(GlobalVar.current_phone))+
                    "&billid="+encodeFormValue(strings[0]);

            return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_pos_page,strPost);
        }

        /**
         * Every Java platform must support UTF-8, so the catch only rethrows the checked exception
         * as an unchecked one.
         */
        private String encodeFormValue(String value)
        {
            try
            {
                return URLEncoder.encode(value,"UTF-8");
            } catch (UnsupportedEncodingException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
    }

    private void SelectDay()
    {
        // _data gets a midnight time appended so that string2Calendar can parse it, and the picker
        // opens on the day being shown.
        Calendar calendar=PlatformFunc.string2Calendar(_data+" 00:00:00");
        int year=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DAY_OF_MONTH);

        MyDatePickerDialog dialog=new MyDatePickerDialog(PosBillsForm.this,new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                // The picker's month is zero-based, so month+1 is written; for example, month 0
                // and day 5 become formatZero(1) and formatZero(5) after the year.
                String strday=year+"-"+ GlobalVar.formatZero(month+1)+"-"+GlobalVar.formatZero(dayOfMonth);
                QueryBills(strday);
            }
        },year,month,day);
        dialog.show();
    }
}
