/*
 * Lists the goods category names from GlobalVar._gtypesItems and lets the user add, rename or
 * delete a category. Tapping a row opens a choice dialog leading to updateOneItem or
 * deleteOneItem, and the menu's add item asks for a name. Each confirmed change is posted to the
 * server by an AsyncTask that shows a progress dialog. Only when the reply signals success does
 * the task change GlobalVar._gtypesItems and call loadGoodsTypesDatas to rebuild the list, so a
 * failed request leaves memory and screen unchanged. List positions index GlobalVar._gtypesItems
 * directly, which holds because namelist is rebuilt in the same order.
 */
package com.drariza.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.GTypeItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;

/*
 * 商品分类--增删改查
 * */
public class GoodsTypeActivity extends ListActivity {

	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Names in the same order as GlobalVar._gtypesItems, so an index into one is an index into the
	 * other.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("商品分类");
		
		//切换返回图标显示
		ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();  
        actionBar.setDisplayOptions(options^ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);  

		
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, namelist);

		setListAdapter(mAdapter);

		// 开启了一个过滤器，用于过滤activity中可用的文本
		getListView().setTextFilterEnabled(true);

		// Fills namelist before the first draw and replaces the adapter created just above with a
		// new one over the filled list.
		loadGoodsTypesDatas();

		final GoodsTypeActivity context = this;
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int filteredposition,
					long id) {
				// 过滤后的行号不是全表序号：按这一行的名称找回它在全表中的序号
				final int currentposition = mAdapter.getCount() == namelist.size() ? filteredposition
						: namelist.indexOf(parent.getItemAtPosition(filteredposition));
				// indexOf returns the first equal name, so when two categories share a name, a tap
				// in the filtered list maps to the first of them.
				new AlertDialog.Builder(context)
						.setItems(R.array.show_delete_update3,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Choice 0 of the array resource renames and choice 1
										// deletes; any other choice does nothing.
										if (which == 0) { updateOneItem(currentposition);}
										else if (1 == which) {deleteOneItem(currentposition);}
										
									}
								}).create().show();
				
			}
		});
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	private void updateOneItem(int position) {

		// position must be a valid index of GlobalVar._gtypesItems; the item is captured here so
		// the dialog sends this category's number.
		final GTypeItem gtitem = GlobalVar._gtypesItems.get(position);

		final EditText et = new EditText(this);
		et.setText(gtitem.name);
		new AlertDialog.Builder(this).setTitle("请输入分类名称").setView(et)
				.setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								// Special symbols are removed before sending; a name that this
								// leaves empty sends nothing, and the dialog just closes.
								String name = GlobalVar.clearSpecialSymbols(et.getText().toString());
								
								if ( !name.isEmpty()){
									
									//上传修改后的名称
									new UpdateGTypeToServerTask(gtitem.number, name).execute();
								} 
							}
						}).setNegativeButton("取消", null)
				.setCancelable(false).show();

	}
	
	private void deleteOneItem(int position ) {
		// Same index rule as updateOneItem; the title reads the name from namelist at that same
		// index.
		final GTypeItem gtitem = GlobalVar._gtypesItems.get(position);
		
		new AlertDialog.Builder(this).setTitle("你是否确定删除 ["+namelist.get(position)+"] 此分类?")
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				//发送网络请求
				new DelGTypeServerTask(gtitem.number).execute();
			}
		}).setNegativeButton(R.string.cancel, null)
		.create().show(); 	
		
	}
	
	
	/*更新列表信息*/
	private void loadGoodsTypesDatas(){
		
		// Rebuilding from scratch keeps namelist in the same order as GlobalVar._gtypesItems after
		// adds and removals.
		namelist.clear();
		
		for (int i = 0; i < GlobalVar._gtypesItems.size(); i++) {
			String name = GlobalVar._gtypesItems.get(i).name;
			namelist.add(name);
		}
		
		// 过滤过的适配器只列它自己的副本：清掉过滤，换新适配器列出全表
		getListView().clearTextFilter();
		setListAdapter(mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist));
		
	}

	
	//创建菜单	//添加菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		// The first item of the add menu is retitled for categories.
		menu.getItem(0).setTitle("添加分类");
		return super.onCreateOptionsMenu(menu);
	}
	
	//响应菜单事件：返回、添加分类
	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		
        switch (item.getItemId()) {  
            case android.R.id.home:  
                // Home finishes the activity and then still reaches the superclass call; the add
                // item returns true as soon as its dialog is shown.
                finish();  
                break;  
            case R.id.addtion_item:
            {
            	final EditText et = new EditText(this);
    			new AlertDialog.Builder(this).setTitle("请输入分类名称").setView(et)
    					.setIcon(R.drawable.a_content_new2)
    					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    								@Override
    								public void onClick(DialogInterface dialog,	int which) {
    									
    									String name = GlobalVar.clearSpecialSymbols(  et.getText().toString() );
    									if ( !name.isEmpty()){
    										new InsertGTypeToServerTask(name).execute();
    									}
    								}
    							}).setNegativeButton("取消", null)
    					.setCancelable(false).show();
            	return true;
            }
        }  
        return super.onOptionsItemSelected(item);
	}

	
	/***
	 * 网络任务
	 * 
	 * */
	
	//更新分类名称
	private class UpdateGTypeToServerTask extends AsyncTask<String,Void, String> {

		/**
		 * Category number sent as the key of the record to rename.
		 */
		private String _number = "";
		private String _name = "";
		
		public UpdateGTypeToServerTask(String number,String name)
		{
			_number = number;
			_name = name;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is dismissed in onPostExecute before the reply is checked.
			ProgressDialogUtil.showProgressDialog(GoodsTypeActivity.this, "正在保存数据...");
		}
		@Override
		protected void onPostExecute(String result) { 
			ProgressDialogUtil.dismiss();
			
			// Success needs the exact reply "success"; the local name changes only then, so memory
			// follows what the server accepted.
			if ( result.compareTo("success") == 0 ){
				//保存到本地内存信息
				
				PlatformFunc.getGTypeItem(_number).name = _name;
				loadGoodsTypesDatas();
			} else {
				Toast.makeText(GoodsTypeActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected String doInBackground(String... params) {
		
			// Builds a form-style body; only the name passes through encodeUtf8, and info is sent
			// empty.
			String response =  WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_goods_page,"code=update-goodstype&phone="
								+ GlobalVar.current_phone
								+ "&number="
								+ _number
								+ "&name="
								+ GlobalVar.encodeUtf8(_name)
								+ "&info=" );
			
			return  response;
		}	
	}	
		
		
		
	
	//添加分类名称
	private class InsertGTypeToServerTask extends AsyncTask<String,Void, String> {
		
		private String _name = "";
		
		public InsertGTypeToServerTask(String name)
		{
			_name = name;
		}
		
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(GoodsTypeActivity.this, "正在保存数据...");
		}
		@Override
		protected void onPostExecute(String result) {
			
			ProgressDialogUtil.dismiss();
			
			// 服务器返回新分类编号，空则表示失败
			if ( result != null && !result.isEmpty() ){
				
				//保存到本地内存中数据
				GTypeItem gitem = new GTypeItem();
				// The new entry has parent -1 and empty info and is appended last, so it shows at
				// the end of the rebuilt list.
				gitem.name = _name;
				gitem.number = result;
				gitem.parentid = -1;
				gitem.info = "";
				GlobalVar._gtypesItems.add(gitem);
				loadGoodsTypesDatas();
				
			} else {
				Toast.makeText(GoodsTypeActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
			
		}
		@Override
		protected String doInBackground(String... params) {
			
			String response =  WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_goods_page,"code=insert-goodstype&phone="
					+ GlobalVar.current_phone
					+ "&name="
					+ GlobalVar.encodeUtf8(_name)
					+ "&info=" );
	
			return  response;
			
		}	
	}	
	
	
	
	//删除分类 -- 发送给服务器代码
	private class DelGTypeServerTask extends AsyncTask<String,Void, String> {
		
		private String _number = "";
		
		public DelGTypeServerTask(String number){
			 _number = number;
		}
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(GoodsTypeActivity.this, "正在删除数据...");
		}
		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			
			//删除成功后，同时删除内存中的数据并刷新列表
			if ( result != null && result.contains("success")  ){
				
				// Removes by the number captured when the task was made; if no category with that
				// number is in memory, the list is still rebuilt.
				GTypeItem gitem = PlatformFunc.getGTypeItem(_number);
				if ( gitem != null ){
					GlobalVar._gtypesItems.remove(gitem);
				}
				loadGoodsTypesDatas();
				
			} else if ( result != null &&  result.contains("quote") ){
				
				// Tested only after "success", so a reply containing both words counts as a
				// success; a "quote" reply means, by the message shown, that goods still refer to
				// the category.
				Toast.makeText(GoodsTypeActivity.this, "此分类有引用，请先删除其下的所有商品!", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(GoodsTypeActivity.this, "数据删除失败?", Toast.LENGTH_SHORT).show();
			}
				
		}
		@Override
		protected String doInBackground(String... params) {
			
			// The body carries only the phone and the category number.
			String response = WebPostAndroidWorker
			.doInBackground(WebPostAndroidWorker.weburl_goods_page,
					"code=delete-goodstype&phone="
							+ GlobalVar.current_phone
							+ "&number="
							+ _number);
			
            return response;
			
		}	
	}
	
}
