/*
 * Runs forever as a retry loop for payment uploads: each pass reads every row of the local
 * Payments table, posts each row's paystring to the member page URL, deletes a row only when the
 * reply begins with "success", then sleeps one second. Rows whose upload fails stay in the table
 * and are sent again on the next pass.
 */
package com.drariza.server;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.db.PaymentDatabase;
import com.drariza.structs.PaymentItem;

import java.util.ArrayList;
import java.util.List;

public class PaymentThread extends Thread {

	private Context mainContext=null;
	public PaymentThread (Context context){
		this.mainContext=context;
	}
	public void run(){
		String filestring=GlobalVar.programpath+"/payment_db.sqlite";
		// The database file lives under GlobalVar.programpath, so that path must be set before the
		// thread starts.
		PaymentDatabase paymentDB=new PaymentDatabase(mainContext,filestring);
		while(true){
			//从数据库中读取所有未发送的订单项目
			SQLiteDatabase db=paymentDB.getReadableDatabase();
			List<PaymentItem> tmplist=new ArrayList<PaymentItem>();
			Cursor cursor=db.rawQuery("select * from Payments",null);
			while (cursor.moveToNext()) {								
				int id=cursor.getInt(cursor.getColumnIndex("id"));
				// The phone column is stored as the item's bill id.
				String billidhao=cursor.getString(cursor.getColumnIndex("phone"));
				String foodStr=cursor.getString(cursor.getColumnIndex("paystring"));
				String infoStr=cursor.getString(cursor.getColumnIndex("info"));
				PaymentItem curItem=new PaymentItem();
				curItem.setId(id);
				curItem.setBillid(billidhao);
				curItem.setFoodlist(foodStr);
				curItem.setInfo(infoStr);
				tmplist.add(curItem);
			}
			cursor.close();
			// The read handle is closed before any network call, so the database is not held open
			// during slow uploads.
			db.close();
			
			//测试是否存在需要发送的支付结果，如果有将之发给服务器
			if(tmplist.size()>0){
				for(int m=0;m<tmplist.size();m++){
					PaymentItem item=tmplist.get(m);
					//发送Post请求（将付款的数据发送至服务器）					
					String posturl=WebPostAndroidWorker.weburl_huiyuanpage;
					// The stored paystring becomes the request body unchanged.
					String sendString=item.getFoodlist();
					String retString=WebPostAndroidWorker.doInBackground(posturl, sendString);
					if(retString.startsWith("success")){
						//从数据库中删除该条支付记录
						SQLiteDatabase db2=paymentDB.getWritableDatabase();
						String whereClause="id=?";
						String[] whereArgs={String.valueOf(item.getId())};
						// Deleting by id removes only the row just uploaded; rows added during
						// this pass are picked up on the next one.
						int result = db2.delete("Payments", whereClause, whereArgs);
						if(result>0){
							Log.d("PaymentThread","一个结账数据续传成功");							
						}
						db2.close();
					}
				}
			}
			//休眠1000毫秒
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
