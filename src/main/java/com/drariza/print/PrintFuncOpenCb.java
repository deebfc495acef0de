package com.drariza.print;

import java.io.IOException;
import java.io.OutputStream;

/** Opens the cash drawer wired to the printer; prints nothing. */
public class PrintFuncOpenCb extends PrintFunction {
	@Override
	protected void writeContents(OutputStream out) throws IOException {
		writeOpenCashBox(out);
	}
}
