/*
 * Runs a screen where the user manages two server-side lists of categories: income (listView1,
 * inItems) and expense (listView2, outItems). onCreate wires row taps and the two add buttons,
 * then starts QueryProjectsTask, which loads both lists in the background and renders them. Each
 * add, rename or delete runs its own AsyncTask, which posts a form-encoded request with
 * GlobalVar.current_phone to one fixed URL. Only after the server reply is accepted does
 * onPostExecute change the local list and rebuild that list's adapter, so the lists on screen
 * change only on a confirmed save. Leaving by back or home returns result code 4099.
 */
package com.drariza.finance;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.ShouzhiItem;
import com.drariza.utils.ProgressDialogUtil;

public class ShouZhiProjectActivity extends Activity{
	private ListView listView1 = null;
	private ListView listView2 = null;
	/**
	 * Row position in listView1 is used directly as an index into this list, so the list and its
	 * adapter must always be rebuilt together; QueryProjectsTask replaces this reference rather
	 * than filling it.
	 */
	private java.util.List<ShouzhiItem> inItems = new java.util.ArrayList<ShouzhiItem>();
	private java.util.List<ShouzhiItem> outItems = new java.util.ArrayList<ShouzhiItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.shouzhiprojects);	
		  this.setTitle("收支项目管理");
		  ActionBar actionBar = getActionBar();
		  // Only the DISPLAY_HOME_AS_UP bit is written, and the XOR sets it to the opposite of its
		  // current state, so an action bar without the up arrow gains it.
		  actionBar.setDisplayOptions(actionBar.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		  
		  listView1 = (ListView)this.findViewById(R.id.listview1);
		  listView1.setOnItemClickListener(new ListView.OnItemClickListener() {        	   	
	      	@Override
	  		public void onItemClick(AdapterView<?> parent,  final View view, final int position,
	  				long id) {
	         	// Index 0 of the chosen dialog item renames the row and index 1 deletes it; any
	         	// other index does nothing.
	         	new AlertDialog.Builder(ShouZhiProjectActivity.this)
	                .setItems(R.array.show_delete_update3, new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                      	if(which == 0){
	                      		// position is valid for inItems because showInSubjectList builds
	                      		// row i from inItems.get(i).
	                      		updateInOneItem(position);
	                      	}else if(1 == which){
	                      		deleteInOneItem(position);
	                      	}
	                      }
	                 })
	                .create()
	                .show();
	      	}
	      });
        
		  listView2 = (ListView)this.findViewById(R.id.listview2);
		  listView2.setOnItemClickListener(new ListView.OnItemClickListener() {        	   	
	      	@Override
	  		public void onItemClick(AdapterView<?> parent,  final View view, final int position,
	  				long id) {
	         	new AlertDialog.Builder(ShouZhiProjectActivity.this)
	                .setItems(R.array.show_delete_update3, new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                      	if(which == 0){
	                      		updateOutOneItem(position);
	                      	}else if(1 == which){
	                      		deleteOutOneItem(position);
	                      	}
	                      }
	                 })
	                .create()
	                .show();
	      	}
		  });
		  
		  Button add1_bt = (Button) findViewById(R.id.bt_add1); 
		  add1_bt.setOnClickListener(new View.OnClickListener() {		  		
		  		public void onClick(View v) {
		  			AddNewInProject();
		  		}
		  });
		  
		  Button add2_bt = (Button) findViewById(R.id.bt_add2); 
		  add2_bt.setOnClickListener(new View.OnClickListener() {		  		
		  		public void onClick(View v) {
		  			AddNewOutProject();
		  		}
		  });
		  
		  // Until this query finishes, neither list has an adapter, so there are no rows to tap.
		  new QueryProjectsTask().execute();	// 从服务器检索收支信息项目
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Other menu items fall through to the superclass unchanged.
		if(item.getItemId() == android.R.id.home){
			// The caller receives 4099 whether the user leaves by the up arrow or by back.
			setResult(4099, new Intent());
			finish();		
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		setResult(4099, new Intent());
		finish();
	};
	
	// 显示收入类型表格子
    private void showInSubjectList(){
    	// Copies names in list order, so row i shows inItems.get(i).name; an empty list gives an
    	// empty adapter. The adapter holds this array, so later list changes appear only when this
    	// method runs again.
    	String[] subjects = new String[inItems.size()];
    	for(int i = 0; i < inItems.size(); i++){
    		subjects[i] = inItems.get(i).name;
    	}
   	   ArrayAdapter<String> adapter = 
   	   new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subjects);
   	   listView1.setAdapter(adapter);
    }
    
 // 显示支出类型表格子
    private void showOutSubjectList(){
    	String[] subjects = new String[outItems.size()];
    	for(int i = 0; i < outItems.size(); i++){
    		subjects[i] = outItems.get(i).name;
    	}
   	   ArrayAdapter<String> adapter = 
   			  new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subjects);
   	   listView2.setAdapter(adapter);
    }
    
    private void updateInOneItem(int position){
		// The item's id is captured now, so the later request targets the record by id even if
		// positions shift before it finishes.
		final ShouzhiItem gtitem = inItems.get(position);
		
		final EditText et = new EditText(this);
		et.setText(gtitem.name);
		new AlertDialog.Builder(this).setTitle("请输入新的收入项目名称")
		.setView(et)
		.setIcon(R.drawable.android_edit)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				hideInputKeyboard(et);
				// The name is trimmed and then filtered by clearSpecialSymbols; if nothing is
				// left, the dialog closes and no request is sent.
				String projectNme = GlobalVar.clearSpecialSymbols(et.getText().toString().trim());
				if (projectNme.isEmpty()) {
					return;
				}
			
				// true selects the income request codes and inItems in the task.
				new UpdateProjectTask(true, gtitem.id, projectNme).execute();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				hideInputKeyboard(et);
			}
		}).setCancelable(false).show(); 
	}
	
   private void deleteInOneItem(int position){
   	// Nothing is removed locally here; DelProjectTask drops the row only after the server reports
   	// success.
   	final ShouzhiItem gtitem = inItems.get(position);
   	new AlertDialog.Builder(this)
	   	 	.setTitle("是否删除 [" + gtitem.name + "] 此项目?")  
		    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		        	// Only the id is sent; the name in the title is for the user's confirmation.
		        	new DelProjectTask(true, gtitem.id).execute();
		        }
		    })
		    .setNegativeButton(R.string.cancel, null)
		    .create().show();
   }
   
   private void updateOutOneItem(int position){
		// Mirrors updateInOneItem, but indexes outItems and passes false so the expense request
		// codes are used.
		final ShouzhiItem gtitem = outItems.get(position);

		final EditText et = new EditText(this);
		et.setText(gtitem.name);
		new AlertDialog.Builder(this).setTitle("请输入新的支出项目名称")
				.setView(et)
				.setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						hideInputKeyboard(et);
						String projectName = GlobalVar.clearSpecialSymbols(et.getText().toString().trim());
						if (projectName.isEmpty()) {
							return;
						}

						new UpdateProjectTask(false, gtitem.id, projectName).execute();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						hideInputKeyboard(et);
					}
				}).setCancelable(false).show();
	}

	private void deleteOutOneItem(int position){
	 	// Mirrors deleteInOneItem for the expense list.
	 	final ShouzhiItem gtitem = outItems.get(position);
	 	new AlertDialog.Builder(this)
		   	 	.setTitle("是否删除 [" + gtitem.name + "] 此项目?")
			    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int which) {  
		        	new DelProjectTask(false, gtitem.id).execute();
		        }
		    })
		    .setNegativeButton(R.string.cancel, null)
		    .create().show();
	}
	
	 // 添加一个新的收入项目
	 private void AddNewInProject(){
	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	    View tableOneView = getLayoutInflater().inflate(R.layout.inputdata, null);
		final EditText et=(EditText)tableOneView.findViewById(R.id.et_data);
		et.setFocusable(true);
		// Both calls force the soft keyboard open as the input dialog appears; both buttons later
		// close it through hideInputKeyboard.
		inputManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		et.setSelection(0, et.getText().length());
		et.setInputType(InputType.TYPE_CLASS_TEXT);
		new AlertDialog.Builder(this).setTitle("输入收入项目名称")
		              .setView(tableOneView)
					  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialogInterface, int i) {
							hideInputKeyboard(tableOneView);
							String projectName = GlobalVar.clearSpecialSymbols(et.getText().toString().trim());
							// Same rule as the rename dialog: an empty name after filtering sends
							// nothing.
							if (projectName.length() > 0) {
								new SaveProjectTask(true, projectName).execute();
							}
						  }
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialogInterface, int i) {
							hideInputKeyboard(tableOneView);
						  }
						}).setCancelable(false).show();
		}
	 
	 // 添加一个新的支出项目
	 private void AddNewOutProject() {
		 InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  	    
		 View tableOneView = getLayoutInflater().inflate(R.layout.inputdata, null);
		 final EditText et=(EditText)tableOneView.findViewById(R.id.et_data);
		 et.setFocusable(true);
		 inputManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		 inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
		 et.setSelection(0, et.getText().length());
		 et.setInputType(InputType.TYPE_CLASS_TEXT);
		 new AlertDialog.Builder(this).setTitle("输入支出项目名称").setView(tableOneView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						hideInputKeyboard(tableOneView);
						String projectName = GlobalVar.clearSpecialSymbols(et.getText().toString().trim());
						if (projectName.length() > 0) {
							// false makes SaveProjectTask insert into the expense list on success.
							new SaveProjectTask(false, projectName).execute();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						hideInputKeyboard(tableOneView);
					}
				}).setCancelable(false).show(); 
	 }
	 
	 protected void hideInputKeyboard(final View view){
		 InputMethodManager inputManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Uses the given view's window token to close the keyboard for the window that view is
		 // attached to.
		 inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	 }
	 
		/**
		 * Linear search by id that returns the first match, or null when no income item has that
		 * id.
		 */
		private ShouzhiItem getInItem(int id) {
			for (ShouzhiItem item : inItems) {
				if (id == item.id) {
					return item;
				}
			}

			return null;
		}
		
		private ShouzhiItem getOutItem(int id) {
			for (ShouzhiItem item : outItems) {
				if (id == item.id) {
					return item;
				}
			}
			
			return null;
		}
		
		/**
		 * Deletes one category on the server, then removes it from the matching local list by id.
		 */
		private class DelProjectTask extends AsyncTask<String, Void, String> {
			private int _id = -1;
			private boolean _isin = true;

			public DelProjectTask(boolean isIn, int id) {
				_isin = isIn;
				_id = id;
			}

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(ShouZhiProjectActivity.this, "正在保存数据...");
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtil.dismiss();
				// compareTo equal to 0 means the body is exactly "success"; a null or any other
				// reply shows the failure toast and leaves the list unchanged.
				if (result == null || result.compareTo("success") != 0) {
					// 出错啦
					Toast.makeText(ShouZhiProjectActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The item is looked up by id rather than by the tapped position, because the list
				// may have changed while the request ran.
				if (_isin) {
					ShouzhiItem item = getInItem(_id);
					inItems.remove(item);
					showInSubjectList();
				} else {
					ShouzhiItem item = getOutItem(_id);
					outItems.remove(item);
					showOutSubjectList();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				String url = WebPostAndroidWorker.weburl_notepad_page;
				// For example, income id 7 posts "code=delete-in-type&phone=" plus the phone and
				// "&id=7"; only the code differs for expense.
				String data = _isin ? "code=delete-in-type&phone=" + GlobalVar.current_phone + "&id=" + _id
						: "code=delete-out-type&phone=" + GlobalVar.current_phone + "&id=" + _id;
				return WebPostAndroidWorker.doInBackground(url, data);
			}
		}

		/**
		 * Renames one category on the server and, on a "success" reply, writes the new name into
		 * the local item with the same id.
		 */
		private class UpdateProjectTask extends AsyncTask<String, Void, String> {
			private int _id = -1;
			private String _project = "";
			private boolean _isin = true;

			public UpdateProjectTask(boolean isIn, int id, String project) {
				_isin = isIn;
				_id = id;
				_project = project;
			}

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(ShouZhiProjectActivity.this, "正在保存数据...");
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtil.dismiss();
				if (result == null || result.compareTo("success") != 0) {
					// 出错啦
					Toast.makeText(ShouZhiProjectActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (_isin) {
					// The name is changed on the stored object in place; the list is then redrawn
					// because the adapter holds its own array of names.
					getInItem(_id).name = _project;
					showInSubjectList();
				} else {
					getOutItem(_id).name = _project;
					showOutSubjectList();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				String url = WebPostAndroidWorker.weburl_notepad_page;
				// Only the name goes through encodeUtf8; info is always sent empty.
				String data = _isin ? "code=update-in-type&phone=" + GlobalVar.current_phone + "&id=" + _id + "&name="
						+ GlobalVar.encodeUtf8(_project) + "&info="
						: "code=update-out-type&phone=" + GlobalVar.current_phone + "&id=" + _id + "&name="
								+ GlobalVar.encodeUtf8(_project) + "&info=";
				return WebPostAndroidWorker.doInBackground(url, data);
			}
		}

		/**
		 * Inserts a new category; the server's reply is taken as the new record's id.
		 */
		private class SaveProjectTask extends AsyncTask<String, Void, String> {
			private String _project = "";
			private boolean _isin = true;

			public SaveProjectTask(boolean isIn, String project) {
				_isin = isIn;
				_project = project;
			}

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(ShouZhiProjectActivity.this, "正在保存数据...");
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtil.dismiss();
				// A reply such as "15" creates an item with id 15 and the entered name and appends
				// it to the end of the list. A non-numeric reply makes parseInt throw, which is
				// caught and shown as the same failure toast as an empty reply.
				if (result != null && result.length() > 0) {
					try {
						int id = Integer.parseInt(result);
						ShouzhiItem item = new ShouzhiItem();
						item.id = id;
						item.name = _project;
						if (_isin) {
							// 返回说保存成功
							inItems.add(item);
							showInSubjectList();
						} else {
							outItems.add(item);
							showOutSubjectList();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ShouZhiProjectActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 出错啦
					Toast.makeText(ShouZhiProjectActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				String url = WebPostAndroidWorker.weburl_notepad_page;
				// Same form as the rename request, but with insert codes and no id, since the
				// server assigns it.
				String data = _isin ? "code=insert-in-type&phone=" + GlobalVar.current_phone + "&name="
						+ GlobalVar.encodeUtf8(_project) + "&info="
						: "code=insert-out-type&phone=" + GlobalVar.current_phone + "&name="
								+ GlobalVar.encodeUtf8(_project) + "&info=";
				return WebPostAndroidWorker.doInBackground(url, data);
			}
		}
		
		// 查询收入类型和支出类型
		private class QueryProjectsTask extends AsyncTask<String, Void, Boolean> {
			/**
			 * The task fills its own lists on the background thread, and they are swapped into the
			 * activity only on the UI thread in onPostExecute, so the activity's lists are never
			 * written from the background thread.
			 */
			private java.util.List<ShouzhiItem> ins = new java.util.ArrayList<ShouzhiItem>(), outs = new java.util.ArrayList<ShouzhiItem>();

			protected void onPostExecute(Boolean success) {
				// On failure the lists stay as they were, which on first load means empty, and no
				// message is shown.
				if (success) {
					inItems = ins;
					outItems = outs;
					showInSubjectList();
					showOutSubjectList();
				}
			}

			@Override
			protected Boolean doInBackground(String... param) {
				// PublicQuery fills ins and outs and returns whether the load succeeded.
				return PublicQuery.getInOutProjects(ins, outs);
			}
		}
}
