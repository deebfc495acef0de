package com.drariza.print;

import com.drariza.structs.KeyValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints the profit report: its period, then each name with its amount. The items are copied, as
 * the caller refills its list.
 */
public class PrintFuncProfit extends PrintFunction {
	private final List<KeyValue> items;
	private final String time;

	public PrintFuncProfit(List<KeyValue> items, String time) {
		this.items = new ArrayList<KeyValue>(items);
		this.time = time;
	}

	@Override
	protected void writeContents(OutputStream out) throws IOException {
		writeHeader(out, "利润报表");
		writeLine(out, time);
		writeSeparator(out);
		for (KeyValue item : items) {
			writeTwoColumns(out, item.key, item.value);
		}
		writeFooter(out);
	}
}
