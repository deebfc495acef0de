package com.drariza.print;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints a report table: title, subtitle, then one line per row with the cells' texts joined by
 * spaces. With headerRow the first row is the column heads, ruled off from the rows below. The
 * rows are copied, as the caller reuses its list.
 */
public class PrintFuncTable extends PrintFunction {
	private final String title;
	private final String subtitle;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private final boolean headerRow;

	public PrintFuncTable(String title, String subtitle, List<Object[]> rows, boolean headerRow) {
		this.title = title;
		this.subtitle = subtitle;
		for (Object[] row : rows) {
			this.rows.add(row.clone());
		}
		this.headerRow = headerRow;
	}

	@Override
	protected void writeContents(OutputStream out) throws IOException {
		writeHeader(out, title);
		writeLine(out, subtitle);
		writeSeparator(out);
		for (int i = 0; i < rows.size(); i++) {
			StringBuilder line = new StringBuilder();
			for (Object cell : rows.get(i)) {
				String text = cell == null ? "" : cell.toString();
				if (text.length() > 0) {
					line.append(line.length() > 0 ? " " : "").append(text);
				}
			}
			writeLine(out, line.toString());
			if (i == 0 && headerRow) {
				writeSeparator(out);
			}
		}
		writeFooter(out);
	}
}
