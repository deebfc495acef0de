/*
 * Hosts a settings screen with three swipeable tabs: shop owner details with a logo, the default
 * POS settlement account, and data clearing. Each tab reads its current values from GlobalVar and
 * sends changes to the server's dynamic page through an AsyncTask that shows a progress dialog.
 * Only the exact reply "success" counts as done. On success the subject and settlement tabs copy
 * the saved values back into GlobalVar._subjectItem. The logo is picked from the gallery,
 * compressed, and uploaded with the owner details as a multipart file.
 */
package com.drariza.manager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.function.SlideTabFragment;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.updownload.SyncDownloadBitmap;
import com.drariza.updownload.UploadFiles;
import com.drariza.utils.BitmapUtils;
import com.drariza.utils.DevicePermissionUtil;
import com.drariza.utils.ProgressDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        setTitle("设置");
        final ActionBar bar = getActionBar();
        // setDisplayOptions changes only the bits in the mask, and the XOR flips
        // DISPLAY_HOME_AS_UP, so the up arrow turns on when the bar had it off and off when the
        // bar had it on.
        bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        initFragments();
    }
       
    
    /**
     * Titles and fragments are matched by list position, so both lists must keep the same length
     * and order.
     */
    private void initFragments(){
        List<String> titles=new ArrayList<String>();
        titles.add("系统用户主体信息"); 
        titles.add("前台POS设置");  
        titles.add("数据清理");
        List<Fragment> fragments=new ArrayList<Fragment>();
        fragments.add(new Fragment_Subject());
        fragments.add(new Fragment_Possettle());
        fragments.add(new Fragment_Cleardata());
        // The tab host is the fragment declared in the set layout, so this lookup works only after
        // setContentView has run in onCreate.
        SlideTabFragment slidertab=(SlideTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        slidertab.build(fragments, titles);
    }
	
    public static class Fragment_Subject extends Fragment {
		private static final int START_ALBUM_REQUESTCODE = 1;
    	/**
    	 * Request fields are filled by the save button and read again in onPostExecute to update
    	 * GlobalVar, so this one map carries the sent values through the task.
    	 */
    	private Map<String, String> _datas = new HashMap<String, String>();
    	/**
    	 * Path of the compressed logo chosen from the gallery. It stays null until a pick
    	 * succeeds, and while it is null no file part is uploaded.
    	 */
    	private String photoBitmapPath=null;
    	private ImageView ivlogo=null;
    	
    	/**
    	 * When the storage permission check fails, the method returns without opening the gallery,
    	 * so that tap simply ends.
    	 */
    	private void startAlbum(){
            if (!DevicePermissionUtil.checkHadStoragePermission(getActivity())) {
                return;
            }
            gotoAlbum();
    	}
    	
    	private void gotoAlbum(){
            Intent galleryintent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryintent, START_ALBUM_REQUESTCODE);
    	}
		
		/**
		 * Only a successful result for this fragment's own request code is handled; every call
		 * still reaches super at the end.
		 */
		@Override 
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(START_ALBUM_REQUESTCODE==requestCode && resultCode==Activity.RESULT_OK && null !=data){
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				// The content URI is turned into a file path through the DATA column. picturePath
				// stays null if the query gives no cursor, no row or no such column.
				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					int column = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && column >= 0)
						picturePath = cursor.getString(column);
					cursor.close();
				}
				
				String compressedfile =BitmapUtils.compressLuban(getActivity(),picturePath);
				// The preview and the stored path change only when compression returns a path and
				// the view still exists. A failed pick therefore leaves the old logo and the
				// upload choice as they were.
				if(compressedfile!=null){
					if(ivlogo!=null){
						Bitmap bp = BitmapFactory.decodeFile(compressedfile);
						ivlogo.setImageBitmap(bp);
						photoBitmapPath=compressedfile;
					}
				}
			}
		    super.onActivityResult(requestCode, resultCode, data);
		}
		
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_subject, container, false);
            final EditText etsubname = (EditText) view.findViewById(R.id.edit_sub_name);
            etsubname.setText(GlobalVar._subjectItem.ztname);
            final EditText etsubphone = (EditText) view.findViewById(R.id.edit_sub_phone);
            etsubphone.setText(GlobalVar._subjectItem.ztphone);
            final EditText etsubaddress = (EditText) view.findViewById(R.id.edit_sub_address);
            etsubaddress.setText(GlobalVar._subjectItem.ztaddress);
            final EditText etsuburl = (EditText) view.findViewById(R.id.edit_sub_url);
            etsuburl.setText(GlobalVar._subjectItem.zturl);
            // The logo address is built from the server address and the current phone; for
            // example, phone 138 gives .../photos/p138/logo.png.
            String strntlogourl=WebPostAndroidWorker._webserver_address + "/photos/p"+GlobalVar.current_phone+"/logo.png";
            ivlogo = (ImageView) view.findViewById(R.id.iv_sub_logo);
            ivlogo.setOnClickListener(new View.OnClickListener() {
            	@Override
                public void onClick(View v) {	
            		startAlbum();
                }
            });
            
            // Loads the stored logo in the background into the same ImageView that a later gallery
            // pick overwrites.
            new SyncDownloadBitmap(ivlogo,strntlogourl).execute();
            
            Button btsave = (Button)view.findViewById(R.id.bt_subject_save);
            btsave.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {       
            	// Each field passes through clearSpecialSymbols before sending, and these cleaned
            	// values are the ones later copied into GlobalVar.
            	String strztname = GlobalVar.clearSpecialSymbols(etsubname.getText().toString());
            	String strztphone = GlobalVar.clearSpecialSymbols(etsubphone.getText().toString());
            	String strztaddress = GlobalVar.clearSpecialSymbols(etsubaddress.getText().toString());
            	String strzturl = GlobalVar.clearSpecialSymbols(etsuburl.getText().toString());
            	// Clearing first keeps keys from an earlier save out of this request.
            	_datas.clear();
                _datas.put("code", "put-user-information-details"); 
                _datas.put("phone", GlobalVar.current_phone); 
                _datas.put("ztname", strztname);  
                _datas.put("ztphone", strztphone);
                _datas.put("ztaddress", strztaddress);
                _datas.put("zturl", strzturl);
            	new SaveSubjectToServerTask().execute();
                }
            });
            return view;
        }
        
		/**
		 * Uploads the fields in _datas plus the optional logo as a multipart post, showing a
		 * progress dialog until the reply arrives.
		 */
		private class SaveSubjectToServerTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(getActivity(), "正在保存数据...");
			}

			@Override
			protected String doInBackground(String... params) {
                // This map is empty when no logo was picked, so the post then carries only the
                // text fields.
                Map<String, File> _files = new HashMap<String, File>();
                String backstr="";
				//logo文件路径
				if(photoBitmapPath!=null){
					_files.put("file", new File(photoBitmapPath));
				}
                try {
					 // On IOException backstr stays empty, which onPostExecute reports as a failed
					 // save.
					 backstr=UploadFiles.post(WebPostAndroidWorker.weburl_dynamic_page, _datas, _files);
				} catch (IOException e1) {
					e1.printStackTrace();
				}            
				return backstr;
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtil.dismiss();
				// Any reply other than exactly "success", including an empty one, counts as
				// failure and leaves GlobalVar unchanged.
				if (result.compareTo("success") == 0) {
                	String ztname = _datas.get("ztname");
                	// An empty shop name is stored locally as a fixed default name rather than
                	// left blank, while the server was sent the empty value.
                	if(ztname.length()>0){
                		GlobalVar._subjectItem.ztname=ztname;                                        
                    }else{
                    	GlobalVar._subjectItem.ztname="云统店铺收银系统";
                    }
                	GlobalVar._subjectItem.ztphone=_datas.get("ztphone");
                	GlobalVar._subjectItem.ztaddress=_datas.get("ztaddress");
                	GlobalVar._subjectItem.zturl=_datas.get("zturl");
                	new AlertDialog.Builder(getActivity())  
                    .setMessage("保存成功!")  
                    .setPositiveButton(R.string.okay, null)  
                    .create()  
                    .show();
				} else {
					Toast.makeText(getActivity(), "数据保存失败?", Toast.LENGTH_SHORT).show();
				}
			}
		}
    }
	
	
    
    /**
     * Lets the user pick which settlement account the POS uses, from the accounts held in
     * GlobalVar._settleaccountslist.
     */
    public static class Fragment_Possettle extends Fragment {
    	private void initSettleAccountList(Spinner _spsettleaccount){
    		// Names are copied in list order, so a spinner position is also an index into
    		// _settleaccountslist.
    		String[] _settleaccounts = new String[GlobalVar._settleaccountslist.size()];
    		for(int i=0; i<GlobalVar._settleaccountslist.size(); i++){
    			_settleaccounts[i] = GlobalVar._settleaccountslist.get(i).name;
    		}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, _settleaccounts);
			adapter.setDropDownViewResource(R.layout.dropdown_stytle); 
			_spsettleaccount.setAdapter(adapter);
    	}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_possettle, container, false);
            final Spinner settlespinner = (Spinner) view.findViewById(R.id.sp_possettle_account);
            initSettleAccountList(settlespinner);
            // Selects the account whose id equals the saved one. With no match the spinner keeps
            // its first entry; with duplicate ids the last match wins.
            for(int i=0; i<GlobalVar._settleaccountslist.size(); i++){
            	if(GlobalVar._settleaccountslist.get(i).id.compareTo(GlobalVar._subjectItem.settleaccountid)==0){
            		settlespinner.setSelection(i);
            	}
            }
            Button btsellesave = (Button)view.findViewById(R.id.bt_possettle_save);
            btsellesave.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {  
            	String strsettleaccountid="";
            	// With no accounts the spinner has no valid selection, so the guard sends an empty
            	// id instead of indexing the list.
            	if(GlobalVar._settleaccountslist.size()>0){
            		strsettleaccountid=GlobalVar._settleaccountslist.get(settlespinner.getSelectedItemPosition()).id;
            	}
            	new SaveSettleToServerTask(strsettleaccountid).execute();
                }
            });
            return view;
        } 
        
		private class SaveSettleToServerTask extends AsyncTask<String, Void, String> {
			/**
			 * The id is fixed when the button is tapped, so onPostExecute stores exactly the value
			 * that was sent.
			 */
			private String settleaccountid="";
			public SaveSettleToServerTask(String strsettleaccountid) {
				settleaccountid = strsettleaccountid;
			}
			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(getActivity(), "正在保存数据...");
			}

			@Override
			protected String doInBackground(String... params) {
				String url=WebPostAndroidWorker.weburl_dynamic_page;
                // Sent as a form-encoded string, for example
                // code=put-pos-something&phone=...&settleaccountid=3.
                String datas="code=put-pos-something&phone="+GlobalVar.current_phone+"&settleaccountid="+settleaccountid;
                return WebPostAndroidWorker.doInBackground(url,datas);
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtil.dismiss();
				if (result.compareTo("success") == 0) {
					GlobalVar._subjectItem.settleaccountid=settleaccountid;
					new AlertDialog.Builder(getActivity())  
                    .setMessage("保存成功!")  
                    .setPositiveButton(R.string.okay, null)  
                    .create()  
                    .show();
				} else {
					Toast.makeText(getActivity(), "数据保存失败?", Toast.LENGTH_SHORT).show();
				}
			}
		}
    }
    
    /**
     * Offers three destructive clears, each guarded by a password prompt. The buttons map to type
     * 0 for business data, 1 for POS data and 2 for a full reset.
     */
    public static class Fragment_Cleardata extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_cleardata, container, false);
            Button btcleardata = (Button)view.findViewById(R.id.bt_cleardata_businees);
            btcleardata.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {     	
            		ClearDatas(0);
                }
            });
            btcleardata = (Button)view.findViewById(R.id.bt_cleardata_pos);
            btcleardata.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {     	
            		ClearDatas(1);
                }
            });      
            btcleardata = (Button)view.findViewById(R.id.bt_cleardata_reset);
            btcleardata.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {     	
            		ClearDatas(2);
                }
            });
            return view;
        }   
        
        /**
         * Here type only picks the warning text and is sent to the server as is; a value other
         * than 0, 1 or 2 leaves the warning empty.
         */
        private void ClearDatas(final int type){
        	
        	String strtitle="";
        	if(0==type){
        		strtitle="警告，清空业务数据后不能恢复；";
        	}else if(1==type){
        		strtitle="警告，清空前台POS数据后不能恢复；";
        	}else if(2==type){
        		strtitle="警告，重置系统后数据不能恢复；";
        	}
        	// Inflated with no parent because it becomes the dialog's content; the same view is
        	// searched for the password when OK is pressed.
        	final View tableOneView = getLayoutInflater().inflate(R.layout.delpayments, null);
        	TextView tv_hint = (TextView)tableOneView.findViewById(R.id.tv_promit);
        	tv_hint.setText(strtitle);
            new AlertDialog.Builder(getActivity())
            .setTitle("请输入管理员帐号登录密码")  
           	.setView(tableOneView)
            .setPositiveButton("确定",  
                new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                    	EditText et_loginpassword = (EditText)tableOneView.findViewById(R.id.et_loginpass);
                        String strpass = et_loginpassword.getText().toString();
                        // The password is escaped with Uri.encode so characters such as & or a
                        // space cannot break the form body; for example, "a b&c" becomes
                        // "a%20b%26c".
                        String datas="code=clear-system-datas&phone="+GlobalVar.current_phone+"&password="+Uri.encode(strpass)+"&type="+type;
                        // The request is sent even when the password field is empty; the server's
                        // reply decides the outcome.
                        new ClearDataServerTask().execute(datas);
                    }  
                })  
            .setNegativeButton("取消", null)  
            .setCancelable(true)
            .show(); 
        }  
        
        private class ClearDataServerTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
    			ProgressDialogUtil.showProgressDialog(getActivity(), "正在清除数据...");
            }

            @Override
            protected String doInBackground(String...params) {
			    String url=WebPostAndroidWorker.weburl_dynamic_page;
                // params[0] is the full body built in ClearDatas, so execute must be called with
                // exactly that string first.
                return WebPostAndroidWorker.doInBackground(url,params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
            	ProgressDialogUtil.dismiss();
  		        if(result.compareTo("success")==0){
  		        	new AlertDialog.Builder(getActivity())  
  		            .setMessage("清除成功!")  
  		            .setPositiveButton(R.string.okay, null)
  		            .create()  
  		            .show();                                   
  		        } else {
		        	// The server's reply is shown after the failure text so the reason is visible.
		        	Toast.makeText(getActivity(),"失败?"+result, Toast.LENGTH_SHORT).show();
                } 
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any menu action so it does not stay over the screen after
        // finishing.
        hideKeyboard();
        final int id = item.getItemId();
        switch (id) {
        case android.R.id.home:
        // Both the action bar up arrow and the back item from back_menu close the screen.
        case R.id.mback_item:
        	finish();
        	return true;
        default:
      	return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }
    
    /**
     * Needs a focused view with a window token, since hideSoftInputFromWindow works against that
     * token; without one nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
