/*
 * Pulls two kinds of data from the web server through WebPostAndroidWorker.doInBackground and
 * stores them in shared GlobalVar state: the worker list for GlobalVar.current_phone, and the
 * shop's subject settings. Each method sends a form-encoded request, parses the reply as one JSON
 * object, and swallows any parse or field error, so a bad reply leaves GlobalVar as it was.
 */
package com.drariza.query;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.WorkerItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublicRequest {
	/**
	 * 
	 * 访问ctrl服务器，下载当前子账户能执行收银台的所有账户
	 * 整个列表读完返回true；失败时列表不变，返回false
	 */
	public static boolean loadWorkerList(){
		//构建posturl和sendString
		String posturl=WebPostAndroidWorker.weburl_role_workerpage;
		String sendString="code=query-worker-all"+"&parent="+GlobalVar.current_phone;		
		String retString=WebPostAndroidWorker.doInBackground(posturl,sendString);		
		// A null or empty reply skips parsing and falls through to return false.
		if(retString!=null&&retString.length()>0){
			try{
	    		// A reply that is not a JSON object throws ClassCastException, which the catch
	    		// below turns into a false return.
	    		JSONObject json = (JSONObject) new JSONTokener(retString).nextValue();
	    		List<WorkerItem> workers=new ArrayList<WorkerItem>();
	    		// A missing or null "workers" key is not an error: the empty list then replaces
	    		// the current one and the method returns true.
	    		if(!json.isNull("workers")){
	    			JSONArray worker_list=json.getJSONArray("workers");
	    			int i=0;
	    			for(i=0;i<worker_list.length();i++){
	    				JSONObject worker_item=worker_list.getJSONObject(i);
	    				WorkerItem workerItem=new WorkerItem();
	    				// Every field is required; getInt and getString throw on a missing key,
	    				// which abandons the whole batch instead of keeping a partial list.
	    				workerItem.id=worker_item.getInt("id");
	    				workerItem.phone=worker_item.getString("phone");
	    				workerItem.isoperator=worker_item.getInt("isoperator");
	    				workerItem.power=worker_item.getString("power");
	    				workerItem.password=worker_item.getString("password");
	    				workerItem.type=worker_item.getInt("type");
	    				workerItem.parent=worker_item.getString("parent");
	    				workerItem.name=worker_item.getString("name");
	    				workerItem.sex=worker_item.getInt("sex");
	    				workerItem.birthday=worker_item.getString("birthday");
	    				workerItem.state=worker_item.getInt("state");
	    				workerItem.info=worker_item.getString("info");
	    				workers.add(workerItem);
	    			}
	    		}
	    		// 整个列表读完才替换
	    		GlobalVar._workerlist.clear();
	    		GlobalVar._workerlist.addAll(workers);
	    		return true;
			}catch(Exception ex){	    			
	    	}
		}
		return false;
	}
	/**
	 * 获取本地的主体信息
	 */
	public static void loadSubjectData(){
		//构建posturl和sendString
		String posturl=WebPostAndroidWorker.weburl_dynamic_page;
		String sendString="code=get-system-setting&phone="+GlobalVar.current_phone;
		String retString=WebPostAndroidWorker.doInBackground(posturl,sendString);		
		if(retString!=null&&retString.length()>0){
			try{
	    		JSONObject json = (JSONObject) new JSONTokener(retString).nextValue();
	    		// All six keys are read before any assignment, so one missing key throws and
	    		// leaves _subjectItem untouched.
	    		String ztname=json.getString("ztname");
	    		String ztphone=json.getString("ztphone");
	    		String ztaddress=json.getString("ztaddress");
	    		String zturl=json.getString("zturl");
	    		String settleaccountid = json.getString("settleaccountid");
				String supplement = json.getString("supplement");
	    		
	    		// An empty ztname falls back to the built-in default shop name.
	    		if(ztname.length()>0){	    
	    			GlobalVar._subjectItem.ztname=ztname;
	    		}
	    		else{
	    			GlobalVar._subjectItem.ztname="云统店铺收银系统";
	    		}
	    		GlobalVar._subjectItem.ztphone=ztphone;
	    		GlobalVar._subjectItem.ztaddress=ztaddress;
	    		GlobalVar._subjectItem.zturl=zturl;	
				// An empty settleaccountid keeps the id _subjectItem already held, unlike ztphone,
				// ztaddress, zturl and supplement, which are overwritten even when empty.
				if(settleaccountid.length()>0){	    
	    			GlobalVar._subjectItem.settleaccountid=settleaccountid;
	    		}
				GlobalVar._subjectItem.supplement=supplement;
			}catch(Exception ex){	    			
	    	}
		}
	}
}
