/*
 * Runs a background print queue over one Bluetooth socket. run() loops forever: while an output
 * stream is open, it prints the head job and removes it on success. If that job fails, it closes
 * the link and leaves the job at the head for the next connection. While no stream is open, a job
 * added since the last prompt makes it broadcast one reconnect request, unless LocalPrinterConnect
 * is reported by ActivityCollector. Other threads call checkOpenBluetoothDevice and
 * destroyPrintFunction to open and close the link. The stream field is the shared state that every
 * path reads.
 */
package com.drariza.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drariza.alipush.ActivityCollector;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.server.MultiJabberServer;
import com.drariza.utils.PreferenceUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalPrintQunueBt extends Thread {
	private static final String TAG = "LocalPrintQunueBt";

	private Context mainContext = null;
	/**
	 * Callers also lock the list itself, so an add and a remove each run as one step against the
	 * queue thread.
	 */
	private List<PrintFunction> printList = Collections
			.synchronizedList(new ArrayList<PrintFunction>());

	private BluetoothSocket mBluetoothSocket_xy = null;

	/**
	 * Volatile because connect and disconnect run on other threads while run() reads it; non-null
	 * is what counts as linked.
	 */
	private volatile OutputStream printOutputStream = null;

	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	// 未连接时是否需要发出重连提示
	private boolean emit = false;

	public LocalPrintQunueBt(Context context) {
		mainContext = context;
	}

	public void addToQunue(PrintFunction printFunction) {
		synchronized (printList) {
			printList.add(printFunction);
			// Arms one reconnect prompt, so a job queued while unlinked can ask the user to
			// connect.
			emit = true;
		}
	}

	private void delFromQunue(PrintFunction printFunction) {
		synchronized (printList) {
			printList.remove(printFunction);
		}
	}

	@Override
	public void run() {

		while (true) {
			// 每轮只读一次流：断开或重连的线程此时改了它，这一轮仍用同一个流
			OutputStream out = printOutputStream;
			if (out != null) {
				if (printList.size() > 0) {
					// Jobs print in order; a failing head job holds back the later ones until it
					// prints.
					PrintFunction printItem = printList.get(0);
					boolean isPrintOK = printItem.strartPrintContents_XY(out);
					if (isPrintOK) {
						delFromQunue(printItem);
					} else {
						// A link made meanwhile by another thread is not the one that failed.
						if (out == printOutputStream)
							destroyPrintFunction(true);
						// Skips the sleep; the next pass takes the branch of the link as it now is.
						continue;
					}
				}

				try {
					// Polls every 300 ms while linked and every 1000 ms while unlinked.
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else {
				// 如果没有打开连接，提示用户打开
				boolean isDontEmit = ActivityCollector
						.isActivityExist(LocalPrinterConnect.class);
				if (!isDontEmit && emit) {
					// Cleared before the broadcast so each arming of emit gives at most one
					// prompt.
					closeEmit();
					emitTryAginSigal();
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
    }
	
	public boolean isLinkedPerinter() {
		if (printOutputStream == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Connects at once only if the adapter is already on. Otherwise it asks the adapter to turn
	 * on, which completes later, and makes no attempt now, so the call returns false unless a
	 * stream was already open.
	 */
	public boolean checkOpenBluetoothDevice() {
		if (mBluetoothAdapter.isEnabled()) {
			connectToDevice_XY();
		} else {
			if (mBluetoothAdapter.enable()) {
				Log.d(TAG, "Enable BluetoothAdapter");
			}
		}

		if (printOutputStream == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Synchronized on this object. emit is set first, so the queue thread's next unlinked pass
	 * follows the caller's choice: true after a failed print, false on a user disconnect.
	 */
	public synchronized void destroyPrintFunction(boolean enableEmit) {
		try {
			emit = enableEmit;
			if (printOutputStream != null) {
				printOutputStream.close();
				printOutputStream = null;
			}
			if (mBluetoothSocket_xy != null) {
				mBluetoothSocket_xy.close();
				mBluetoothSocket_xy = null;
			}
		} catch (Exception e) {
		}
	}

	public void emitTryAginSigal() {
		Intent emitintent = new Intent();
		emitintent.setAction(MultiJabberServer.MSG_BROADCAST_TRYCONNECTPRINTER);
		GlobalVar.applicationContext.sendBroadcast(emitintent);
	}

	public boolean getEmit() {
		return emit;
	}

	public void closeEmit() {
		emit = false;
	}
	
	/**
	 * 连接已保存地址的蓝牙打印机
	 */
	void connectToDevice_XY() { 
		PreferenceUtils prefUtils = new PreferenceUtils(mainContext);
		String remoteDevice = prefUtils.readBlutToothAddress();
		if (remoteDevice != null) {
			try {
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(remoteDevice);
				mBluetoothSocket_xy = device.createRfcommSocketToServiceRecord(GlobalVar.SPP_UUID_XY);
				// Blocks until the connection succeeds or fails, so callers run this off the UI
				// thread.
				mBluetoothSocket_xy.connect();
				// The stream is published only after connect succeeds, so isLinkedPerinter turns
				// true only for a working socket.
				printOutputStream = mBluetoothSocket_xy.getOutputStream();
			} catch (Exception e) {
				// Clears any partly made link so a failed attempt leaves the queue unlinked.
				try {
					if (printOutputStream != null) {
						printOutputStream.close();
						printOutputStream = null;
					}
					if (mBluetoothSocket_xy != null) {
						mBluetoothSocket_xy.close();
						mBluetoothSocket_xy = null;
					}
				} catch (Exception closee) {
				}
			}
		}
	}
}
