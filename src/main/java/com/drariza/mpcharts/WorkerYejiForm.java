/*
 * Shows a per-employee sales report for a chosen time range. A menu choice or the date dialog
 * turns the range into begin and end time strings. loadBettwenTimesFragment puts them in the title
 * and starts QueryTimesWatersTask, which fetches sale and return bills off the UI thread and
 * merges them into one reportWorkerItem per worker. showWorkerDatas then builds one detail tab per
 * worker and a two-series bar chart of sales and gross profit. barChart, barChartManager and
 * tv_titleView are set in onCreate and must exist before any query finishes, because the task's
 * result handler uses them.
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

import com.github.mikephil.charting.charts.BarChart;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectDtUtil;
import com.drariza.function.SlideTabFragment;
import com.drariza.query.PublicQuery;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.SaleBillItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WorkerYejiForm extends FragmentActivity {

    /**
     * Wraps barChart; created once in onCreate and used to draw bars and the description each time
     * a query succeeds.
     */
    private BarChartManager barChartManager;
    private BarChart  barChart =null;
    /**
     * Receives the range name plus the begin and end strings on every new query.
     */
    private TextView  tv_titleView=null; //asist for showing title in view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workyeji_reports); ///important: must call this before use remote View
        setTitle("员工业绩报表");
        // The XOR flips the home-as-up bit from its current value, and the mask limits the change
        // to that bit; the resulting home button is handled in onOptionsItemSelected by finishing.
        ActionBar actionBar = getActionBar();
        // Set the action bar back button to look like an up button
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        barChart = (BarChart) findViewById(R.id.bar_chart);
        barChartManager = new BarChartManager(barChart);
        tv_titleView = (TextView) findViewById(R.id.tv_title);
        // Initial load is today's range; the query runs asynchronously, so the chart stays empty
        // until the task posts its result.
        loadTodayOrYesterdayFragment(0);
    }

    /**
     * Called on the UI thread from onPostExecute with the merged list. Tabs and bars follow list
     * order, which is the order in which workers first appear in the sale bills and then in the
     * return bills.
     */
    private void showWorkerDatas(List<reportWorkerItem> reportWorkers)
    {
        /////////////////////////////////////////
        List<String> tabtitles = new ArrayList<>();
        List<Fragment> frags  = new ArrayList<>();
        for(int i=0;i<reportWorkers.size();i++) {
            reportWorkerItem Workeritem = reportWorkers.get(i);
            // Tab titles and pages are parallel lists: index i of each belongs to the same worker.
            tabtitles.add(PlatformFunc.getWorkerName(Workeritem.worker));
            frags.add(new Fragment_1(Workeritem));
        }
        ///////////////////////////////
        SlideTabFragment slidertabfrag = (SlideTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        slidertabfrag.build(frags, tabtitles);
        ///////////////////////////////
        List<String> xValues = new ArrayList<String>();
        List<List<Float>> yValues = new ArrayList<>();
        ////////////////////////////////////////////////////////////
        for(reportWorkerItem reportitem :reportWorkers) {
            // Both values are net figures, because return bills were already subtracted from
            // realmoneys and costmoneys. Example: a sale of 500 with cost 300 and a return of 100
            // with cost 60 give sales 400 and profit 400 - 240 = 160.
            float salemoneysSum = reportitem.realmoneys;
            String xpos = PlatformFunc.getWorkerName(reportitem.worker);
            float moneysProfit=reportitem.realmoneys -reportitem.costmoneys;
            //////
            xValues.add(xpos);
            // Each inner list holds one value per series, in the same order as colors and legends
            // below: index 0 is sales, index 1 is gross profit.
            List<Float> yv = new ArrayList<Float>();
            yv.add(salemoneysSum);//column 0
            yv.add(moneysProfit);//column 1
            yValues.add(yv);
        }
        // color
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.MAGENTA);
        colors.add(Color.GREEN);
        //legend
        List<String> legends = new ArrayList<>();
        legends.add("销售额");
        legends.add("毛利");
        //create bar chart
        barChartManager.ShowBarChart(xValues, yValues, legends, colors);
        //desc
        barChartManager.setDescription(getResources().getString(R.string.app_name));
    }

    // showtitle within tv_titleView
    private void loadBettwenTimesFragment(String btime,String etime,String title)
    {
       //////////// 添加title
        tv_titleView.setText(title+"\n["+btime+" 至 "+etime+"]");
        ////////////// start thread
        new QueryTimesWatersTask().execute(btime,etime);
    }

    //index == 0 today;index == 1 yesterday
    private void loadTodayOrYesterdayFragment(int index)
    {
        // Calendar.getInstance uses the device's default time zone, so "today" is the device's
        // local day.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // add handles month and year rollover, so on the first of a month "yesterday" is the last
        // day of the previous month.
        if(1==index)
            calendar.add(Calendar.DATE, -1); // yesterday
        ///////////////////////
        int year    = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero based, hence the +1.
        int month   = calendar.get(Calendar.MONTH)+1;
        int day     = calendar.get(Calendar.DAY_OF_MONTH);
        // Both bounds are yyyy-MM-dd HH:mm:ss strings on the same day, zero-padded by formatZero,
        // spanning it from 00:00:00 to 23:59:59.
        String btime =year+"-"+formatZero(month)+"-"+formatZero(day)+" 00:00:00";
        String etime =year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
        loadBettwenTimesFragment(btime, etime, 1==index ? "昨日" : "今日");
    }



    ///  编号不足2位，在前面补0
    private String formatZero(int number)
    {
        // Pads one-digit values so the time strings keep a fixed width: 7 becomes "07", while 12
        // stays "12".
        if(number<10)
            return "0"+number;
        else
            return String.valueOf(number);
    }

    ///把要统计的数据，查出来，放在内存中，逐个显示  /////////////////////////////////////////////////////////
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute on both the success and the failure
         * path.
         */
        private ProgressDialog dialog;
        /**
         * Both lists are handed to the query in doInBackground and read afterwards in
         * onPostExecute; each task instance has its own pair.
         */
        List<SaleBillItem> salebillItems = new ArrayList<SaleBillItem>();
        List<SaleBillItem> backbillItems = new ArrayList<SaleBillItem>();
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts.
            dialog = ProgressDialog.show(WorkerYejiForm.this, "", "正在查询数据，请稍候...");
        }
        /**
         * Runs off the UI thread. args are the begin and end strings from
         * loadBettwenTimesFragment, in that order, and the query's boolean result becomes success
         * in onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... args) {          return PublicQuery.getSaleTongjiReport(args[0],args[1],salebillItems,backbillItems); }

        // worker merge
        private void diejiaOneWorkerToOnlyList(List<reportWorkerItem> rworkers,SaleBillItem item,float cost,boolean bSale)
        {
            //
            int bflag  = bSale?1:-1;
            // bflag is +1 for a sale and -1 for a return. backmoney stays 0 for sales and
            // zhekoutotal stays 0 for returns, so each bill feeds only one of those two totals.
            float backmoney =0;
            float zhekoutotal = 0;
            // youhui is taken from every bill, sale or return, and is always added, never
            // subtracted.
            float youhuitotal =item.youhui;
            if(bSale) {
                // rebate is a percentage of goodsmoney, and the discount is the uncharged part.
                // Example: goodsmoney 200 with rebate 90 gives shouldpay 180 and adds 20 to
                // zhekoutotal; a rebate of 100 adds nothing.
                float shouldpay = item.rebate / 100f * item.goodsmoney;
                zhekoutotal += (item.goodsmoney - shouldpay);
            }
            else  {
                backmoney = item.money;  // 退货的钱
            }
            ////// 累计 ////////////////////////////////////////////////////////////
            reportWorkerItem target=null;
            // Linear search by worker number, so each worker gets exactly one entry.
            // item.businessman must be non-null, since String.compareTo throws on null.
            for(reportWorkerItem item0 : rworkers) {
                if (item0.worker.compareTo(item.businessman) == 0)
                { target = item0;break; }
            }
            ///////////////////////////////
            if(target!=null) //有了
            {
                // Existing entry: the bill is netted in. Example: a return of 100 with cost 60
                // turns realmoneys 500 and costmoneys 300 into 400 and 240, lowers realbillcounts
                // by 1 and raises backmoneys by 100.
                target.realbillcounts    +=  bflag*1;
                target.realmoneys        +=  bflag*item.money;
                target.costmoneys        +=  bflag*cost;
                target.backmoneys        +=  backmoney;
                target.zhekoumoneys      +=  zhekoutotal;
                target.youhuimoneys      +=  youhuitotal;
            }
            else {  // need  new one
                // First bill of this worker: the fields start from their zero defaults. If that
                // first bill is a return, realbillcounts becomes -1 and realmoneys goes negative.
                target = new reportWorkerItem();
                target.worker     =   item.businessman;
                target.realbillcounts   +=  bflag*1;
                target.realmoneys       +=  bflag*item.money;
                target.costmoneys       +=  bflag*cost;
                target.backmoneys       +=  backmoney;
                target.zhekoumoneys     +=  zhekoutotal;
                target.youhuimoneys     +=  youhuitotal;
                ///////////////////////////
                rworkers.add(target);
            }
        }

        ///////////////////////////// 按员工汇总销售单与退货单
        private List<reportWorkerItem> jiexiWorkerListDatas()
        {
            // Sale bills are merged before return bills, which fixes the order of workers in the
            // result and so the order of tabs and bars.
            List<reportWorkerItem> rworkers = new ArrayList<>(); // ret values
            /////////////
            for(SaleBillItem item :salebillItems) {
                // goodslist is decoded into line items, and the bill's cost is the sum of count
                // times cost over them, e.g. 2 × 15 + 1 × 40 = 70. An empty decoded list gives
                // cost 0.
                List<ChooseItem> goods = PlatformFunc.decodeGoodsFromString(item.goodslist);
                float totalcost = 0;
                for(int t=0; t<goods.size(); t++) {
                    ChooseItem chooseitem = goods.get(t);
                    float count = chooseitem.count;
                    float cost  = chooseitem.cost;
                    ///////////////////
                    totalcost += count*cost;
                }
                //merge to Rworker a item
                diejiaOneWorkerToOnlyList(rworkers, item, totalcost, true);
            }
            /////////////////////////
            for(SaleBillItem item :backbillItems) {
                // Return bills get the same cost sum but are merged with bSale false, so their
                // count, amount and cost are subtracted.
                List<ChooseItem> goods = PlatformFunc.decodeGoodsFromString(item.goodslist);
                float totalcost = 0;
                for(int t=0;t<goods.size();t++) {
                    ChooseItem chooseitem = goods.get(t);
                    float count = chooseitem.count;
                    float cost  = chooseitem.cost;
                    //////////////////
                    totalcost += count*cost;
                }
                //merge to Rworkers
                diejiaOneWorkerToOnlyList(rworkers, item, totalcost, false);
            }
            //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            return rworkers;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread, so merging and view updates happen here. On failure the tabs
            // and the chart show no workers for the new range.
            if (success) {
                List<reportWorkerItem> rworkers = jiexiWorkerListDatas();
                showWorkerDatas(rworkers);
            } else {
                showWorkerDatas(new ArrayList<reportWorkerItem>());
                barChart.clear();
                Toast toast = Toast.makeText(WorkerYejiForm.this, "查询失败?", Toast.LENGTH_SHORT);
                toast.show();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates reports_menu, which supplies choosereports_item.
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The up button closes the activity; every id still reaches the super call at the end.
        if (itemId == android.R.id.home) {
            finish();
        }
        else if (itemId == R.id.choosereports_item) {
                //to show pop up menu
                final View menuItemView = findViewById(R.id.choosereports_item); // SAME ID AS MENU ID
                // Anchors the popup to the action bar view shown for choosereports_item, found by
                // the menu item's own id.
                PopupMenu popupMenu = new PopupMenu(WorkerYejiForm.this, menuItemView);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.reports_popup, popupMenu.getMenu());

                // Each range choice builds a begin/end pair and goes through
                // loadBettwenTimesFragment; the end is always the current day at 23:59:59. Custom
                // dates go through startChooseDtDlg instead.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if(R.id.query_yesterday == item.getItemId()){
                            loadTodayOrYesterdayFragment(1);
                        }
                        else if(R.id.query_today == item.getItemId()) {
                            loadTodayOrYesterdayFragment(0);
                        }
                        else if(R.id.query_thisweekday == item.getItemId()){
                            // The end string is built before the calendar is moved back, so it
                            // stays today.
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int year    = calendar.get(Calendar.YEAR);
                            int month   = calendar.get(Calendar.MONTH)+1;
                            int day     = calendar.get(Calendar.DAY_OF_MONTH);
                            String etime = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
                            // 回退到本周一
                            int value     = calendar.get(Calendar.DAY_OF_WEEK);
                            // Moves back to Monday: on a Thursday the calendar goes back 3 days,
                            // on a Sunday 6. The week therefore runs Monday to today, whatever day
                            // the locale treats as first.
                            if(Calendar.MONDAY==value)
                                calendar.add(Calendar.DAY_OF_YEAR,0);
                            else if(Calendar.TUESDAY==value)
                                calendar.add(Calendar.DAY_OF_YEAR,-1);
                            else if(Calendar.WEDNESDAY==value)
                                calendar.add(Calendar.DAY_OF_YEAR,-2);
                            else if(Calendar.THURSDAY==value)
                                calendar.add(Calendar.DAY_OF_YEAR,-3);
                            else if(Calendar.FRIDAY==value)
                                calendar.add(Calendar.DAY_OF_YEAR,-4);
                            else if(Calendar.SATURDAY==value)
                                calendar.add(Calendar.DAY_OF_YEAR,-5);
                            else if(Calendar.SUNDAY==value)
                                calendar.add(Calendar.DAY_OF_YEAR,-6);
                            else
                                calendar.add(Calendar.DAY_OF_YEAR,-value);
                            //
                            year    = calendar.get(Calendar.YEAR);
                            // Fields are re-read after the move; Calendar handles a Monday that
                            // lies in the previous month or year.
                            month   = calendar.get(Calendar.MONTH)+1;
                            day     = calendar.get(Calendar.DAY_OF_MONTH);
                            String btime =year+"-"+formatZero(month)+"-"+formatZero(day)+" 00:00:00";
                            loadBettwenTimesFragment(btime,etime,"本周");
                        }
                        else if(R.id.query_thismonth == item.getItemId()){
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            //////////
                            int year    = calendar.get(Calendar.YEAR);
                            int month   = calendar.get(Calendar.MONTH)+1;
                            int day     = calendar.get(Calendar.DAY_OF_MONTH);
                            String etime = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";

                            // The month range starts on day 1 of the current month.
                            String btime = year+"-"+formatZero(month)+"-"+formatZero(1)+" 00:00:00";
                            /////////////////////
                            loadBettwenTimesFragment(btime, etime, "本月");
                        }
                        else if(R.id.query_thisthreemonth == item.getItemId()){
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            //////////
                            int year    = calendar.get(Calendar.YEAR);
                            int month   = calendar.get(Calendar.MONTH)+1;
                            int day     = calendar.get(Calendar.DAY_OF_MONTH);
                            String etime = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";

                            // Initial start value; month is always 1 to 12 here, so one of the
                            // branches below replaces it.
                            String btime = year+"-"+formatZero(0)+"-"+formatZero(1)+" 00:00:00";

                            // Quarter start: months 1–3 start in January, 4–6 in April, and so on.
                            // Example: month 5 gives a begin string with month 04 and day 01.
                            if(month>=1 && month <=3){
                                btime = year+"-"+formatZero(1)+"-"+formatZero(1)+" 00:00:00";
                            }
                            else if(month>=4 && month <=6){
                                btime = year+"-"+formatZero(4)+"-"+formatZero(1)+" 00:00:00";
                            }
                            else if(month>=7 && month <=9){
                                btime = year+"-"+formatZero(7)+"-"+formatZero(1)+" 00:00:00";
                            }
                            else if(month>=10 && month <=12){
                                btime = year+"-"+formatZero(10)+"-"+formatZero(1)+" 00:00:00";
                            }
                            /////////////////////
                            loadBettwenTimesFragment(btime, etime, "本季度");
                        }
                        else if(R.id.query_thisyear == item.getItemId()) {
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            //////////
                            int year    = calendar.get(Calendar.YEAR);
                            int month   = calendar.get(Calendar.MONTH)+1;
                            int day     = calendar.get(Calendar.DAY_OF_MONTH);
                            String etime = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";

                            // The year range starts on January 1 of the current year.
                            String btime = year+"-"+formatZero(1)+"-"+formatZero(1)+" 00:00:00";
                            /////////////////////
                            loadBettwenTimesFragment(btime, etime, "本年度");
                        }
                        else if(R.id.query_thismydates == item.getItemId()) {
                            startChooseDtDlg();
                        }
                        // Returns true for every popup item, including ones no branch matched.
                        return true;
                    }
                });
                popupMenu.show();
        }
        // Returns the superclass result for every item, also after finishing or after showing the
        // popup.
        return super.onOptionsItemSelected(item);
    }

    private void startChooseDtDlg()
    {
        // The dialog reports the chosen begin and end strings through the listener, which runs the
        // same query path as the menu ranges. No query starts until the listener fires.
        SelectDtUtil  mDateDailog = new SelectDtUtil();
        mDateDailog.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String btime,   String etime) {
                loadBettwenTimesFragment(btime, etime, "自定义日期");
            }
        });
        mDateDailog.PopUpDtTime(this);
    }


    /**
     * Detail page for one worker, built entirely in code from the reportWorkerItem passed to its
     * constructor.
     */
    public static class Fragment_1 extends Fragment {

        /**
         * Read in onCreateView from the arguments that the constructor sets, which the fragment
         * manager keeps when it re-creates the page through the no-argument constructor.
         */
        reportWorkerItem rwitem =null;

        public Fragment_1() {
        }

        public Fragment_1(reportWorkerItem anitem) {
            Bundle args = new Bundle();
            args.putSerializable("rwitem", anitem);
            setArguments(args);
        }
        ////// create one view
        private View createtwiceitem(LayoutInflater inflater,ViewGroup container,String name,String value)
        {
            // container is passed only to supply layout parameters (attachToRoot is false); the
            // caller adds the row to its own LinearLayout.
            View view = inflater.inflate(R.layout.twice_value_aligen, container, false);
            TextView itemname   = (TextView)view.findViewById(R.id.tv_twicename);
            itemname.setText(name);
            TextView itemvalue  = (TextView)view.findViewById(R.id.tv_twicevalue);
            itemvalue.setText(value);
            return view;
        }

        private View getspaceview()
        {
            View splitview = new View(getContext());
            splitview.setBackgroundColor(Color.LTGRAY);
            // A full-width gray line one pixel tall, placed between rows.
            splitview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
            return splitview;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, //为了分隔，填写内容，直接用一个Linear布局所有
                                 Bundle savedInstanceState) {
            rwitem = (reportWorkerItem) getArguments().getSerializable("rwitem");

            // Rows go into a vertical LinearLayout in a fixed order, separated by getspaceview
            // lines.
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //// 员工名称
            linearLayout.addView(createtwiceitem(inflater,container,"员工名称", PlatformFunc.getWorkerName(rwitem.worker)));
            //// 销售笔数
            linearLayout.addView(getspaceview());
            // A net count: return bills were subtracted, so it can be zero or negative.
            linearLayout.addView(createtwiceitem(inflater,container,"销售笔数",String.valueOf(rwitem.realbillcounts)));
            //// 销售额
            linearLayout.addView(getspaceview());
            linearLayout.addView(createtwiceitem(inflater, container, "销售额(元)", GlobalVar.getF2(rwitem.realmoneys)));
            //// 销售毛利
            linearLayout.addView(getspaceview());
            // Computed the same way as the chart's second series, realmoneys minus costmoneys.
            linearLayout.addView(createtwiceitem(inflater, container, "销售毛利(元)", GlobalVar.getF2(rwitem.realmoneys - rwitem.costmoneys)));
            ///// 退货额
            linearLayout.addView(getspaceview());
            // backmoneys sums returned amounts as a positive total, unlike the netted sales
            // figures.
            linearLayout.addView(createtwiceitem(inflater, container, "退货额(元)", GlobalVar.getF2(rwitem.backmoneys)));
            //// 折扣额
            linearLayout.addView(getspaceview());
            linearLayout.addView(createtwiceitem(inflater, container, "折扣额(元)", GlobalVar.getF2(rwitem.zhekoumoneys )));
            //// 优惠额
            linearLayout.addView(getspaceview());
            linearLayout.addView(createtwiceitem(inflater, container, "优惠额(元)", GlobalVar.getF2(rwitem.youhuimoneys   )));
            linearLayout.addView(getspaceview());
            //////////////////////////////////////////////////////////////////////////
            return linearLayout;
        }

    }

}
