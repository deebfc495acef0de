/*
 * Shows the device's current Wi-Fi IPv4 address as a QR code in a dialog-style activity that
 * closes when touched outside. The address is wrapped in a one-field JSON text and encoded using
 * the screen density value. If encoding fails, the activity finishes at once.
 */
package com.drariza.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.zxing.encoding.EncodingHandler;

public class ServerQrcodeActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr);  
        this.setFinishOnTouchOutside(true);
        
        String code = "{\"ip\":\""+getCurrentIpAddress()+"\"}";
        int dpis=GlobalVar.scrrenDpis;
        Bitmap bmp;
        try {
			bmp = EncodingHandler.createQRCode(code,dpis);
		} catch (WriterException e) {
			bmp=null;
			e.printStackTrace();
		}
        if(bmp!=null){
        	ImageView iv = (ImageView)findViewById(R.id.iv_qrimg);
        	iv.setImageBitmap(bmp);
        }else{
        	finish();
        }
    }
    
    private String getCurrentIpAddress(){
    	WifiManager wifiManager = (WifiManager) getSystemService(android.content.Context.WIFI_SERVICE);  
    	WifiInfo wifiinfo = wifiManager.getConnectionInfo();
    	return intToIp(wifiinfo.getIpAddress());
    }  
    /** 
     * 转换成IP地址类型 
     */  
    private String intToIp(int i) {  
            // WifiInfo reports the address with the first octet in the lowest byte, so bytes are
            // read from low to high: 0x0501A8C0 gives 192.168.1.5.
            return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);  
    }  
}
