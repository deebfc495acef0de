/*
 * Builds one 400×300 image from a barcode of _barcode with the name, price and format text around
 * it, and shows it in the image view. If the barcode can't be made, the activity finishes. The
 * print button hands the image to the shared print queue. The save button writes it as a JPEG into
 * a "cnswy" folder under the disk cache directory and asks the media scanner to index it.
 */
package com.drariza.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncBarcode;
import com.drariza.utils.DevicePermissionUtil;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//合并文字和条码
public class BarcodeActivity extends Activity {	
	/**
	 * Stays null until onCreate composes it, and both button handlers check it before use.
	 */
	private Bitmap barBitmap = null;
	
	private String _barcode = "7000012345678";
	private String _name = "舌尖上的中国";
	private String _price = "80元/公斤";
	private String _format = "100ml";
	
	/**
	 * The same width and height size the composed canvas and are passed to PrintFuncBarcode, so
	 * the printed size matches the drawn one.
	 */
	private int   bothwidth  = 400;
    private int   bothheight = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.qr);		
		setFinishOnTouchOutside(true);
		
		Bitmap qrBitmap = null;
		try {
			// Any exception leaves qrBitmap null, which skips composition and ends with finish()
			// below.
			qrBitmap = EncodingHandler.createBarcode(_barcode, 250, 80);
		} catch (Exception e) {}
		
		if(qrBitmap != null) {
			barBitmap = getTextAndBitmapBoth(qrBitmap);
	    } 
		
		if(barBitmap != null) {			  
		    ImageView qiv = (ImageView)findViewById(R.id.iv_qrimg);
		    qiv.setImageBitmap(barBitmap);
		} else {
			finish(); //创建条码失败
		}
		
		Button printqrcode = (Button) this.findViewById(R.id.bt_printqrcode);
		printqrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (barBitmap != null) {
					PrintFuncBarcode pfb = new PrintFuncBarcode(barBitmap,bothwidth,bothheight,10,1);

					// If the server object has no local queue, the click does nothing.
					LocalPrintQunueBt prtbt = GlobalVar.jabberserver.getLocalQunueBT();
					if (prtbt != null) {
						prtbt.addToQunue(pfb);
					}				
				}				
			}
		});
		
		Button savegallery = (Button) this.findViewById(R.id.bt_saveqrcode);
		savegallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving happens only when storage permission is already held; otherwise this
				// handler does nothing.
				if (DevicePermissionUtil.checkHadStoragePermission(BarcodeActivity.this)) {
					gotoSaveBitmap();
				}
			}
		});
	}
	
	//文字和条码合并为一张图片
    private Bitmap getTextAndBitmapBoth(Bitmap qrimg) {
    	Bitmap bitmapTemp=Bitmap.createBitmap(bothwidth, bothheight, Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(bitmapTemp); 
		Paint paint=new Paint(); 
		paint.setColor(0xFF424242);
		paint.setTextSize(37);
		paint.setAntiAlias(true); 
		
		{
			//填充背景色
			canvasTemp.drawARGB(255, 0, 255, 255);			
			//绘制名称
			float textWidth = paint.measureText(_name);
			// Horizontally centred: x = (400 - textWidth) / 2, and 70 is the text baseline, not
			// its top.
			canvasTemp.drawText(_name, (bothwidth-textWidth)/2, 70, paint);
		}
				
		{
			//绘制条码图片
		    Rect src = new Rect(0, 0, qrimg.getWidth(), qrimg.getHeight());				
			// For the 250-pixel-wide barcode, left = (400 - 250) / 2 = 75, so it fills x 75..325
			// and y 100..180.
			int left = (bothwidth - qrimg.getWidth()) / 2; 
		    Rect dst = new Rect(left, 100, left+qrimg.getWidth(), 100+qrimg.getHeight());  
		    canvasTemp.drawBitmap(qrimg, src, dst, paint);
		}
		
		{
			//绘制价格
			paint.setTextSize(24);
			paint.setColor(0xFF000000);
			float textWidth = paint.measureText(_price);
			// The baseline sits 50 px below the barcode: 100 + 80 + 50 = 230 for an 80-pixel-high
			// barcode.
			int bottom = 100 + qrimg.getHeight() + 50;
			canvasTemp.drawText(_price, (bothwidth-textWidth)/2, bottom, paint);
		}
		
		{
			//绘制规格
			float textWidth = paint.measureText(_format);
			// The format text reuses the 24 px black paint set for the price, and its baseline is
			// 300 - 10 = 290.
			int bottom = bothheight - 10;
			canvasTemp.drawText(_format, (bothwidth-textWidth)/2, bottom, paint);
		}			
    	
    	return bitmapTemp;
    }	
    
    //将Bitmap保存到图库  
    private boolean saveImageToGallery(Context context, Bitmap bmp) {  
        
        String dircachestr = GlobalVar.getDiskCacheDir(context)+File.separator+"cnswy";
        
        // 首先保存图片  
        File appDir = new File(dircachestr);  
        if (!appDir.exists()) {  
            appDir.mkdir();  
        }  
        // A millisecond timestamp name keeps separate saves from overwriting each other.
        String fileName = System.currentTimeMillis() + ".jpg";  
        File file = new File(appDir, fileName);  
        boolean saved=false;
        try {  
            FileOutputStream fos = new FileOutputStream(file);   
            try {
                saved=bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
                fos.flush();  
            } finally {
                // Closing in finally releases the stream even if compress or flush throws.
                fos.close(); 
            }
            
            // 通知图库更新  
            Uri uri = Uri.fromFile(file);
            // The scan broadcast is sent even when compress returned false; the method still
            // reports false in that case.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));     
        } catch (IOException e) {  
            e.printStackTrace();  
            return false;
        }
        if(saved) {
            return true;
        }
        
        return false;
            
   }
    
   /**
    * Only a successful save shows the confirmation dialog; a failed save shows nothing.
    */
   private void gotoSaveBitmap() {
		//保存图片
		if(null != barBitmap){
			boolean saved = saveImageToGallery(this,barBitmap);
			if(saved) {
				AlertDialog alertDialog = new AlertDialog.Builder(BarcodeActivity.this)
	        		.setMessage("图片已经保存到设备目录中的cnswy文件夹中了!")
	            	.setPositiveButton(R.string.okay, null)
	            	.create();
	        
		        alertDialog.setCanceledOnTouchOutside(true);
		        alertDialog.show();
			}
		}
   }

}
