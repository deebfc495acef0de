/*
 * Shows stock for the goods in GlobalVar._goodsItems, filtered by a category picked from a radio
 * row and by a search key, with stock quantity and value totals in a footer. The activity builds
 * the radio row from GlobalVar._gtypesItems. Each category change or search replaces the list area
 * with a new GoodsFragment built from a category number and the key. The fragment scans the shared
 * goods list in a background task, in pages of up to 100 matches. It adds a row per match above a
 * trailing load-more row and reports its running totals back through SetStockTotal.
 */
package com.drariza.base;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.GTypeItem;
import com.drariza.structs.GoodsItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsStocks extends FragmentActivity  {

	private EditText etquerykey = null;
	private RadioGroup radioGroup = null;
	/**
	 * Id of the radio button last loaded; it starts at -1, so the first check of button 0 differs
	 * from it and triggers a load.
	 */
	private int _currentitemindex = -1;
	/**
	 * Key used by later loads; it changes only when the search button is pressed, so switching
	 * category keeps the last searched key.
	 */
	private String _querykey = "";
	private GoodsFragment gfragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsstocks);
		setTitle("商品库存");
		
		//切换返回图标显示
		ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();  
        // With DISPLAY_HOME_AS_UP as the mask, XOR with the current options changes only that
        // flag, to the opposite of its current state; a press on the up arrow arrives in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayOptions(options^ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);  

        radioGroup = (RadioGroup) findViewById(R.id.rg_projects);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Skips the reload when the same id is reported again.
				if ( _currentitemindex  != checkedId){
					_currentitemindex = checkedId;
					loadGTypesDatas();
				}

			}
		});
        
        etquerykey = (EditText) findViewById(R.id.et_querykey);
        Button btsearch = (Button) findViewById(R.id.bt_search);
        btsearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty key matches every item, because String.contains("") is true.
				_querykey = etquerykey.getText().toString();
				loadGTypesDatas();
			}
		});
        
        
		
		// Builds the category buttons and checks the first one, which fires the listener above and
		// loads the first page.
		showGtypeItems();
	}
	
	
	private void showGtypeItems(){
		// Button ids double as category selectors: 0 means all goods, 1 means the default
		// category, and 2 + i stands for entry i of GlobalVar._gtypesItems, an offset that
		// loadGTypesDatas reverses.
		radioGroup.removeAllViews();
		
		createoneradiobutton(0,"全部");
		createoneradiobutton(1,"默认");
		
		for ( int i =0 ; i< GlobalVar._gtypesItems.size(); i++ ){
			GTypeItem gitem = GlobalVar._gtypesItems.get(i);
			createoneradiobutton(2 + i, gitem.name);
			
		}
		
		radioGroup.clearCheck();
		// Checking id 0 fires onCheckedChanged, which loads the list with no category filter.
		radioGroup.check(0);
		
	}
	
	//添加项目复选按钮
	private void createoneradiobutton(int index,String name){
		RadioButton radioButton = (RadioButton)LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
		// The view id is read back as checkedId in the listener, so ids must stay 0, 1 and 2 + i.
		radioButton.setId(index);
		radioButton.setText(name);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
		                                    RadioGroup.LayoutParams.WRAP_CONTENT,
		                                    RadioGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.addView(radioButton, params);
	}
	
	private void loadGTypesDatas( ) {
		
		Log.d("loadgtypesdatas", "now load : " + _currentitemindex);
		
		// Maps the checked id back to a category number. Id 3 gives
		// GlobalVar._gtypesItems.get(1).number. Id 1 gives the empty string, which matches only
		// goods whose gtnumber equals it. Id 0 gives "all", which the fragment treats as no
		// category filter.
		String gnumber = "";
		if ( _currentitemindex == 1 )
			gnumber = "";
		else if (  _currentitemindex > 1 ){
			gnumber = GlobalVar._gtypesItems.get(_currentitemindex-2).number;
		} else {
			gnumber = "all";
		}
		
		// Each load starts a new fragment whose paging state begins at zero, so old rows and
		// totals are dropped rather than merged.
		gfragment = GoodsFragment.newInstance(gnumber,_querykey);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.contentfragment, gfragment);
		ft.commit();
		
		// Clears the footer until the new fragment's first page reports its totals.
		SetStockTotal(0,0);
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {  
            case android.R.id.home:  
                finish();  
                break;  
        }
        
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * The totals are sums over the rows loaded so far, not over every match, so they grow as more
	 * pages are fetched.
	 */
	public void SetStockTotal( float total_stock, float total_money ){
		TextView tv_total = (TextView) findViewById(R.id.tv_total);
		tv_total.setText("库存总量：" + GlobalVar.getSmartF(total_stock) 
						+ "；库存总金额："+ GlobalVar.getSmartF(total_money));
	}

	
	
	/*
	 * 
	 * 商品显示Fragment
	 * 
	 */
	
	public static class  GoodsFragment extends ListFragment {

		private LayoutInflater factory = null;

	    private String gtypenumber = "";
	    private String querykey = "";
		/**
		 * Row views in display order; while more goods may remain, the last entry is the load-more
		 * row, and appendThisGItem inserts before it to keep it last.
		 */
		private List<View> m_jxcList  = new ArrayList<View>();
		private JxcBaseAdapter adapter = null;
		private float m_totalstock = 0 ;
		private float m_totalmoney = 0 ;
		
		/**
		 * Index into GlobalVar._goodsItems where the next page's scan resumes; it also advances
		 * past items that do not match.
		 */
		private int loadposition = 0;
		private int step = 100; //每次加载条数
		/**
		 * Set once the scan reaches the end of the goods list; after that the load-more row is
		 * removed, and taps on it start no task.
		 */
		private boolean loadcompleted = false;
		
		/**
		 * Use this factory method to create a new instance of
		 * this fragment using the provided parameters.
		 *
		 * @param gtnumber goods type number, "all" for every type
		 * @param key query key
		 * @return A new instance of fragment GoodsFragment.
		 */
		static GoodsFragment newInstance(String gtnumber,String key) {
			
			GoodsFragment fragment = new GoodsFragment();
		    Bundle args = new Bundle();
		    args.putString("gtypenumber", gtnumber);
		    args.putString("querykey", key);
		    fragment.setArguments(args);
		    return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			
			gtypenumber = getArguments() != null ? getArguments().getString("gtypenumber") : "";
			querykey = getArguments() != null ? getArguments().getString("querykey") : "";
		}

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// The inflater is kept for appendThisGItem and appendLoadmoreItem, which run later as
			// pages arrive.
			factory = LayoutInflater.from(getActivity());
			
			// The load-more row goes in first, so m_jxcList is never empty when appendThisGItem
			// inserts at size-1.
			appendLoadmoreItem();

			new LoadGoodsTask().execute();

			return super.onCreateView(inflater, container, savedInstanceState);
		}
		
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {

			// Each row carries a tag: the load-more row has "loadmore" and goods rows have their
			// item number, so the tag text tells which kind was tapped.
			String code = v.getTag().toString();
			if (code.compareTo("loadmore") == 0) {
				if (!loadcompleted) {
					new LoadGoodsTask().execute();
				}
			} else {
				super.onListItemClick(l, v, position, id);
			}
		}

		/**每次增加商品更新数组**/
		private void appendThisGItem(GoodsItem item) {

			View view = factory.inflate(R.layout.three_value_aligen, null);
			view.setTag(item.number);

			TextView tv_one = (TextView) view.findViewById(R.id.tv_content1);
			tv_one.setText(item.barcode);
			TextView tv_two = (TextView) view.findViewById(R.id.tv_content2);
			tv_two.setText(item.name + ";" + item.format);
			TextView tv_three =  (TextView) view.findViewById(R.id.tv_content3);
			tv_three.setText( GlobalVar.getSmartF( item.stock));

			// Goods whose state is anything but 1 are drawn in red in all three columns.
			if ( 1 != item.state  ){
				tv_one.setTextColor(Color.RED);
				tv_two.setTextColor(Color.RED);
				tv_three.setTextColor(Color.RED);
			}  			
			
			m_jxcList.add(m_jxcList.size()-1, view); //从后边减一，为了让加载更多显示下去
		}

		/**更新数组后要加载更多**/
		private void appendLoadmoreItem() {

			View view = factory.inflate(R.layout.loadmore, null);
			view.setTag("loadmore");
			m_jxcList.add(view);
		}

		/**
		 * Serves the prebuilt views in m_jxcList directly and ignores convertView, so every row
		 * view stays in memory for the fragment's life.
		 */
		private class JxcBaseAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return m_jxcList.size();
			}

			@Override
			public View getItem(int position) {
				return m_jxcList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return m_jxcList.get(position);
			}
		}		


		// 加载商品任务
		private class LoadGoodsTask extends AsyncTask<String,Void, String> {
			
			// 后台只挑出商品；行视图在界面线程里建，再加到列表
			private List<GoodsItem> loaded = new ArrayList<GoodsItem>();
			
			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(getActivity(), "正在加载...");
			}
			@Override
			protected void onPostExecute(String result) {
				
				 // Rows are added here, on the UI thread, in the order the scan found them.
				 if (result.compareTo("okay") == 0) {
					for (GoodsItem gitem : loaded)
						appendThisGItem(gitem);
					//加载完成后，移出更多加载选项
					if (loadcompleted)
						m_jxcList.remove(m_jxcList.size()-1);
					
					// The adapter is set when the first page arrives; later pages reuse it and
					// only notify it of the new rows.
					if (adapter == null) {
						adapter = new JxcBaseAdapter();
						GoodsFragment.this.setListAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					
					((GoodsStocks)getActivity()).SetStockTotal(m_totalstock,m_totalmoney);
				}
				
				 // The progress dialog is dismissed whatever the result string is.
				 ProgressDialogUtil.dismiss();
			     Log.d("LoadGoodsTask", "onPostExecute");
			     
			     
			}
			@Override
			protected String doInBackground(String... k) {

				// Scans from loadposition and collects at most step matches. With 250 matches, the
				// first three pages bring 100, 100 and 50 rows, and the third scan reaches the end
				// and sets loadcompleted.
				int stepcount = 0;
				if (gtypenumber.compareTo("all") == 0) {

					while (loadposition < GlobalVar._goodsItems.size()) {
						GoodsItem gitem = GlobalVar._goodsItems
								.get(loadposition++);
						
						// A match needs the key in the name, barcode or help code; the test is
						// case-sensitive, as String.contains is.
						if (gitem.name.contains(querykey)
								|| gitem.barcode.contains(querykey)
								|| gitem.helpcode.contains(querykey)
								) {
							
							loaded.add(gitem);
							stepcount++;

							// Totals add up across pages and are not reset between tasks; the
							// money figure is stock times cost price for each item.
							m_totalstock += gitem.stock;
							m_totalmoney += gitem.stock * gitem.cost_price;
							
							if (stepcount == step) {
								break;//每次不加载太多
							}
						}

					}
				} else {

					while (loadposition < GlobalVar._goodsItems.size()) {
						GoodsItem gitem = GlobalVar._goodsItems
								.get(loadposition++);
						// Same paging as the branch above, but an item must also have a gtnumber
						// exactly equal to gtypenumber.
						if (
								gtypenumber
										.compareTo(gitem.gtnumber)== 0
								&& (gitem.name.contains(querykey)
										|| gitem.barcode.contains(querykey)
										|| gitem.helpcode.contains(querykey)
										)) {
							
							loaded.add(gitem);
							
							stepcount++;

							m_totalstock += gitem.stock;
							m_totalmoney += gitem.stock * gitem.cost_price;
							
							if (stepcount == step) {
								break;//每次不加载太多
							}
						}

					}
				}
				
				// If the 100th match is followed only by items that do not match, this stays
				// false. The next tap then scans the rest, finds nothing, sets it and removes the
				// load-more row.
				if (loadposition >= GlobalVar._goodsItems.size() ) {
					
					loadcompleted = true;
				}

				return "okay";
			}
		}

	}

	
	
}
