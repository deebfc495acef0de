/*
 * Builds a per-cashier POS sales report for a chosen date range and shows one swipeable tab per
 * cashier. Every range choice, whether today on start, a popup preset or a custom dialog, goes
 * through loadBettwenTimesFragment, which sets the title and starts QueryTimesWatersTask. The task
 * fills its bill list in the background through PublicQuery, groups the bills per worker on the UI
 * thread, and passes the totals to showWorkerDatas. That method rebuilds the SlideTabFragment with
 * one Fragment_1 per worker, and each Fragment_1 reads its totals back from its arguments bundle.
 */
package com.drariza.mpcharts;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectDtUtil;
import com.drariza.function.SlideTabFragment;
import com.drariza.query.PublicQuery;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosPayItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity hosting the report; the layout must contain the tv_title view and the fragslidertab
 * SlideTabFragment, both looked up by id.
 */
public class POSWorkerShouyinForm extends FragmentActivity {
    private TextView tv_titleView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workshouying_reports);
        setTitle("POS前台员工收银报表");
        final ActionBar bar = getActionBar();
        // XOR flips the DISPLAY_HOME_AS_UP bit of the current options, and the mask limits the
        // change to that bit, so an action bar without the up arrow gains it; the resulting home
        // click is handled by the android.R.id.home case below.
        bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP , ActionBar.DISPLAY_HOME_AS_UP);
        tv_titleView = findViewById(R.id.tv_title);
        // 0 selects today, so the report opens on today's bills.
        loadTodayOrYesterdayFragment(0);
    }

    /**
     * Tab order follows the list order, which is the order each worker first appears among the
     * bills; an empty list rebuilds the slider with no tabs, which is how no-data and failed
     * queries clear the previous cashiers.
     */
    private void showWorkerDatas(List<posreportWorkerItem> rwitems){
        List<Fragment> fragments = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for(int index = 0;index < rwitems.size();index++){
            posreportWorkerItem rwitem = rwitems.get(index);
            names.add(PlatformFunc.getWorkerName(rwitem.worker));
            fragments.add(new Fragment_1(rwitem));
        }
        SlideTabFragment stfragment = (SlideTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        stfragment.build(fragments,names);
    }
    /**
     * Single entry point for every range; both times are passed unchanged as the task's two
     * params, begin first.
     */
    private void loadBettwenTimesFragment(String begintime,String endtime,String filtername){
        //设置标题
        tv_titleView.setText(filtername + "\n[" + begintime + " 至 " + endtime + "]");
        new QueryTimesWatersTask().execute(begintime,endtime);
    }
    /**
     * istoday 1 means yesterday and any other value means today; subtracting one DATE lets
     * Calendar roll the month and year, so on March 1 the range becomes the last day of February,
     * 00:00:00 to 23:59:59.
     */
    private void loadTodayOrYesterdayFragment(int istoday){
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        if(1 == istoday) calendar.add(Calendar.DATE, -1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int datetm = calendar.get(Calendar.DATE);
        loadBettwenTimesFragment(year+"-"+formatZero(month)+"-"+formatZero(datetm)+" 00:00:00",
                year+"-"+formatZero(month)+"-"+formatZero(datetm)+" 23:59:59",1==istoday?"昨日":"今日");
    }
    /**
     * Left-pads values below 10 to two digits, e.g. 7 gives "07" and 12 gives "12"; callers pass
     * only months and days, which are always positive.
     */
    private String formatZero(int timess){
        return timess>=10?String.valueOf(timess):"0"+timess;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Each case breaks out and still returns the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home: //"返回"点击事件
                finish();
                break;
            case R.id.choosereports_item: //报表选择
            {
                // The popup is anchored to the view that shows the choosereports_item action.
                View menuAnchor = findViewById(R.id.choosereports_item);
                PopupMenu popupMenu = new PopupMenu(this, menuAnchor);

                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.reports_popup, popupMenu.getMenu());

                // 设置监听器。
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if(R.id.query_yesterday == item.getItemId()) {
                            loadTodayOrYesterdayFragment(1);
                        }else if(R.id.query_today == item.getItemId()){
                            loadTodayOrYesterdayFragment(0);
                        }else if(R.id.query_thisweekday == item.getItemId()){
                            // Range runs from Monday of the current week to the end of today; the
                            // offset counts days back to Monday, so Sunday goes back 6 days,
                            // treating Sunday as the last day of the week.
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int datetm = calendar.get(Calendar.DATE);
                            String endtime = year + "-" + formatZero(month) + "-" + formatZero(datetm) + " 23:59:59";
                            int offweek = 0;
                            int weekdays = calendar.get(Calendar.DAY_OF_WEEK);
                            if(Calendar.MONDAY == weekdays)         offweek = 0;
                            else if(Calendar.TUESDAY == weekdays)   offweek = 1;
                            else if(Calendar.WEDNESDAY == weekdays) offweek = 2;
                            else if(Calendar.THURSDAY == weekdays)  offweek = 3;
                            else if(Calendar.FRIDAY == weekdays)    offweek = 4;
                            else if(Calendar.SATURDAY == weekdays)  offweek = 5;
                            else if(Calendar.SUNDAY == weekdays)    offweek = 6;
                            else                                    offweek = weekdays;

                            // Calendar.add normalizes larger fields, so year and month are read
                            // again; e.g. Thursday January 2 minus 3 days gives December 30 of the
                            // previous year.
                            calendar.add(Calendar.DAY_OF_YEAR, -1 * offweek);//周一
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH) + 1;
                            datetm = calendar.get(Calendar.DATE);
                            String begintime = year+"-"+formatZero(month)+"-"+formatZero(datetm)+" 00:00:00";
                            //执行查询操作
                            loadBettwenTimesFragment(begintime,endtime,"本周");
                        }else if(R.id.query_thismonth == item.getItemId()){
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int datetm = calendar.get(Calendar.DATE);
                            String endtime = year+"-"+formatZero(month)+"-"+formatZero(datetm)+" 23:59:59";
                            // Month range starts on day 1 of the current month and ends at the end
                            // of today.
                            String begintime = year+"-"+formatZero(month)+"-"+formatZero(1)+" 00:00:00";
                            //执行查询操作
                            loadBettwenTimesFragment(begintime,endtime,"本月");
                        }else if(R.id.query_thisthreemonth == item.getItemId()){
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int datetm = calendar.get(Calendar.DATE);
                            String endtime = year+"-"+formatZero(month)+"-"+formatZero(datetm)+" 23:59:59";
                            int begonmonth = 0;

                            // Maps the month to the first month of its quarter, e.g. May (5) gives
                            // 4, so the range starts on April 1 at 00:00:00.
                            if(1 <= month && month <= 3) begonmonth = 1;
                            else if(4 <= month && month <= 6) begonmonth = 4;
                            else if(7 <= month && month <= 9) begonmonth = 7;
                            else if(10 <= month && month <= 12) begonmonth = 10;

                            String begintime = year+"-"+formatZero(begonmonth)+"-"+formatZero(1)+" 00:00:00";
                            //执行查询操作
                            loadBettwenTimesFragment(begintime,endtime,"本季度");
                        }else if(R.id.query_thisyear == item.getItemId()){
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int datetm = calendar.get(Calendar.DATE);
                            String endtime = year+"-"+formatZero(month)+"-"+formatZero(datetm)+" 23:59:59";
                            // Year range starts on January 1 of the current year and ends at the
                            // end of today.
                            month = 1;
                            String begintime = year+"-"+formatZero(month)+"-"+formatZero(1)+" 00:00:00";
                            //执行查询操作
                            loadBettwenTimesFragment(begintime,endtime,"本年度");
                        }else if(R.id.query_thismydates == item.getItemId()){
                            // The range comes back asynchronously through the dialog's listener in
                            // startChooseDtDlg.
                            startChooseDtDlg();
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The listener is set before the dialog is shown; its begin and end strings go to the query
     * exactly as the dialog returns them.
     */
    private void startChooseDtDlg(){
        SelectDtUtil sdtu = new SelectDtUtil();
        sdtu.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String begintime, String endtime) {
                loadBettwenTimesFragment(begintime,endtime,"自定义日期");
            }
        });
        sdtu.PopUpDtTime(this);
    }
    //报表统计结果｛选用｝
    private static class posreportWorkerItem implements Serializable {
        /**
         * Per-worker totals; the class is Serializable so a whole item can travel in a Fragment_1
         * arguments bundle. Bill counts and the sale and return money sums add the raw paymoney,
         * while the payment-method fields add signed amounts.
         */
        public String worker;
        public int syingbillcounts;
        public float syingmoneys;
        public int backbillcounts;
        public float backmoneys;
        //收款情况
        public float cashmoneys;
        public float scanqrmoneys;
        public float huiyuanmoneys;
        /**
         * One slot per extension pay type 30 to 39, indexed by paytype minus 30 and shown by
         * position against GlobalVar._pospayItems.
         */
        public float[] externmoneys;
        public posreportWorkerItem(){
            worker = "";
            syingbillcounts = 0;
            syingmoneys = 0f;
            backbillcounts = 0;
            backmoneys = 0f;
            //收款情况
            cashmoneys = 0f;
            scanqrmoneys = 0f;
            huiyuanmoneys = 0f;
            // The fixed length of 10 matches the 30..39 pay type range checked before indexing.
            externmoneys = new float[10];
            for(int i = 0;i<10;i++) externmoneys[i] = 0f;
        }
    }
    //任务查询
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Progress dialog shown in onPreExecute and dismissed at the end of onPostExecute.
         */
        private ProgressDialog dialog;
        /**
         * Filled by PublicQuery on the background thread and read only in onPostExecute; AsyncTask
         * runs onPostExecute after doInBackground finishes, so the list is complete by then.
         */
        private List<PosBillItem> posbillItems = new ArrayList<>();
        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the begin time and params[1] the end time; the Boolean return reports
            // whether the query succeeded, separately from whether it found any bills.
            return PublicQuery.getPOSSaleTongjiReport(params[0],params[1],posbillItems);
        }
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(POSWorkerShouyinForm.this, "", "正在查询数据，请稍候...");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        /**
         * Folds one bill into its worker's totals, matching workerid by exact string comparison in
         * a linear search. A worker not yet in the list is appended, which fixes the tab order. A
         * bill with model -1 counts as a return and any other model as a sale.
         */
        private void diejiaOneWorkerToOnlyList(List<posreportWorkerItem> rwitems,PosBillItem bitem){
            posreportWorkerItem foundone = null;
            for(posreportWorkerItem rw : rwitems){
                if(0 == rw.worker.compareTo(bitem.workerid)){
                    foundone = rw;
                    break;
                }
            }
            if(null == foundone){
                foundone = new posreportWorkerItem();
                foundone.worker = bitem.workerid;
                rwitems.add(foundone);
            }
            //累加数据
            if(-1 == bitem.model){
                foundone.backbillcounts++;
                foundone.backmoneys += bitem.paymoney;
            }else{
                foundone.syingbillcounts++;
                foundone.syingmoneys += bitem.paymoney;
            }
            //收款情况
            int symsign = -1 == bitem.model ? -1 : 1;
            // Pay types outside 0, 1, 11, 12, 2 and 30..39 still count in the bill totals but in
            // no payment column.
            if(0 == bitem.paytype){           //现金
                foundone.cashmoneys += symsign * bitem.paymoney;
            }else if(1 == bitem.paytype || 11 == bitem.paytype || 12 == bitem.paytype){ //扫码支付
                foundone.scanqrmoneys += symsign * bitem.paymoney;
            }else if(2 == bitem.paytype){     //会员卡
                foundone.huiyuanmoneys += symsign * bitem.paymoney;
            }else if(30 <= bitem.paytype && bitem.paytype <= 39){
                // e.g. paytype 33 goes to slot 3, which lines up with the fourth entry of
                // GlobalVar._pospayItems.
                foundone.externmoneys[bitem.paytype-30] += symsign * bitem.paymoney;
            }
        }
        /**
         * Groups every fetched bill into a new list, with one item per distinct workerid.
         */
        private List<posreportWorkerItem> jiexiWorkerListDatas(){
            List<posreportWorkerItem> rwitems = new ArrayList<>();
            for(PosBillItem posbillItem : posbillItems){
                diejiaOneWorkerToOnlyList(rwitems,posbillItem);
            }
            return rwitems;
        }

        @Override
        protected void onPostExecute(Boolean queryed) {
            if(queryed){
                // An empty result or a failure shows no cashiers for the new range, with a toast.
                if(posbillItems.size() > 0){
                    //解析用户列表
                    List<posreportWorkerItem> rwitems = jiexiWorkerListDatas();
                    //相关报表汇总
                    showWorkerDatas(rwitems);
                }else{
                    showWorkerDatas(new ArrayList<posreportWorkerItem>());
                    Toast.makeText(POSWorkerShouyinForm.this, "没有数据" , Toast.LENGTH_LONG).show();
                }
            }else{
                showWorkerDatas(new ArrayList<posreportWorkerItem>());
                Toast.makeText(POSWorkerShouyinForm.this, "查询失败?" , Toast.LENGTH_SHORT).show();
            }

            // The dialog is dismissed only after the tabs are rebuilt and any toast is shown.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Public static, with a no-argument constructor, so the framework can recreate it. Its data
     * lives in the arguments bundle under "rwitem", so a recreated fragment still finds it in
     * onCreateView.
     */
    public static class Fragment_1 extends Fragment{
        posreportWorkerItem rwitem = null;
        public Fragment_1(){
        }
        public Fragment_1(posreportWorkerItem qrwitem){
            Bundle args = new Bundle();
            args.putSerializable("rwitem",qrwitem);
            setArguments(args);
        }
        /**
         * Inflates one label/value row against the container for its layout params, without
         * attaching it; the caller adds it to the scroll layout.
         */
        private View createtwiceitem(LayoutInflater inflater,ViewGroup container,String keystr,String valuestr){
            View v = inflater.inflate(R.layout.twice_value_aligen,container,false);
            TextView tv_tit = v.findViewById(R.id.tv_twicename);
            tv_tit.setText(keystr);
            TextView tv_val = v.findViewById(R.id.tv_twicevalue);
            tv_val.setText(valuestr);
            return v;
        }
        /**
         * One-pixel light gray divider spanning the parent's width, placed after each row.
         */
        private View getspaceview(){
            View view = new View(getContext());
            view.setBackgroundColor(Color.LTGRAY);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
            view.setLayoutParams(params);
            return view;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Reads the totals that the second constructor stored under "rwitem".
            rwitem = (posreportWorkerItem) getArguments().getSerializable("rwitem");
            View vroot = inflater.inflate(R.layout.scrolllayout,container,false);
            LinearLayout ll_scrollparent = vroot.findViewById(R.id.ll_scrolllayout);
            ll_scrollparent.addView(createtwiceitem(inflater,container,"收银员", PlatformFunc.getWorkerName(rwitem.worker)));
            ll_scrollparent.addView(getspaceview());
            // Sale count and total both add sales and returns, since return amounts are stored as
            // positive sums; e.g. sales of 100 and returns of 20 show 120.
            ll_scrollparent.addView(createtwiceitem(inflater,container,"销售笔数",String.valueOf(rwitem.syingbillcounts+rwitem.backbillcounts)));
            ll_scrollparent.addView(getspaceview());
            ll_scrollparent.addView(createtwiceitem(inflater,container,"销售总金额(元)", GlobalVar.getF2(rwitem.syingmoneys+rwitem.backmoneys)));
            ll_scrollparent.addView(getspaceview());
            ll_scrollparent.addView(createtwiceitem(inflater,container,"收银笔数",String.valueOf(rwitem.syingbillcounts)));
            ll_scrollparent.addView(getspaceview());
            ll_scrollparent.addView(createtwiceitem(inflater,container,"收银总金额(元)",GlobalVar.getF2(rwitem.syingmoneys)));
            ll_scrollparent.addView(getspaceview());
            ll_scrollparent.addView(createtwiceitem(inflater,container,"退货笔数",String.valueOf(rwitem.backbillcounts)));
            ll_scrollparent.addView(getspaceview());
            ll_scrollparent.addView(createtwiceitem(inflater,container,"退货总金额(元)",GlobalVar.getF2(rwitem.backmoneys)));
            ll_scrollparent.addView(getspaceview());
            ll_scrollparent.addView(createtwiceitem(inflater,container,"现金支付(元)",GlobalVar.getF2(rwitem.cashmoneys)));
            ll_scrollparent.addView(getspaceview());
            ll_scrollparent.addView(createtwiceitem(inflater,container,"扫码支付(元)",GlobalVar.getF2(rwitem.scanqrmoneys)));
            ll_scrollparent.addView(getspaceview());
            ll_scrollparent.addView(createtwiceitem(inflater,container,"会员支付(元)",GlobalVar.getF2(rwitem.huiyuanmoneys)));
            ll_scrollparent.addView(getspaceview());
            //扩展支付方式
            for(int i = 0;i < GlobalVar._pospayItems.size() ;i ++){
                PosPayItem ppi = GlobalVar._pospayItems.get(i);
                if(1 == ppi.state){
                    float extrafees = rwitem.externmoneys[i];
                    ll_scrollparent.addView(createtwiceitem(inflater,container,ppi.alias + "（元）",GlobalVar.getF2(extrafees)));
                    ll_scrollparent.addView(getspaceview());
                }
            }
            return vroot;
        }
    }
}
