/*
 * Lists customer categories by name and lets the user add, rename or delete them on the server.
 * namelist mirrors GlobalVar._ctypesItems index for index, so a list position also indexes the
 * shared list. Each dialog action starts an AsyncTask: it shows a progress dialog, posts a form
 * string to the customer page URL, then on the UI thread updates the shared list and calls
 * loadCustTypesDatas. That method rebuilds namelist and installs a fresh adapter, which keeps the
 * view and the data in step.
 */
package com.drariza.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.CTypeItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;

public class CustTypeActivity extends ListActivity {

	/**
	 * Replaced on every reload, so the click handler reads the field each time to get the current
	 * adapter.
	 */
	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Must stay in the same order as GlobalVar._ctypesItems; update and delete index both with the
	 * same position.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle("客户分类");
	    
	    final ActionBar ab = getActionBar();
	    // The XOR flips the home-as-up bit and the mask confines the change to that bit, so it is
	    // switched on when it starts off.
	    ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
	    		ActionBar.DISPLAY_HOME_AS_UP);
		
        mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, namelist);
        
    	setListAdapter(mAdapter);
    	// Typing filters the rows, so a clicked row's position can differ from its index in the
    	// full list.
    	getListView().setTextFilterEnabled(true);
    	
    	loadCustTypesDatas();

    	//点击条目弹出修改/删除菜单
        getListView().setOnItemClickListener(new OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, int filteredposition, long id) {
	    		// 过滤后的行号不是全表序号：按这一行的名称找回它在全表中的序号
	    		final int currentposition = mAdapter.getCount() == namelist.size() ? filteredposition
	    				: namelist.indexOf(parent.getItemAtPosition(filteredposition));
	    		// With duplicate names indexOf returns the first match, so the action then applies
	    		// to the first category with that name.
	    		AlertDialog alertDialog = new AlertDialog.Builder(CustTypeActivity.this)
	                .setItems(R.array.show_delete_update3, 
	                		 new DialogInterface.OnClickListener(){ 
	                		  public void onClick(DialogInterface dialog, int which) { 
	                			  // The item order of show_delete_update3 decides the action:
	                			  // entry 0 renames, entry 1 deletes, and any other entry is
	                			  // ignored.
	                			  if(which==0) {
	                				  updateOneItem(currentposition);
	                			  } else if(1==which) {
	                				  deleteOneItem(currentposition);
	                			  }
	                		  } 
	                	}).create();
		        alertDialog.show();
	            
	        }
        });    
	}
	
	private void updateOneItem(final int position){
		// The position must be a valid index in the shared list, which holds while namelist
		// mirrors it.
		final CTypeItem ctitem = GlobalVar._ctypesItems.get(position);
		final EditText et = new EditText(this);
		et.setText(ctitem.name);
		
		new AlertDialog.Builder(this).setTitle("请输入分类名称")
        .setView(et)
        .setIcon(R.drawable.android_edit)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				//点击确定,上传数据到服务器
 				String name = GlobalVar.clearSpecialSymbols(et.getText().toString());
 				// The name is cleaned first; if nothing is left, no request is sent and the dialog
 				// simply closes.
 				if (!name.isEmpty()){
 					// The task carries the category number rather than the position, so it finds
 					// the item by number when the result comes back.
 					new UpdateTypeToServerTask(ctitem.number,name).execute();
 				}
 				
 			}
 		})
        .setNegativeButton("取消", null)
        .setCancelable(false)
        .show();
	}
	
	private void deleteOneItem(final int position){
		final CTypeItem ctitem = GlobalVar._ctypesItems.get(position);
		
		AlertDialog alertDialog =
        	new AlertDialog.Builder(this)
            .setTitle("你是否确定删除 ["+namelist.get(position)+"] 此分类?")
            .setPositiveButton(R.string.delete,  
                new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog,
                        int whichButton) {
            			//提交删除请求到服务器
            			new DelTypeServerTask(ctitem.number).execute();
					}
            }).setNegativeButton(R.string.cancel, null).create();
        
        alertDialog.show();
	}
	
	private void loadCustTypesDatas() {
		// Rebuilt from scratch each time, so adds, renames and removals in the shared list all
		// show up.
		namelist.clear();
		
		for (int i=0;i<GlobalVar._ctypesItems.size();i++){
			namelist.add(GlobalVar._ctypesItems.get(i).name);
		}
		// 过滤过的适配器只列它自己的副本：清掉过滤，换新适配器列出全表
		getListView().clearTextFilter();
		setListAdapter(mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.add_menu, menu);
	    
	    // The first menu item gets its title here, overriding the title in the menu resource.
	    menu.getItem(0).setTitle("添加分类");
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		// After finishing, control still falls through to the superclass call below.
	    		finish();
	    	break;
	    	case R.id.addtion_item:
	    		//弹出对话框
				final EditText et = new EditText(this);
				new AlertDialog.Builder(this).setTitle("请输入分类名称")
		        .setView(et)
		        .setIcon(R.drawable.a_content_new2)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(DialogInterface dialog, int which) {
		 				//点击确定,上传数据到服务器
		 				String name = GlobalVar.clearSpecialSymbols(et.getText().toString());
		 				if (!name.isEmpty()){
		 					new InsertTypeToServerTask(name).execute();
		 				}			
		 			}
		 		})
		        .setNegativeButton("取消", null)
		        .setCancelable(false)
		        .show();
		        
	    		// Returning true marks the add item as handled, so the superclass is not
	    		// consulted.
	    		return true;
	    	default:
	    	break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	private class UpdateTypeToServerTask extends AsyncTask<String, Void, String> {
		private String _number = "";
		private String _name = ""; 
		
		public UpdateTypeToServerTask(String number,String name){
			_number = number;
			_name = name;
		}
		
		@Override  
		protected void onPreExecute() { 			
			ProgressDialogUtil.showProgressDialog(CustTypeActivity.this,"正在保存数据...");		
		}  
	
		@Override  
		protected void onPostExecute(String result) { 
			ProgressDialogUtil.dismiss();
			// Only an exact "success" reply counts here, and a null result is not checked before
			// the comparison.
			if(result.compareTo("success")==0){
				// Setting the name on the shared object changes the entry in
				// GlobalVar._ctypesItems directly before the reload.
				CTypeItem ct = PlatformFunc.getCTypeItem(_number);
				ct.name = _name;
				
				loadCustTypesDatas();
			} else {
				Toast.makeText(CustTypeActivity.this, "数据保存失败?",
                        Toast.LENGTH_SHORT).show();
			}
		} 
	
		protected String doInBackground(String... urls) {
			// Only the name is UTF-8 encoded; phone and number go into the form as they are.
			String data = "code=update-customertype"+
					"&phone="+GlobalVar.current_phone+
					"&number="+_number+
					"&name="+GlobalVar.encodeUtf8(_name)
					;
			  
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_customerpage,data);
		}
	}
	
	private class InsertTypeToServerTask extends AsyncTask<String, Void, String> {
		private String _name = ""; 
		
		public InsertTypeToServerTask(String name){
			_name = name;
		}
		
		@Override  
		protected void onPreExecute() { 			
			ProgressDialogUtil.showProgressDialog(CustTypeActivity.this,"正在保存数据...");		
		}  
	
		@Override  
		protected void onPostExecute(String number) { 
			ProgressDialogUtil.dismiss();
			// The reply body is taken as the new category's number, and any non-empty reply counts
			// as success.
			if(number != null && !number.isEmpty()){
				CTypeItem ct = new CTypeItem();
				ct.name = _name;
				ct.number = number;
				// A new category is stored with parentid -1 and empty info, then appended, so it
				// shows last after the reload.
				ct.parentid = -1;
				ct.info = "";
				GlobalVar._ctypesItems.add(ct);
				
				loadCustTypesDatas();
			} else {
				Toast.makeText(CustTypeActivity.this, "数据保存失败?",
                        Toast.LENGTH_SHORT).show();
			}
		} 
	
		protected String doInBackground(String... urls) {
			String data = "code=insert-customertype"+
					"&phone="+GlobalVar.current_phone+
					"&name="+GlobalVar.encodeUtf8(_name)
					;
			  
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_customerpage,data);
		}
	}
	
	private class DelTypeServerTask extends AsyncTask<String, Void, String> {
		private String _number = "";
		
		public DelTypeServerTask(String number){
			_number = number;
		}
		
		@Override  
		protected void onPreExecute() { 			
			ProgressDialogUtil.showProgressDialog(CustTypeActivity.this,"正在删除数据...");		
		}  
	
		@Override  
		protected void onPostExecute(String result) { 
			ProgressDialogUtil.dismiss();
			// A reply containing "success" counts as a deletion, and one containing "quote" means
			// the category is still referenced by customers.
			if(result!= null && result.contains("success")){
				CTypeItem ct = PlatformFunc.getCTypeItem(_number);
				// If no local item has that number, nothing is removed, but the list is still
				// reloaded.
				if(ct != null) {
				    GlobalVar._ctypesItems.remove(ct);
				}
				
				loadCustTypesDatas();
			} else if(result!= null && result.contains("quote")) {
				Toast.makeText(CustTypeActivity.this, "此分类有引用，请先删除其下的所有客户!",
                        Toast.LENGTH_LONG).show();
			} else {
			    Toast.makeText(CustTypeActivity.this, "数据删除失败?",
                        Toast.LENGTH_SHORT).show();
			}
		} 
	
		protected String doInBackground(String... urls) {
			// The number goes into the form unencoded, like in the update request.
			String data = "code=delete-customertype"+
					"&phone="+GlobalVar.current_phone+
					"&number="+_number
					;
			  
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_customerpage,data);
		}
	}
	
}
