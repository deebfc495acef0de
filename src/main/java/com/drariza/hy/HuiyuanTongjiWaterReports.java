/*
 * Shows a member transaction-flow report (recharge, consumption or points, chosen by the intent's
 * "type" extra) for a time range, by placing a HuiyuanBettwenTimesFragment over the activity's
 * content. Every range path (today, yesterday, this week, month, quarter, year or a custom range)
 * builds start and stop strings in "yyyy-MM-dd HH:mm:ss" form and passes them, with a label and
 * _type, to loadBettwenTimesFragment. A popup menu on the action bar offers the presets. The
 * custom-range dialog collects picker results in the four query fields, which its confirm button
 * reads.
 */
package com.drariza.hy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drariza.cnetshopcashier.R;

import java.util.Calendar;
import java.util.Locale;

public class HuiyuanTongjiWaterReports extends FragmentActivity{
	/**
	 * Date and time parts of the custom range, filled with defaults in startChooseDtDlg and
	 * overwritten by the picker callbacks; the four fields are read together only when the dialog
	 * is confirmed.
	 */
	private String querystartString = null;
	private String querystopString = null;
	private String querystarttimeString = null;
	private String querystoptimeString = null;
	/**
	 * Report kind passed to every fragment: 0 recharge, 1 consumption, 2 points; any other value
	 * keeps the recharge title.
	 */
	private int _type = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports_tongji);
		
		ActionBar actionBar = this.getActionBar();
		// XOR flips the home-as-up bit from its current state, and the mask limits the change to
		// that bit alone; the resulting home tap is handled in onOptionsItemSelected.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		
		this.setTitle("充值流水报表");
		
		// Defaults to 0 when the extra is absent, so the recharge title set above stays.
		_type = this.getIntent().getIntExtra("type", 0);//0表示充值;1表示消费;2表示积分
		if(1==_type){
			this.setTitle("消费流水报表");
		}else if(2==_type){
			this.setTitle("积分流水报表");
		}
		// The first screen is always today's report.
		loadTodayOrYesterdayFragment(0);
	}

	//查询当天或前一天
	private void loadTodayOrYesterdayFragment(int TodayOrYesterday){
	    // Subtracting one day through Calendar rolls over month and year ends, so the first of a
	    // month yields the last day of the previous month.
	    Calendar cal = Calendar.getInstance(Locale.CHINA);
	    
	    //0表示今天;1表示昨天
		if(1==TodayOrYesterday){
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		int mYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get 1 to 12 for the text.
		int mMonth = cal.get(Calendar.MONTH)+1;
		int mDay = cal.get(Calendar.DAY_OF_MONTH);
		
		
		//获取当天或前一天的起止日期
		String startString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay)+" 00:00:00";
		String stopString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay)+" 23:59:59";
		
		//当天时显示的第二行字符串
		String fmtString = "今日";
		if(1==TodayOrYesterday){
			fmtString = "昨日";
		}
		
		loadBettwenTimesFragment(startString, stopString,fmtString);
	}
	
	

	

	
	
	//参数为起始时间,即加载识别fragment
	private void loadBettwenTimesFragment(String startString,String stopString,String fmtString){
		// Create new fragment and transaction
		HuiyuanBettwenTimesFragment newFragment = HuiyuanBettwenTimesFragment.newInstance(startString,stopString,fmtString, _type);
		// Each call replaces whatever fragment is in android.R.id.content, so a new range swaps
		// out the previous report instead of stacking it; the commit runs asynchronously.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		// Replace whatever is in the content view with this fragment
		transaction.replace(android.R.id.content, newFragment);
		
		// Commit the transaction
		transaction.commit();
	}
	
	//数字不满10时格式化为2位,前面补0
	private String formatZero(int m){
		// Pads single digits so dates and times keep fixed width: 7 gives "07", 12 gives "12".
		if(m<10){
			return "0"+m;
		}else{
			return String.valueOf(m);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
        // Finishing closes the report; control then falls through to the super call after the
        // switch.
        case android.R.id.home:
            finish();
            break;
		//按本周月间段的菜单按钮 
        case R.id.choosereports_item:
			// The popup is anchored to the action bar item's own view so it opens under that
			// button.
			View menuItemView = findViewById(R.id.choosereports_item);
			PopupMenu chooseReportsPopupMenu = new PopupMenu(this, menuItemView);
		    MenuInflater chooseReportsInflater = chooseReportsPopupMenu.getMenuInflater();
		    chooseReportsInflater.inflate(R.menu.reports_popup, chooseReportsPopupMenu.getMenu());
		    
		    //重写onMenuItemClick方法;
		    chooseReportsPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		    	@Override
		    	public boolean onMenuItemClick(MenuItem item) {
		    		//查询昨天
	            	if(R.id.query_yesterday==item.getItemId()){
	            		loadTodayOrYesterdayFragment(1);	            		
	            	}
	            	//查询今天
	            	else if(R.id.query_today==item.getItemId()){
	            		loadTodayOrYesterdayFragment(0);	            		
	            	}
	            	//查询本周
	            	else if(R.id.query_thisweekday==item.getItemId()){
	            		// The stop date is today, so the week range runs from Monday up to the end
	            		// of today rather than to Sunday.
	            		Calendar cal1 = Calendar.getInstance(Locale.CHINA);
	            		int mYear = cal1.get(Calendar.YEAR);
	            		int mMonth = cal1.get(Calendar.MONTH)+1;
	            		int mDay = cal1.get(Calendar.DAY_OF_MONTH);	            		
	            		//设置截止日期是当天
	            		String stopString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay)+" 23:59:59";
	            		
	            		//周后退到周一,设置开始日期
	            		int dayofweek = cal1.get(Calendar.DAY_OF_WEEK);
	        			// Converts Calendar's weekday constants to days since Monday; Sunday maps
	        			// to 6, so a week runs Monday to Sunday. For a Thursday the value is 3,
	        			// and subtracting 3 days lands on Monday.
	        			if(Calendar.MONDAY==dayofweek){dayofweek=0;}
	        			else if(Calendar.TUESDAY==dayofweek){dayofweek=1;}
	        			else if(Calendar.WEDNESDAY==dayofweek){dayofweek=2;}
	        			else if(Calendar.THURSDAY==dayofweek){dayofweek=3;}
	        			else if(Calendar.FRIDAY==dayofweek){dayofweek=4;}
	        			else if(Calendar.SATURDAY==dayofweek){dayofweek=5;}
	        			else if(Calendar.SUNDAY==dayofweek){dayofweek=6;}
	        			dayofweek = dayofweek*-1;
	        			// Adding on DAY_OF_YEAR lets the step back cross into the previous month
	        			// or year, after which the start parts are read again.
	        			cal1.add(Calendar.DAY_OF_YEAR, dayofweek);
	        			
	        			mYear = cal1.get(Calendar.YEAR);
	            		mMonth = cal1.get(Calendar.MONTH)+1;
	            		mDay = cal1.get(Calendar.DAY_OF_MONTH);	 	            		
	            		String startString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay)+" 00:00:00";
	            		
	            		loadBettwenTimesFragment(startString, stopString, "本周");          		
	            	}
	            	//查询本月
	            	else if(R.id.query_thismonth==item.getItemId()){
	            		Calendar cal1 = Calendar.getInstance(Locale.CHINA);
	            		int mYear = cal1.get(Calendar.YEAR);
	            		int mMonth = cal1.get(Calendar.MONTH)+1;
	            		int mDay = cal1.get(Calendar.DAY_OF_MONTH);	 
	            		//设置截止日期是当天
	            		String stopString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay)+" 23:59:59";
	            		
	            		//设置开始日期是本月初
	            		String startString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(1)+" 00:00:00";
	            		loadBettwenTimesFragment(startString, stopString, "本月");        		
	            	}
	            	//查询本季度
	            	else if(R.id.query_thisthreemonth==item.getItemId()){
	            		Calendar cal1 = Calendar.getInstance(Locale.CHINA);
	            		int mYear = cal1.get(Calendar.YEAR);
	            		int mMonth = cal1.get(Calendar.MONTH)+1;
	            		int mDay = cal1.get(Calendar.DAY_OF_MONTH);	 
	            		//设置截止日期是当天
	            		String stopString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay)+" 23:59:59";
	            		//设置开始日期是本季度初
	            		if(mMonth>=1&&mMonth<=3){mMonth=1;}
	            		else if(mMonth>=4&&mMonth<=6){mMonth=4;}
	            		else if(mMonth>=7&&mMonth<=9){mMonth=7;}
	            		else if(mMonth>=10&&mMonth<=12){mMonth=10;}
	            		else{mMonth=0;}
	            		String startString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(1)+" 00:00:00";
	            		loadBettwenTimesFragment(startString, stopString, "本季度");          		
	            	}
	            	//查询本年度
	            	else if(R.id.query_thisyear==item.getItemId()){
	            		Calendar cal1 = Calendar.getInstance(Locale.CHINA);
	            		int mYear = cal1.get(Calendar.YEAR);
	            		int mMonth = cal1.get(Calendar.MONTH)+1;
	            		int mDay = cal1.get(Calendar.DAY_OF_MONTH);	 
	            		//设置截止日期是当天
	            		String stopString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay)+" 23:59:59";
	            		//设置开始日期是本年度初,即1月1日
	            		String startString = mYear+"-"+formatZero(1)+"-"+formatZero(1)+" 00:00:00";
	            		loadBettwenTimesFragment(startString, stopString, "本年度");          		
	            	}
	            	//用户自定义日期段
	            	else if(R.id.query_thismydates==item.getItemId()){
	            		// The custom range does not load a fragment here; loading waits for the
	            		// dialog's confirm button.
	            		startChooseDtDlg();
	            	}
		    		// Returns true for every popup item, including ids not matched above.
		    		return true;
		    	}
		    });
		    chooseReportsPopupMenu.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}	

    //自定义开始结束日期时间段
    private void startChooseDtDlg(){
	    Calendar cal = Calendar.getInstance(Locale.CHINA);
		int mYear = cal.get(Calendar.YEAR);
		int mMonth = cal.get(Calendar.MONTH)+1;
		int mDay = cal.get(Calendar.DAY_OF_MONTH);
		
		//开始和结束日期时间段默认都是今天,开始时间默认是0点,结束时间默认是23:59:59
		querystartString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay);
		querystopString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay);
		querystarttimeString =  "00:00:00";
		querystoptimeString =  "23:59:59";
		
		//给Builder设置View
		final LayoutInflater inflater = LayoutInflater.from(HuiyuanTongjiWaterReports.this);
		final View chooseDtView = inflater.inflate(R.layout.choose_dt, null);
		new AlertDialog.Builder(HuiyuanTongjiWaterReports.this).setTitle("选择开始结束日期")
		.setView(chooseDtView)
		.setIcon(R.drawable.a_access_time)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			//查询自定义开始日期至结束日期间的流水
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the fields when confirm is pressed, so whatever pickers set before that is
				// used; the two halves are joined with a space into the same format as the
				// presets.
				String startStr = querystartString+" "+querystarttimeString;
				String stopStr = querystopString+" "+querystoptimeString;
				// The custom range goes to the fragment without comparing start and stop.
				loadBettwenTimesFragment(startStr, stopStr, "自定义日期");
			}
		})
		.setNegativeButton("取消", null).setCancelable(false).show();
		
		// The picker buttons live in the inflated view, so their listeners can be attached after
		// show.
		final Button bt_startdt = (Button)chooseDtView.findViewById(R.id.bt_choosestartdt);
		bt_startdt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// DatePickerDialog takes a zero-based month, hence mMonth-1; it always opens on
				// today, not on a previously picked date.
				DatePickerDialog dpd = new DatePickerDialog(HuiyuanTongjiWaterReports.this, new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// The callback month is zero-based too, so 1 is added back before
						// formatting; the button text shows the chosen date.
						querystartString = year+"-"+formatZero(monthOfYear+1)+"-"+formatZero(dayOfMonth);
						bt_startdt.setText(querystartString);
					}				
				},mYear,mMonth-1,mDay);
				dpd.show();
			}
		});
		final Button bt_starttime = (Button)chooseDtView.findViewById(R.id.bt_choosestarttime);
		bt_starttime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens at 00:00 in 24-hour mode; seconds are always written as ":00".
				new TimePickerDialog(HuiyuanTongjiWaterReports.this, new TimePickerDialog.OnTimeSetListener(){
					@Override
					public void onTimeSet(TimePicker v, int hourOfDay, int minute) {
						querystarttimeString = formatZero(hourOfDay)+":"+formatZero(minute)+":00";
						bt_starttime.setText(querystarttimeString);
					}
				},0,0, true).show();
			}
		});	
		final Button bt_stopdt = (Button)chooseDtView.findViewById(R.id.bt_choosestopdt);
		bt_stopdt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DatePickerDialog dpd = new DatePickerDialog(HuiyuanTongjiWaterReports.this, new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// Same handling as the start date, stored in the stop date field.
						querystopString = year+"-"+formatZero(monthOfYear+1)+"-"+formatZero(dayOfMonth);
						bt_stopdt.setText(querystopString);
					}				
				},mYear,mMonth-1,mDay);
				dpd.show();
			}
		});	
		final Button bt_stoptime = (Button)chooseDtView.findViewById(R.id.bt_choosestoptime);
		bt_stoptime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new TimePickerDialog(HuiyuanTongjiWaterReports.this, new TimePickerDialog.OnTimeSetListener(){
					@Override
					public void onTimeSet(TimePicker v, int hourOfDay, int minute) {
						// A picked stop time such as 18:30 becomes "18:30:00", so the stop second
						// is 00 rather than the 59 used by the default.
						querystoptimeString = formatZero(hourOfDay)+":"+formatZero(minute)+":00";
						bt_stoptime.setText(querystoptimeString);
					}
				},0,0, true).show();
			}
		});	
    }	
}
