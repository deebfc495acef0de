/*
 * Shows daily income or expense entries for a chosen time range as a table of views, with a radio
 * row to filter by project and actions to add, delete and print entries. Startup runs in a fixed
 * order: the default range is set, the income and expense project lists are fetched, then the
 * entries for the range are fetched, and only then is the table built, because each row looks up
 * its project name in those lists. The segment control picks income (0) or expense (1) and the
 * radio group picks a project; both paths end in showWaterItems, which redraws the table and
 * refills printdatas, so the print button sends what is on screen. Adds, project edits and
 * deletions return through activity results or background tasks, which update shouzhiwaterlist
 * before redrawing.
 */
package com.drariza.finance;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectDtUtil;
import com.drariza.function.SegmentControlView;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncTable;
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.ShouZhiWater;
import com.drariza.structs.ShouzhiItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyShouzhiForm extends Activity  {
	private TextView tv_titleView = null;
	private RadioGroup radioGroup = null;
	private LinearLayout ll_linearLayout = null;
	
	//0 收入，1 支出
	private int _reportid = 0;
	
	/**
	 * Both lists are replaced whole by QueryProjectsTask on success; radio button id k above 0
	 * maps to element k-1 of whichever list matches _reportid.
	 */
	private List<ShouzhiItem> inItems = new ArrayList<ShouzhiItem>();
	private List<ShouzhiItem> outItems = new ArrayList<ShouzhiItem>();
	/**
	 * Holds the income and expense entries of the current range whatever _reportid is;
	 * QueryTimesWatersTask fills it, onActivityResult adds to it and DeleteWaterItemTask removes
	 * from it.
	 */
	private List<ShouZhiWater> shouzhiwaterlist = new ArrayList<ShouZhiWater>();
	
	/**
	 * Layout weights, not pixels, for the six table columns; appendOnceToTable reads one per cell,
	 * so a row may have at most six cells. With a total of 870, the amount column gets 150/870 of
	 * the row width.
	 */
	private Integer[] TBWIDTH = {100,150,150,120,200,150}; 
	
	/**
	 * Every row added to the table, header and total included, in screen order; the print button
	 * hands this list to the printer so a printout matches the visible table.
	 */
	private List<Object[]> printdatas = new ArrayList<Object[]>();

	/**
	 * Holds the checked radio id: 0 is the all button and k above 0 selects project k-1; any value
	 * not above 0 shows every project.
	 */
	private int _currentitemindex = -1; //-1 忽略该变量
	
	/**
	 * Query range strings; onActivityResult compares entry timestamps with these as plain strings,
	 * which follows time order only while every field has a fixed width.
	 */
	private String _querystartString = "";
    private String _querystopString = "";
    
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		
		this.setContentView(R.layout.daliy_shouzhi_report); 
		this.setTitle("日常收支");

		// The XOR flips the current home-as-up bit, and the mask limits the change to that bit;
		// the custom view then supplies the project button.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
		        ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.button);
		Button projectButton = (Button)findViewById(R.id.button);
		projectButton.setText("收支项目");
		projectButton.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyShouzhiForm.this, ShouZhiProjectActivity.class);
                // Shares request code 4096 with the add button; onActivityResult tells the
                // outcomes apart by result code 4099 versus 4097.
                startActivityForResult(intent, 4096);
            }
        });
		
		tv_titleView = (TextView) findViewById(R.id.tv_title);
		radioGroup = (RadioGroup) findViewById(R.id.rg_projects);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedid) {
                // The radio id doubles as the project index, which holds because showProjectItems
                // assigns ids 0 to n in list order.
                _currentitemindex = checkedid;
                showWaterItems();
            }
        });
		ll_linearLayout = (LinearLayout) findViewById(R.id.ll_tablecontent);
		
		final Button btaddonce = (Button)findViewById(R.id.bt_add);
		btaddonce.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View aview) {
                Intent intent = new Intent(DailyShouzhiForm.this, AddShouZhiForm.class);
                // true asks the add form for an income entry, false for an expense.
                intent.putExtra("inorout", _reportid != 1);
                startActivityForResult(intent, 4096);
            }
        });
		
		Button btprint = (Button)findViewById(R.id.bt_print);
		btprint.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View aview) 
            {
                String titlex = (_reportid == 1 ? "日常支出" : "日常收入");
                String subtitlex = tv_titleView.getText().toString().trim();
                // The subtitle is the time range shown in the title view; if there is no local
                // Bluetooth print queue, the press does nothing.
                PrintFuncTable pft = new PrintFuncTable(titlex, subtitlex, printdatas, true);
                LocalPrintQunueBt localbt = GlobalVar.jabberserver.getLocalQunueBT();
                if (localbt != null)
                {
                    localbt.addToQunue(pft);
                }
            }
        });

		SegmentControlView pManagePlanSegmentControlView = (SegmentControlView) findViewById(R.id.segmentControlView);
		pManagePlanSegmentControlView.setViewWidthPx(dp2px(80));
		pManagePlanSegmentControlView.setViewHeightPx(dp2px(30));
		pManagePlanSegmentControlView.initData(new String[] { "收入", "支出" });
		// The listener is registered after this call, so this first selection does not rebuild the
		// table; it matches the initial _reportid of 0.
		pManagePlanSegmentControlView.btnClick(0);
		pManagePlanSegmentControlView.setSegmentControlViewViewOnClickListener(new SegmentControlView.SegmentControlViewOnClickListener() 
		{
			@Override
			public void onBtnClickReturn(int index) 
			{
				_reportid = index;
				// Switching type resets the project filter to all and rebuilds the radios and
				// table from the entries already loaded, with no new query.
				btaddonce.setText(_reportid==1 ? "添加一条支出" : "添加一条收入");
				jieXiShouZhiDatas();
			}
		});
		
		// The range must be set before the project task runs, since its success path loads entries
		// for exactly this range.
		this.initQueryStartStopDt();
		new QueryProjectsTask().execute();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // 加载包含ActionBar按钮的Menu
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			// Home finishes the activity; the choose item opens a date-range picker whose result
			// reloads entries for the new range.
			this.finish();
			break;
		case R.id.choosereports_item://选择
			SelectDtUtil sdt = new SelectDtUtil();
            sdt.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener()
            {
                @Override
                public void onSelectedReturn(String dt1, String dt2) 
                {
                    loadBettwenTimesFragment(dt1, dt2);
                }
            });
            sdt.PopUpDt(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Result 4097 carries the saved entry in the wateritem extra; it is added and shown only
	    // if its timestamp lies within the current range, while the toast shows either way.
	    if ((requestCode == 4096) && (resultCode == 4097))
	    {
	        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
	        //添加成功啦，动态更新吧~
	        ShouZhiWater rtwater = (ShouZhiWater) data.getSerializableExtra("wateritem");
	        if ((rtwater.waterdt.compareTo(this._querystartString) >= 0) &&
	            (rtwater.waterdt.compareTo(this._querystopString) <= 0))
	        {
	            shouzhiwaterlist.add(rtwater);
	            showWaterItems();
	        }
	    }
	    else if ((requestCode == 4096) && (resultCode == 4099))
	    {
	        // Result 4099 comes back from the project screen; reloading the projects also reloads
	        // the entries, so rows pick up the current project names.
	        new QueryProjectsTask().execute(); //时段数据还是要刷新一下也许
	    }
	    
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	private int dp2px(float dp)
	{
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 30 dp at density 2.625 gives
        // 78.75 + 0.5 = 79.25, stored as 79.
        return (int) (dp * density + 0.5f);
    }
	
	private View createonceview(String text, int windth)
	{
	    TextView tvonce = new TextView(this);
	    tvonce.setText(text);
	    tvonce.setGravity(Gravity.CENTER);
	    tvonce.setTextSize(12);
	    // Zero width with a weight makes columns share the row width in TBWIDTH's ratios instead
	    // of taking fixed pixels.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, windth);
	    tvonce.setLayoutParams(lp);
	    return tvonce;
	}
	
	private View getspaceview()
	{
	    View spaceview = new View(this);
	    spaceview.setBackgroundColor(Color.LTGRAY);
	    // One-pixel horizontal rule placed after every row.
	    spaceview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
	    return spaceview;
	}
	
	private View getlineview()
	{
	    View thisline = new View(this);
	    thisline.setBackgroundColor(Color.LTGRAY);
	    // One-pixel vertical rule placed between cells.
	    thisline.setLayoutParams(new ViewGroup.LayoutParams( 1, ViewGroup.LayoutParams.MATCH_PARENT));
        return thisline;
	}
	
	private void appendOnceToTable(Object[] texts, int backcolor, int waterid)
	{
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		// -1 keeps the default background; the header passes a color, while data and total rows
		// pass -1.
		if (backcolor != -1)
		{
			linearLayout.setBackgroundColor(backcolor);
		}
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setPadding(0, 5, 0, 5);
		
		// texts.length must not exceed TBWIDTH.length, or the weight lookup throws.
		for (int i = 0; i < texts.length; i++)
		{
		    linearLayout.addView(createonceview(texts[i].toString(), TBWIDTH[i]));
		    if (i < (texts.length-1))
		    {
		        linearLayout.addView(getlineview());
		    }
		}
		
		// The view id carries the entry id so OnChooseItemClickListener can find the entry; the
		// header and total pass -1 and get neither the clickable flag nor the selector.
		linearLayout.setId(waterid);
		if (waterid >= 0)
		{
		 linearLayout.setClickable(true);
            linearLayout.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
		}
		// Every row gets a listener, but a lookup by id -1 finds nothing unless an entry has that
		// id, so clicks on the header and total rows do nothing.
		linearLayout.setOnClickListener(new OnChooseItemClickListener());
		
		ll_linearLayout.addView(linearLayout);
		ll_linearLayout.addView(this.getspaceview()); //加上分割线，划分每行
		
		// The same array shown on screen is stored for printing, so changing a row's cells changes
		// the printout too.
		printdatas.add(texts);
	}
	
	//查找一个流水项
	private ShouZhiWater getShouZhiWaterItem(int waterid)
	{
	    // Linear scan that returns the first entry with the id, or null when none matches.
	    for (ShouZhiWater item  : shouzhiwaterlist)
	    {
	        if (item.id == waterid)
	        {
	            return item;
	        }
	    }
	    return null;
	}
	
	//收入项目名称
	private String getInProjectName(int projectid)
	{
	    for (ShouzhiItem item : inItems)
	    {
	        if (item.id == projectid)
	        {
	            return item.name;
	        }
	    }
	    // An unknown project id yields an empty name, so the row shows a blank project cell and
	    // only passes the filter when all projects are shown.
	    return "";
	}
	
	//支出项目
	private String getOutProjectName(int projectid)
    {
        for (ShouzhiItem item : outItems)
        {
            if (item.id == projectid)
            {
                return item.name;
            }
        }
        return "";
    }
	
	//列出所有可显示的，
	private void showWaterItems()
	{
	    // Both the visible table and the print rows are rebuilt from scratch on every call.
	    ll_linearLayout.removeAllViews();
	    this.printdatas.clear();
		if (this._reportid == 0)
		{
		    this.appendOnceToTable(new Object[] {"序号","收入项目","金额(元)","结算账户","业务日期","备注"}, getResources().getColor(R.color.steelblue), -1);
		}
		else
		{
		    this.appendOnceToTable(new Object[] {"序号","支出项目","金额(元)","结算账户","业务日期","备注"}, getResources().getColor(R.color.steelblue), -1);
		}
		
		//提取有效的项目名称-----------------------------------------------------------------
		String chooseprojectname = "";
		// Values 0 and -1 both leave the name empty, meaning no project filter; with income
		// projects [A, B], radio id 2 selects B.
		if (this._currentitemindex > 0)
		{
		    if (this._reportid == 0)
	        {
		        chooseprojectname = inItems.get(_currentitemindex-1).name;
	        }
	        else
	        {
	            chooseprojectname = outItems.get(_currentitemindex-1).name;
	        }
		}
		//------------------------------------------------------------------------------
		int n = 1; 
		float sum = 0.0f;
		for (ShouZhiWater item : shouzhiwaterlist)
		{
			// Entries of the other type are skipped, since shouzhiwaterlist holds both.
			if (this._reportid != item.type)
			{
			    continue;
			}
			String hxproject = ""; 
			if (this._reportid == 0)
	        {
			    hxproject = this.getInProjectName(item.project);
	        }
	        else
	        {
	            hxproject = this.getOutProjectName(item.project);
	        }
			//------------------------------------------------------------------------------
			if ((chooseprojectname != "") && (chooseprojectname.compareTo(hxproject) != 0))
			{
			    continue;
			}
			
			String saccountname = PlatformFunc.getSettleAccountName(item.settleaccountid);
			// n counts only rows that pass both filters, so the numbers stay consecutive from 1.
			Object[] textss = {n++, hxproject, item.money, saccountname, item.waterdt, item.info};
			this.appendOnceToTable(textss, -1, item.id);
			// The float sum covers the shown rows only; GlobalVar.getSmartF turns it into the text
			// of the total row.
			sum += item.money;
		}
		this.appendOnceToTable(new Object[] {"合计","",GlobalVar.getSmartF(sum),"","",""}, -1, -1);
	}

	private void createoneradiobutton(int rdid, String radioString)
	{
	    // Inflated with no parent, so the layout params are supplied on addView.
	    RadioButton adioButton = (RadioButton) LayoutInflater.from(DailyShouzhiForm.this).inflate(R.layout.radiobutton, null);
        adioButton.setId(rdid);
        adioButton.setText(radioString);
        
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        radioGroup.addView(adioButton, layoutParams);
	}
	//从已知的项目uid数组，显示备选的项目
	//主要有生成radiobutton对象
	private void showProjectItems()
	{
	    // Button ids run from 0 for the all button up to the list size, matching the index rule in
	    // showWaterItems.
	    radioGroup.removeAllViews();
	    int n = 0;
	    this.createoneradiobutton(n++, "全部");
		if (this._reportid == 0)
		{
			for (ShouzhiItem item : inItems)
			{
				this.createoneradiobutton(n++, item.name);
			}
		}
		else
		{
			for (ShouzhiItem item : outItems)
			{
			    this.createoneradiobutton(n++, item.name);
			}
		}
		this._currentitemindex = 0;
		// check(0) does nothing when 0 is already the checked id, so clearing first makes it fire
		// the group listener, which redraws the table with the all filter.
		radioGroup.clearCheck();
		radioGroup.check(0);
	}
	//解析项目
	private void jieXiShouZhiDatas()
	{
		// showProjectItems already redraws through the radio listener; the explicit showWaterItems
		// call draws the table once more after the print rows are cleared.
		this._currentitemindex = 0; //重新按下了收入或支出的按钮，默认选中第一个“全部”
		this.showProjectItems();
		this.printdatas.clear();
		this.showWaterItems();
	}

	private class QueryProjectsTask extends AsyncTask<String, Void, Boolean> 
	{
        /**
         * Results go into lists owned by the task and replace the activity's lists only on
         * success, on the UI thread.
         */
        private List<ShouzhiItem> ins = new ArrayList<ShouzhiItem>(), outs = new ArrayList<ShouzhiItem>();

        @Override
        protected void onPostExecute(Boolean result) 
        {
            if (result)
            {
                inItems = ins;
                outItems = outs;
                loadBettwenTimesFragment(DailyShouzhiForm.this._querystartString, DailyShouzhiForm.this._querystopString);
            }
            else
            {
                // Without project lists the screen closes instead of showing rows with no project
                // names.
                DailyShouzhiForm.this.finish();
            }
        }

        @Override
        protected Boolean doInBackground(String... datastring) 
        {
            return PublicQuery.getInOutProjects(ins, outs);
        }
    }
	
	private class OnChooseItemClickListener implements View.OnClickListener
	{
        @Override
        public void onClick(View aview) 
        {
            // The row's view id is the entry id set in appendOnceToTable.
            final ShouZhiWater szitem = getShouZhiWaterItem(aview.getId());
            if (szitem != null)
            {
                final String projectname = ( _reportid == 1 ? getOutProjectName(szitem.project) 
                        :getInProjectName(szitem.project) ) + " " + szitem.money;
                new AlertDialog.Builder(DailyShouzhiForm.this)
                .setTitle(projectname)
                .setItems(R.array.shouzhimanage, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        switch (which)
                        {
                        // Only index 0 is handled; it asks for confirmation before starting the
                        // delete task for this entry.
                        case 0:
                        {
                            new AlertDialog.Builder(DailyShouzhiForm.this)
                            .setTitle("确定删除 ["+projectname+"] 此数据，作废后无法恢复?")
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialoga, int which) 
                                {
                                    new DeleteWaterItemTask(szitem.id).execute();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create().show();
                        }
                            break;
                        }
                    }
                })
                .create().show();
            }
        }
    }
	
	private void loadBettwenTimesFragment(String stime, String etime)
    {
        // The stored range is what onActivityResult checks new entries against; both lists are
        // emptied before the query starts.
        this._querystartString = stime; this._querystopString = etime;
        this.tv_titleView.setText("时段\n["+stime+" 至 "+etime+"]");
        this.shouzhiwaterlist.clear();
        this.printdatas.clear();
        new QueryTimesWatersTask().execute(stime, etime);
    }
	
	private void initQueryStartStopDt()
	{
	    Calendar cal = Calendar.getInstance(Locale.CHINA);// 使用默认时区和语言环境获得一个日历。
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1; // 注意，月份是从0开始算的，所以要加1
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The default range runs from the first day of the current month at 00:00:00 to the end of
        // today at 23:59:59.
        this._querystartString = year + "-" + GlobalVar.formatZero(month) + "-" + "01" + " 00:00:00";
        this._querystopString = year + "-" + GlobalVar.formatZero(month) + "-" + GlobalVar.formatZero(day) + " 23:59:59";
        
	}
	
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> 
    {
        private ProgressDialog dialog;
    
        @Override
        protected void onPreExecute() 
        {
            // The dialog stays up until onPostExecute, which dismisses it on both outcomes.
            this.dialog = ProgressDialog.show(DailyShouzhiForm.this, "","正在查询数据，请稍候...");  
        }
        
        @Override
        protected void onPostExecute(final Boolean success) 
        {         
            if (success) 
            {
                // Success rebuilds the radios and table and resets the project filter to all.
                jieXiShouZhiDatas();
            }
            else
            {
                Toast.makeText(DailyShouzhiForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
    
        @Override
        protected Boolean doInBackground(String... tparams) 
        {
            // Runs off the UI thread and fills the activity's own list directly, so the table is
            // redrawn only later in onPostExecute.
            shouzhiwaterlist.clear();
            return PublicQuery.getShouZhiWatersByDt(tparams[0], tparams[1], DailyShouzhiForm.this.shouzhiwaterlist);
        }    
    }
	
	private class DeleteWaterItemTask extends AsyncTask<Void, Void, String>
    {
	    private int _waterid = -1;
	    public DeleteWaterItemTask(int waterid)
	    {
	        this._waterid = waterid;
	    }
	    
        @Override
        protected void onPreExecute()
        {
            ProgressDialogUtil.showProgressDialog(DailyShouzhiForm.this, "正在删除数据...");
        }

        @Override
        protected void onPostExecute(String result)
        {
            ProgressDialogUtil.dismiss();
            // Only a reply exactly equal to success counts; a null reply or any other text shows
            // the failure toast.
            if ((result != null) && (result.compareTo("success") == 0))
            {
                // The local copy is removed only after the server confirms, and the table is
                // redrawn only if the entry was still in the list.
                ShouZhiWater item = getShouZhiWaterItem(this._waterid); 
                if (item != null)
                {
                	//删除一条数据，动态移除
                	shouzhiwaterlist.remove(item);
                    //刷新界面......
                	showWaterItems();
                }
            }
            else
            {
                Toast.makeText(DailyShouzhiForm.this, "删除失败?", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(Void... arg0)
        {
            String postWebUrlString = WebPostAndroidWorker.weburl_notepad_page;
            // Form-encoded body naming the delete action, the current phone and the entry id,
            // posted to weburl_notepad_page.
            String postEntity = "code=delete-water-item" + "&phone=" + 
                    GlobalVar.current_phone + "&id=" + this._waterid;
            String reString = WebPostAndroidWorker.doInBackground(postWebUrlString, postEntity);
            return reString;
        }
    }
}
