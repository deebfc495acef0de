/*
 * Stores the application context in GlobalVar and owns a print-queue thread that is created and
 * started as soon as this object is constructed; destoryJabber shuts that queue down, passing
 * false to destroyPrintFunction.
 */
package com.drariza.server;

import android.content.Context;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.print.LocalPrintQunueBt;

public class MultiJabberServer extends Thread {
	private Context applicationContext=null;
	
	private LocalPrintQunueBt localPrintQunueBt = null;

	public static final String MSG_BROADCAST_TRYCONNECTPRINTER = "com.drariza.broadcast.msg.tryconnectprinter";

	public MultiJabberServer(Context context) {
		this.applicationContext = context;
		GlobalVar.applicationContext = context;

		localPrintQunueBt = new LocalPrintQunueBt(applicationContext);
		localPrintQunueBt.start();
	}

	public LocalPrintQunueBt getLocalQunueBT() {
		return localPrintQunueBt;
	}

	public void destoryJabber() {
		if (localPrintQunueBt != null) {
			localPrintQunueBt.destroyPrintFunction(false);
		}
	}
}
