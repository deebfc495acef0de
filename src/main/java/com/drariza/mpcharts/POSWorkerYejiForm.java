/*
 * Builds a per-worker sales report for a date range and shows it both as a grouped bar chart and
 * as one tab per worker. Each query path (today, yesterday, week, month, quarter, year or a picked
 * range) formats a begin and end timestamp and passes it to loadBettwenTimesFragment. That method
 * sets the title and starts QueryTimesWatersTask, which fills its bill list in the background. On
 * the UI thread the task folds the bills into one reportWorkerItem per businessman and hands the
 * result to showWorkerDatas. The chart manager and title view must exist before any query starts.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectDtUtil;
import com.drariza.function.SlideTabFragment;
import com.drariza.query.PublicQuery;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Report screen; each query replaces the chart data and the tab set built from the previous
 * result.
 */
public class POSWorkerYejiForm extends FragmentActivity {

    /**
     * Chart view from the layout; also cleared directly by the task when a query fails.
     */
    private BarChart        barChart=null;
    /**
     * Wraps barChart and receives the names, grouped values, labels and colours built in
     * showWorkerDatas.
     */
    private BarChartManager barChartManager;

    /**
     * Shows the range title plus the begin and end strings of the current query.
     */
    private TextView        tv_titleView=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workyeji_reports);
        setTitle("POS前台员工业绩报表");
        ActionBar actionBar = getActionBar();
        // The mask limits the change to the home-as-up bit, and the XOR toggles that bit from its
        // current value; pressing home is handled in onOptionsItemSelected by finishing.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,   ActionBar.DISPLAY_HOME_AS_UP);

        barChart = findViewById(R.id.bar_chart);
        barChartManager = new BarChartManager(barChart);

        tv_titleView=(TextView)findViewById(R.id.tv_title);

        // Must stay after the field setup above, because the query writes tv_titleView and its
        // result goes to barChartManager.
        loadTodayOrYesterdayFragment(0);
    }

    /**
     * Rebuilds both views from the same list, so tab i and bar group i always belong to the same
     * worker; an empty list gives no tabs and no bars.
     */
    private void showWorkerDatas(List<reportWorkerItem> datas) {
        List<String> tabtitles=new ArrayList<>();
        List<Fragment> childfragments=new ArrayList<>();

        for (int i=0;i<datas.size();++i) {
            reportWorkerItem rwi=datas.get(i);
            tabtitles.add(PlatformFunc.getWorkerName(rwi.worker));
            childfragments.add(new Fragment_1(rwi));
        }

        // The slide-tab fragment comes from the layout; build replaces its pages with one
        // Fragment_1 per worker.
        SlideTabFragment sfrag=(SlideTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        sfrag.build(childfragments,tabtitles);

        List<String> names = new ArrayList<>();//x轴方向的值
        List<List<Float>> values = new ArrayList<>();//y轴方向的值

        for (reportWorkerItem item:datas) {
            float moneys=item.realmoneys;
            String workerName = PlatformFunc.getWorkerName(item.worker);
            // Profit is net takings minus goods cost, the same formula Fragment_1 shows as gross
            // profit; for example 80 sold with cost 50 plots 30.
            float profit = item.realmoneys - item.costmoneys;

            names.add(workerName);
            // Inner list order (sales, then profit) must match the order of colour and labels
            // below.
            List<Float> v1=new ArrayList<>();
            v1.add(moneys);
            v1.add(profit);
            values.add(v1);
        }

        // Index 0 colours the sales bars and index 1 the profit bars.
        List<Integer> colour = new ArrayList<>();
        colour.add(Color.MAGENTA);
        colour.add(Color.GREEN);

        List<String> labels = new ArrayList<>();//每组柱子的名称
        labels.add("销售额");
        labels.add("毛利");

        barChartManager.ShowBarChart(names, values, labels, colour);
        barChartManager.setDescription(getResources().getString(R.string.app_name));
    }

    /**
     * Runs the report query off the UI thread; each query creates a new task, so posbillItems
     * starts empty every time.
     */
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog;

        /**
         * Filled by PublicQuery in doInBackground, then read on the UI thread in onPostExecute.
         */
        List<PosBillItem> posbillItems = new ArrayList<>();

        protected void onPreExecute() {
            dialog = ProgressDialog.show(POSWorkerYejiForm.this, "", "正在查询数据，请稍候...");
        }

        /**
         * Adds one bill into the entry for its businessman, creating that entry on first sight, so
         * the list holds each worker once in the order they first appear.
         */
        private void diejiaOneWorkerToOnlyList(List<reportWorkerItem> rwits,PosBillItem pitem,float costtotal,float hsptotal) {
            float youhuimoney = pitem.youhui;

            reportWorkerItem wrktj = null;//按员工分组中的当前值

            // Linear search by exact string comparison of worker against businessman.
            for (reportWorkerItem item : rwits) {
                if (0 == item.worker.compareTo(pitem.businessman)) {
                    wrktj = item;
                    break;
                }
            }

            if (null == wrktj) {
                wrktj = new reportWorkerItem();
                wrktj.worker = pitem.businessman;

                rwits.add(wrktj);
            }

            // A bill whose model is -1 is subtracted from every total; any other model adds. Two
            // bills of 50 plus one model -1 bill of 20 give count 1 and money 80.
            int sign = -1 == pitem.model ? -1 : 1;

            wrktj.realbillcounts += sign * 1;
            wrktj.realmoneys += sign * pitem.paymoney;
            wrktj.costmoneys += sign * costtotal;
            wrktj.zhekoumoneys += sign * hsptotal;
            wrktj.youhuimoneys += sign * youhuimoney;
        }

        /**
         * Turns the raw bills into per-worker totals; goods lines are decoded from each bill to
         * derive its cost and its discounted sales value.
         */
        private List<reportWorkerItem> jiexiWorkerListDatas() {
            List<reportWorkerItem> rwitml = new ArrayList<>();

            for (PosBillItem item : posbillItems) {
                float costtotals = 0.0f;//成本总额
                float hsptotals = 0.0f;//实际售价的总额

                List<PosItem> poss = PlatformFunc.decodeGoodsListFromPosBill(item.goodslist);
                for (int t = 0; t < poss.size(); ++t) {
                    PosItem posi = poss.get(t);
                    // Cost is count times unit cost; 2 items costing 6 add 12.
                    costtotals += (posi.count * posi.cost);
                    // Rebate is a percentage off price; 2 items at 10 with rebate 20 add
                    // 2*10*80/100 = 16.
                    hsptotals += (posi.count * posi.price * (100.0f - posi.rebate) / 100.0f);
                }

                diejiaOneWorkerToOnlyList(rwitml, item, costtotals, hsptotals);
            }

            return rwitml;
        }

        /**
         * Aggregation runs here on the UI thread, after doInBackground has finished filling
         * posbillItems.
         */
        protected void onPostExecute(Boolean bRet) {
            if (bRet) {
                List<reportWorkerItem> onlymap = jiexiWorkerListDatas();
                showWorkerDatas(onlymap);
            } else {
                // On failure the tabs and the chart show no workers for the new range.
                showWorkerDatas(new ArrayList<reportWorkerItem>());
                barChart.clear();
                Toast.makeText(POSWorkerYejiForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }

            // The dialog is dismissed on both paths, after the views are updated.
            if (null != dialog) dialog.dismiss();
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected Boolean doInBackground(final String... params) {
            // params[0] is the begin timestamp and params[1] the end; the return value drives the
            // success branch in onPostExecute.
            return PublicQuery.getPOSSaleTongjiReport(params[0],params[1],posbillItems);
        }
    }

    /**
     * Single entry point for every query: the title shows the range name over the two timestamps,
     * then the task is started.
     */
    private void loadBettwenTimesFragment(String stbegin,String stend,String charttitle) {
        tv_titleView.setText(charttitle+"\n["+stbegin+" 至 "+stend+"]");
        new QueryTimesWatersTask().execute(stbegin,stend);
    }

    /**
     * Passing 1 queries yesterday; any other value queries today.
     */
    private void loadTodayOrYesterdayFragment(int todayoryesterday) {
        Calendar c=Calendar.getInstance(Locale.CHINA);
        if (1==todayoryesterday)
            c.add(Calendar.DAY_OF_MONTH,-1);
        int y=c.get(Calendar.YEAR);
        int m=c.get(Calendar.MONTH)+1;
        int d=c.get(Calendar.DAY_OF_MONTH);
        // The range covers the whole day, from 00:00:00 to 23:59:59, in the form year-MM-dd
        // HH:mm:ss.
        String sbegin=""+y+"-"+formatZero(m)+"-"+formatZero(d)+" "+"00:00:00";
        String send  =""+y+"-"+formatZero(m)+"-"+formatZero(d)+" "+"23:59:59";

        loadBettwenTimesFragment(sbegin,send,1==todayoryesterday?
                "昨日":"今日"
        );
    }

    /**
     * Left-pads a single digit with zero so dates keep two-digit fields; 7 gives "07" and 12 gives
     * "12".
     */
    private String formatZero(int i) {
        return i<10?"0"+i:String.valueOf(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mkind=getMenuInflater();
        mkind.inflate(R.menu.reports_menu,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases fall through to the superclass call after their break.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            break;

            case R.id.choosereports_item: {
                // The popup is anchored to the action view of the menu entry just pressed.
                View menuAnchor = findViewById(R.id.choosereports_item);
                PopupMenu popup = new PopupMenu(this, menuAnchor);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.reports_popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (R.id.query_yesterday == item.getItemId()) {
                            loadTodayOrYesterdayFragment(1);
                        } else if (R.id.query_today == item.getItemId()) {
                            loadTodayOrYesterdayFragment(0);
                        }else if (R.id.query_thisweekday==item.getItemId()) {
                            Calendar c=Calendar.getInstance(Locale.CHINA);
                            int y=c.get(Calendar.YEAR);
                            int m=c.get(Calendar.MONTH)+1;
                            int d=c.get(Calendar.DAY_OF_MONTH);
                            String send  =""+y+"-"+formatZero(m)+"-"+formatZero(d)+" "+"23:59:59";

                            int dayorderinweek=c.get(Calendar.DAY_OF_WEEK);
                            // Converts the Calendar weekday constant to days since Monday, Monday
                            // 0 through Sunday 6; on a Thursday the value is 3, so subtracting 3
                            // days reaches Monday.
                            dayorderinweek=dayorderinweek==Calendar.MONDAY?0:
                                    (dayorderinweek==Calendar.TUESDAY?1:
                                            (dayorderinweek==Calendar.WEDNESDAY?2:
                                                    (dayorderinweek==Calendar.THURSDAY?3:
                                                            (dayorderinweek==Calendar.FRIDAY?4:
                                                                    (dayorderinweek==Calendar.SATURDAY?5:
                                                                            (dayorderinweek==Calendar.SUNDAY?6:dayorderinweek)))))
                            );

                            // back to Monday of the current week
                            c.add(Calendar.DAY_OF_YEAR,dayorderinweek*-1);
                            y=c.get(Calendar.YEAR);
                            m=c.get(Calendar.MONTH)+1;
                            int _d=c.get(Calendar.DAY_OF_MONTH);
                            // The week range runs from Monday 00:00:00 to the end of today.
                            String sbegin=""+y+"-"+formatZero(m)+"-"+formatZero(_d)+" "+"00:00:00";
                            loadBettwenTimesFragment(sbegin,send,"本周");
                        }else if (R.id.query_thismonth==item.getItemId()) {
                            Calendar c=Calendar.getInstance(Locale.CHINA);
                            int y=c.get(Calendar.YEAR);
                            int m=c.get(Calendar.MONTH)+1;
                            int d=c.get(Calendar.DAY_OF_MONTH);

                            String send  =""+y+"-"+formatZero(m)+"-"+formatZero(d)+" "+"23:59:59";
                            // The month range starts on day 01 of the current month.
                            String sbegin=""+y+"-"+formatZero(m)+"-"+formatZero(1)+" "+"00:00:00";
                            loadBettwenTimesFragment(sbegin,send,"本月");
                        }else if (R.id.query_thisthreemonth==item.getItemId()) {
                            Calendar c=Calendar.getInstance(Locale.CHINA);
                            int y=c.get(Calendar.YEAR);
                            int m=c.get(Calendar.MONTH)+1;
                            int d=c.get(Calendar.DAY_OF_MONTH);

                            String send  =""+y+"-"+formatZero(m)+"-"+formatZero(d)+" "+"23:59:59";
                            // Maps the month to the first month of its quarter; August (8) gives
                            // 7, so the range starts on the first of month 07.
                            int jidumon=m>=1&&m<=3?1:
                                (m>=4&&m<=6?4:(m>=7&&m<=9?7:(m>=10&&m<=12?10:0)));
                            String sbegin=""+y+"-"+formatZero(jidumon)+"-"+formatZero(1)+" "+"00:00:00";
                            loadBettwenTimesFragment(sbegin,send,"本季度");
                        }else if (R.id.query_thisyear==item.getItemId()) {
                            Calendar c=Calendar.getInstance(Locale.CHINA);
                            int y=c.get(Calendar.YEAR);
                            int m=c.get(Calendar.MONTH)+1;
                            int d=c.get(Calendar.DAY_OF_MONTH);

                            String send  =""+y+"-"+formatZero(m)+"-"+formatZero(d)+" "+"23:59:59";
                            // The year range starts on the first of month 01.
                            String sbegin=""+y+"-"+formatZero(1)+"-"+formatZero(1)+" "+"00:00:00";
                            loadBettwenTimesFragment(sbegin,send,"本年度");
                        }else if (R.id.query_thismydates==item.getItemId()) {
                            startChooseDtDlg();
                        }
                        return true;
                    }
                });

                popup.show();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user pick both timestamps; the query starts only when the picker reports its begin
     * and end through the listener.
     */
    private void startChooseDtDlg() {
        SelectDtUtil dtUtil=new SelectDtUtil();
        dtUtil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String sdt, String edt) {
                loadBettwenTimesFragment(sdt,edt,"自定义日期");
            }
        });
        dtUtil.PopUpDtTime(POSWorkerYejiForm.this);
    }

    /**
     * One tab page showing the totals of a single worker, held in rwitem.
     */
    public static class Fragment_1 extends Fragment {

        reportWorkerItem rwitem;

        public Fragment_1() {
        }

        public Fragment_1(reportWorkerItem wrt) {
            Bundle args=new Bundle();
            args.putSerializable("rwitem",wrt);
            setArguments(args);
        }

        /**
         * Inflates one title/value row; container is used for layout parameters only and the row
         * is not attached, so the caller adds it.
         */
        private View createtwiceitem(LayoutInflater inflater, @Nullable ViewGroup container,String title,String value) {
            View twice_value=inflater.inflate(R.layout.twice_value_aligen,container,false);
            TextView tvname=(TextView)twice_value.findViewById(R.id.tv_twicename);
            tvname.setText(title);
            TextView tvcontext=(TextView)twice_value.findViewById(R.id.tv_twicevalue);
            tvcontext.setText(value);

            return twice_value;
        }

        /**
         * One-pixel light grey divider that fills the width.
         */
        private View getspaceview() {
            View sv=new View(getContext());
            sv.setBackgroundColor(Color.LTGRAY);
            ViewGroup.LayoutParams svlp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
            sv.setLayoutParams(svlp);

            return sv;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            rwitem=(reportWorkerItem)getArguments().getSerializable("rwitem");

            // Rows are stacked vertically, each followed by a divider, in a fixed order: name,
            // bill count, sales, gross profit, discount, youhui amount.
            final LinearLayout outframelayout=new LinearLayout(getContext());
            outframelayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams outlp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            outframelayout.setLayoutParams(outlp);

            //1 员工名称
            outframelayout.addView(createtwiceitem(inflater,container,"员工名称",PlatformFunc.getWorkerName(rwitem.worker)));
            outframelayout.addView(getspaceview());

            //2 销售笔数
            outframelayout.addView(createtwiceitem(inflater,container,"销售笔数",String.valueOf(rwitem.realbillcounts)));
            outframelayout.addView(getspaceview());


            //3 销售额
            outframelayout.addView(createtwiceitem(inflater,container,"销售额(元)",GlobalVar.getF2(rwitem.realmoneys)));
            outframelayout.addView(getspaceview());

            //4 毛利额
            outframelayout.addView(createtwiceitem(inflater,container,"销售毛利(元)",GlobalVar.getF2(rwitem.realmoneys-rwitem.costmoneys)));
            outframelayout.addView(getspaceview());

            //5 折扣额
            outframelayout.addView(createtwiceitem(inflater,container,"折扣额(元)",GlobalVar.getF2(rwitem.zhekoumoneys)));
            outframelayout.addView(getspaceview());

            //6 优惠额
            outframelayout.addView(createtwiceitem(inflater,container,"优惠额(元)",GlobalVar.getF2(rwitem.youhuimoneys)));
            outframelayout.addView(getspaceview());

            // The layout is built in code each time the view is created, from the rwitem values
            // passed to the constructor.
            return outframelayout;
        }
    }
}
