/*
 * Shows member statistics for a chosen time range. Each range is turned into start and end strings
 * of the form "yyyy-MM-dd HH:mm:ss" and a header label, and it always goes through
 * loadTodayOrYesterdayFragment or loadBettwenTimesFragment, then getTongjiDatas, then a new
 * QueryTimesWatersTask. onCreate loads today. The options menu popup offers yesterday, today,
 * week, month, quarter, year and a custom range. The custom range is held in the four query*
 * fields: the dialog resets them, the picker buttons overwrite them, and OK reads them. The
 * background task posts the query, sums the returned entries by type on the worker thread, and
 * writes the totals into eight TextViews on the UI thread.
 */
package com.drariza.hy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 会员统计报表

*/
public class HuiyuanTongjiReports extends Activity{
    /**
     * Date part of the custom start, as "yyyy-MM-dd". startChooseDtDlg resets it to today and the
     * start date picker overwrites it. It is read only when the dialog's OK button is pressed.
     */
    private String querystartString=null;
    private String querystopString=null;
    /**
     * Time part of the custom start, as "HH:mm:ss". It defaults to 00:00:00, and the time picker
     * always sets the seconds to 00.
     */
    private String querystarttimeString=null;
    private String querystoptimeString=null;

    /**
     * Header that shows the range label and its dates. It is set before the query is sent, so it
     * shows the new range while the result views still hold the previous figures.
     */
    private TextView tv_todaysaleView=null;

    /**
     * Result views, one per total in hytongjiReportItem. Only QueryTimesWatersTask.onPostExecute
     * writes them, and it runs on the UI thread.
     */
    private TextView tv_registercountView=null;
    private TextView tv_chongzhihejiView=null;
    private TextView tv_usedzhihejiView=null;
    private TextView tv_jiajifenhejiView=null;
    private TextView tv_jianjifenhejiView=null;
    private TextView tv_buildjifenhejiView=null;
    private TextView tv_duihuanjifenhejiView=null;
    private TextView tv_xiaofeihejiView=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.huiyuanreports);

        setTitle("统计报表");

        // 切换返回箭头的显示
        ActionBar actBar = getActionBar();
        // The XOR flips the DISPLAY_HOME_AS_UP bit of the current options, and the mask limits the
        // change to that bit. An off bit turns on, so the up arrow appears and is handled as
        // android.R.id.home in onOptionsItemSelected.
        int options = actBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP;
        actBar.setDisplayOptions(options, ActionBar.DISPLAY_HOME_AS_UP);


        tv_todaysaleView=(TextView)findViewById(R.id.tv_todaysale);
        tv_registercountView=(TextView)findViewById(R.id.tv_hytr_registercounts);
        tv_chongzhihejiView=(TextView)findViewById(R.id.tv_hytr_chongzhiheji);
        tv_usedzhihejiView=(TextView)findViewById(R.id.tv_hytr_usedzhiheji);
        tv_jiajifenhejiView=(TextView)findViewById(R.id.tv_hytr_jiajifenheji);
        tv_jianjifenhejiView=(TextView)findViewById(R.id.tv_hytr_jianjifenheji);
        tv_buildjifenhejiView=(TextView)findViewById(R.id.tv_hytr_buildjifenheji);
        tv_duihuanjifenhejiView=(TextView)findViewById(R.id.tv_hytr_duihuanjifenheji);

        tv_xiaofeihejiView=(TextView)findViewById(R.id.tv_hytr_paymentmoneysheji);

        // The first load runs after all views are looked up, because it writes tv_todaysaleView
        // and the task later writes the result views.
        loadTodayOrYesterdayFragment(0);
    }

    /**
     * Pads month, day, hour and minute to two digits: 7 becomes "07" and 12 stays "12".
     */
    private String formatZero(int nn){
        return nn<10?("0"+nn):String.valueOf(nn);
    }

    /**
     * A daysago of 1 means yesterday, and any other value means today. The query covers the whole
     * day, from 00:00:00 to 23:59:59.
     */
    private void loadTodayOrYesterdayFragment(int daysago){
        Calendar currCalendar = Calendar.getInstance(Locale.CHINA);

        if(1==daysago){
            // Calendar.add rolls back across month and year, so on day 1 of a month the query
            // covers the last day of the previous month.
            currCalendar.add(Calendar.DATE, -1);
        }
        int curryear=currCalendar.get(Calendar.YEAR);
        int currmonth=currCalendar.get(Calendar.MONTH)+1;
        int currdayofmonth=currCalendar.get(Calendar.DAY_OF_MONTH);

        // With month 3 and day 5 this gives "...-03-05 00:00:00", and the end string below gives
        // "...-03-05 23:59:59".
        String sdtString = curryear+"-"+
                formatZero(currmonth)+"-"+
                formatZero(currdayofmonth)
                +" 00:00:00";

        String edtString = curryear+"-"+
                formatZero(currmonth)+"-"+
                formatZero(currdayofmonth)
                +" 23:59:59";

        // The header uses unpadded numbers, such as "3月5日", while the query strings use padded
        // ones.
        if(1==daysago) {
            tv_todaysaleView.setText("昨日"+"\n["+curryear+"年"+currmonth+"月"+currdayofmonth+"日]");
        }else{
            tv_todaysaleView.setText("今日"+"\n["+curryear+"年"+currmonth+"月"+currdayofmonth+"日]");
        }

        getTongjiDatas(sdtString,edtString);
    }

    /**
     * Used for every range except today and yesterday. stime and etime go to both the header and
     * the query unchanged.
     */
    private void loadBettwenTimesFragment(String stime,String etime,String lable){
        tv_todaysaleView.setText(lable+"\n["+stime+" 至 "+etime+"]");
        getTongjiDatas(stime,etime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle item selection
        switch (item.getItemId()){
            // The up arrow enabled in onCreate closes the activity.
            case android.R.id.home:

                finish();
                break;

            case R.id.choosereports_item:

                // The popup is anchored to the view of the action bar item, which is found through
                // the activity window.
                View menuItemView = findViewById(R.id.choosereports_item);
                PopupMenu popup = new PopupMenu(this, menuItemView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.reports_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Each choice builds its own start and end strings. Every choice except
                        // yesterday and custom ends at today 23:59:59.
                        if (R.id.query_yesterday == item.getItemId()) {
                            // 查询昨日
                            loadTodayOrYesterdayFragment(1);

                        } else if (R.id.query_today == item.getItemId()) {
                            // 查询今日
                            loadTodayOrYesterdayFragment(0);

                        } else if (R.id.query_thisweekday == item.getItemId()) {
                            // 查询本周（从周一开始）
                            Calendar currCalendar = Calendar.getInstance(Locale.CHINA);
                            int curryear = currCalendar.get(Calendar.YEAR);
                            int currmonth = 1 + currCalendar.get(Calendar.MONTH);
                            int currdayofmonth = currCalendar.get(Calendar.DAY_OF_MONTH);

                            String edtString = curryear + "-" +
                                    formatZero(currmonth) + "-" +
                                    formatZero(currdayofmonth)
                                    + " 23:59:59";

                            // 距本周一的天数
                            int data = currCalendar.get(Calendar.DAY_OF_WEEK);
                            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7). The switch turns
                            // it into days since Monday, so Sunday maps to 6 and the week runs
                            // from Monday to Sunday. On a Wednesday, data becomes 2 and the start
                            // moves back two days.
                            switch (data) {
                                case Calendar.MONDAY:
                                    data = 0;
                                    break;
                                case Calendar.TUESDAY:
                                    data = 1;
                                    break;
                                case Calendar.WEDNESDAY:
                                    data = 2;
                                    break;
                                case Calendar.THURSDAY:
                                    data = 3;
                                    break;
                                case Calendar.FRIDAY:
                                    data = 4;
                                    break;
                                case Calendar.SATURDAY:
                                    data = 5;
                                    break;
                                case Calendar.SUNDAY:
                                    data = 6;
                                    break;
                                default:
                                    break;
                            }
                            // Subtracting from DAY_OF_YEAR crosses month and year boundaries, so a
                            // week that began in the previous month gets that month's date.
                            currCalendar.add(Calendar.DAY_OF_YEAR, -1 * data);
                            curryear = currCalendar.get(Calendar.YEAR);
                            currmonth = 1 + currCalendar.get(Calendar.MONTH);
                            currdayofmonth = currCalendar.get(Calendar.DAY_OF_MONTH);
                            String sdtString = curryear + "-" +
                                    formatZero(currmonth) + "-" +
                                    formatZero(currdayofmonth)
                                    + " 00:00:00";

                            // do loading data
                            loadBettwenTimesFragment(sdtString, edtString, "本周");

                        } else if (R.id.query_thismonth == item.getItemId()) {
                            // 查询本月
                            Calendar currCalendar = Calendar.getInstance(Locale.CHINA);
                            int curryear = currCalendar.get(Calendar.YEAR);
                            int currmonth = currCalendar.get(Calendar.MONTH) + 1;
                            int currdayofmonth = currCalendar.get(Calendar.DAY_OF_MONTH);
                            String edtString = curryear + "-" +
                                    formatZero(currmonth) + "-" +
                                    formatZero(currdayofmonth)
                                    + " 23:59:59";

                            // The range starts on the 1st of the current month at midnight.
                            String sdtString = curryear + "-" +
                                    formatZero(currmonth) + "-" +
                                    formatZero(1)
                                    + " 00:00:00";

                            // do loading data.
                            loadBettwenTimesFragment(sdtString, edtString, "本月");

                        } else if (R.id.query_thisthreemonth == item.getItemId()) {
                            // 查询本季度
                            Calendar currCalendar = Calendar.getInstance(Locale.CHINA);
                            int curryear = currCalendar.get(Calendar.YEAR);
                            int currmonth = currCalendar.get(Calendar.MONTH) + 1;
                            int currdayofmonth = currCalendar.get(Calendar.DAY_OF_MONTH);
                            String edtString = curryear + "-" +
                                    formatZero(currmonth) + "-" +
                                    formatZero(currdayofmonth)
                                    + " 23:59:59";

                            // Maps the current month to the first month of its quarter: 1, 4, 7 or
                            // 10. For month 8, qMonth is 7 and the start is "...-07-01 00:00:00".
                            int qMonth = 0;
                            if (currmonth >= 1 && currmonth <= 3) {
                                qMonth = 1;
                            } else if (currmonth >= 4 && currmonth <= 6) {
                                qMonth = 4;
                            } else if (currmonth >= 7 && currmonth <= 9) {
                                qMonth = 7;
                            } else if (currmonth >= 10 && currmonth <= 12) {
                                qMonth = 10;
                            }

                            String sdtString = curryear + "-" +
                                    formatZero(qMonth) + "-" +
                                    formatZero(1)
                                    + " 00:00:00";

                            loadBettwenTimesFragment(sdtString, edtString, "本季度");

                        } else if (R.id.query_thisyear == item.getItemId()) {
                            // 查询本年度
                            Calendar currCalendar = Calendar.getInstance(Locale.CHINA);
                            int curryear = currCalendar.get(Calendar.YEAR);
                            int currmonth = currCalendar.get(Calendar.MONTH) + 1;
                            int currdayofmonth = currCalendar.get(Calendar.DAY_OF_MONTH);
                            String edtString = curryear + "-" +
                                    formatZero(currmonth) + "-" +
                                    formatZero(currdayofmonth)
                                    + " 23:59:59";

                            // The year range starts on January 1 of the current year at midnight.
                            String sdtString = curryear + "-" +
                                    formatZero(1) + "-" +
                                    formatZero(1)
                                    + " 00:00:00";

                            loadBettwenTimesFragment(sdtString, edtString, "本年度");

                        } else if (R.id.query_thismydates == item.getItemId()) {
                            // 查询自定义日期
                            startChooseDtDlg();
                        }

                        // Returns true for any item, so the click counts as handled even when no
                        // branch matched.
                        return true;
                    }
                });

                popup.show();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the custom range dialog. The four query fields are reset to today's full day each
     * time, so OK with no picks queries today, and picks from an earlier dialog do not carry over.
     */
    private void startChooseDtDlg(){
        Calendar currDate = Calendar.getInstance(Locale.CHINA);
        final int cyear = currDate.get(Calendar.YEAR);
        final int cmonth = 1+currDate.get(Calendar.MONTH);
        final int cday = currDate.get(Calendar.DAY_OF_MONTH);

        querystartString=cyear+"-"+formatZero(cmonth)+"-"+formatZero(cday);
        querystopString=cyear+"-"+formatZero(cmonth)+"-"+formatZero(cday);
        querystarttimeString="00:00:00";
        querystoptimeString="23:59:59";

        LayoutInflater factory = LayoutInflater.from(this);
        // A null root is passed because the AlertDialog provides the container for the view.
        final View viewItem = factory.inflate(R.layout.choose_dt, null);
        AlertDialog.Builder mdlg=new AlertDialog.Builder(HuiyuanTongjiReports.this);
        mdlg.setTitle("选择开始结束日期").setView(viewItem)
                .setIcon(R.drawable.a_access_time)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Joins date and time into the same "yyyy-MM-dd HH:mm:ss" form the preset
                        // ranges use.
                        String _stime=querystartString+" "+querystarttimeString;
                        String _etime=querystopString+" "+querystoptimeString;

                        loadBettwenTimesFragment(_stime, _etime, "自定义日期");

                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();

        //选择开始日期
        final Button bt_startdt=(Button)viewItem.findViewById(R.id.bt_choosestartdt);
        // The buttons are looked up in the inflated viewItem, so wiring them after show() still
        // reaches the views inside the dialog.
        bt_startdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today's date. cmonth-1 turns the month back into the 0-based
                // value that DatePickerDialog expects.
                new DatePickerDialog(HuiyuanTongjiReports.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is 0-based, hence +1: a January pick gives "01". The button
                        // text then shows the chosen value.
                        querystartString=year+"-"+formatZero(monthOfYear+1)+"-"+formatZero(dayOfMonth);
                        bt_startdt.setText(querystartString);
                    }
                },cyear, cmonth-1, cday).show();
            }
        });

        //选择开始时间
        final Button bt_starttime=(Button)viewItem.findViewById(R.id.bt_choosestarttime);
        bt_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at 00:00 in 24-hour mode, whatever the field currently holds.
                new TimePickerDialog(HuiyuanTongjiReports.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The seconds are fixed at 00, so 9:05 becomes "09:05:00".
                        querystarttimeString = formatZero(hourOfDay) + ":" + formatZero(minute) + ":00";
                        bt_starttime.setText(querystarttimeString);
                    }
                }, 0, 0, true).show();
            }
        });

        //选择结束日期
        final Button bt_stopdt=(Button)viewItem.findViewById(R.id.bt_choosestopdt);
        bt_stopdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today's date, the same as the start date picker.
                new DatePickerDialog(HuiyuanTongjiReports.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Same conversion as the start date: the month is shifted to 1-based and
                        // zero-padded.
                        querystopString=year+"-"+formatZero(monthOfYear+1)+"-"+formatZero(dayOfMonth);
                        bt_stopdt.setText(querystopString);
                    }
                },cyear, cmonth-1, cday).show();
            }
        });

        //选择结束时间
        final Button bt_stoptime=(Button)viewItem.findViewById(R.id.bt_choosestoptime);
        bt_stoptime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(HuiyuanTongjiReports.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // A picked end time also ends in ":00", so choosing 23:59 sends "23:59:00"
                        // instead of the default "23:59:59".
                        querystoptimeString = formatZero(hourOfDay) + ":" + formatZero(minute) + ":00";
                        bt_stoptime.setText(querystoptimeString);
                    }
                }, 0, 0, true).show();
            }
        });

    }

    //////////////////////////////////////////////////////////
    private void getTongjiDatas(String startdt,String stopdt){
        // Builds the request as a form-style string that names the query code, the value of
        // GlobalVar.current_phone and the two timestamps.
        String param="code=query-huiyuan-waters-tongji"+
                "&phone="+GlobalVar.current_phone+
                "&startdt="+startdt+"&stopdt="+stopdt;

        // An AsyncTask instance runs only once, so each query starts a new task. When queries
        // overlap, each task writes the views when it finishes.
        new QueryTimesWatersTask().execute(param);
    }

    /**
     * Totals for one response. Every field starts at zero.
     */
    private class hytongjiReportItem{
        public int registercounts=0;
        public float chongzhiheji=0.0f;
        public float jiajifenheji=0.0f;
        public float jianjifenheji=0.0f;
        public float buildjifenheji=0.0f;
        public float duihuanjifenheji=0.0f;
        public float usedzhiheji=0.0f;
        public float xiaofeiheji=0.0f;
    }

    /**
     * Posts the query off the UI thread. doInBackground fills hItem and reports success, and
     * onPostExecute then either shows the totals or clears the views and shows errorString.
     */
    private class QueryTimesWatersTask extends AsyncTask<String,Void,Boolean> {
        /**
         * Toast text used when no server message replaced it, for example when parsing fails or
         * the response code is neither "success" nor "error".
         */
        private String errorString="访问失败?";

        /**
         * Each task has its own accumulator, so totals never mix between queries.
         */
        private hytongjiReportItem hItem=new hytongjiReportItem();

        @Override
        protected void onPostExecute(Boolean result){
            if(result){
                hytongjiReportItem item=hItem;

                // The float totals are shown through String.valueOf: 12.5f shows as "12.5" and
                // 100f as "100.0".
                tv_registercountView.setText(String.valueOf(item.registercounts));
                tv_chongzhihejiView.setText(String.valueOf(item.chongzhiheji));
                tv_usedzhihejiView.setText(String.valueOf(item.usedzhiheji));
                tv_jiajifenhejiView.setText(String.valueOf(item.jiajifenheji));
                tv_jianjifenhejiView.setText(String.valueOf(item.jianjifenheji));
                tv_buildjifenhejiView.setText(String.valueOf(item.buildjifenheji));
                tv_duihuanjifenhejiView.setText(String.valueOf(item.duihuanjifenheji));

                tv_xiaofeihejiView.setText(String.valueOf(item.xiaofeiheji));

            }else{
                // None of the last range's figures stay under the new range's label.
                for(TextView tv:new TextView[]{tv_registercountView,tv_chongzhihejiView,tv_usedzhihejiView,tv_jiajifenhejiView,
                        tv_jianjifenhejiView,tv_buildjifenhejiView,tv_duihuanjifenhejiView,tv_xiaofeihejiView})
                    tv.setText("");
                Toast.makeText(HuiyuanTongjiReports.this,errorString,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean success=false;

            // Posts the parameter string to the member page URL and keeps the response text for
            // parsing.
            String getr=WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_huiyuanpage,strings[0]);
            try {
                // The response must be a single JSON object. A parse error, a failed cast or a
                // missing key throws, is caught below, and makes the task report failure.
                JSONObject jobj = (JSONObject) new JSONTokener(getr).nextValue();
                // "success" leads to the totals and "error" leads to the server message. Any other
                // code leaves success false and keeps the default message.
                String scode=jobj.getString("code");
                if(scode.compareTo("success")==0){
                    // registerusercounts is required: getInt throws when it is missing, which
                    // fails the whole query.
                    hItem.registercounts=jobj.getInt("registerusercounts");

                    JSONArray jArray=jobj.getJSONArray("waters");
                    for(int i=0;i<jArray.length();++i){
                        JSONObject j=jArray.getJSONObject(i);

                        // Every entry must carry all five keys, because a missing one throws and
                        // fails the whole query.
                        int id=j.getInt("id");
                        int magic=j.getInt("magic");
                        double data=j.getDouble("data");
                        String waterdatetime=j.getString("waterdt");
                        String info=j.getString("info");

                        // magic 为流水类型
                        switch (magic){
                            case 1: // 加积分
                                hItem.jiajifenheji+=(float)data;
                                break;
                            case 0: // 充值
                                hItem.chongzhiheji+=(float)data;
                                break;
                            case 3: // 建会员积分
                                hItem.buildjifenheji+=(float)data;
                                break;
                            case 5: // 兑换商品
                                hItem.duihuanjifenheji+=(float)data;
                                break;
                            case 2: // 减积分
                                hItem.jianjifenheji+=(float)data;
                                break;
                            case 4: // 使用
                                hItem.usedzhiheji+=(float)data;
                                break;
                            case 6: // 消费
                                hItem.xiaofeiheji+=(float)data;
                                break;
                            default:
                                break;
                        }
                    }

                    // Set only after every entry is summed. If an entry throws partway, the
                    // partial hItem is never shown, because onPostExecute reads it only on true.
                    success=true;

                }else if(scode.compareTo("error")==0){
                    // The server's message replaces the default toast text.
                    errorString=jobj.getString("error-string");
                    success=false;
                }
            }catch (Exception e){
                // Any exception during parsing or summing ends in failure, and errorString keeps
                // its default text.
                success=false;
            }

            return success;
        }
    }
}
