/*
 * Scroll view wrapping a single table with stretched columns; addRow appends rows to that table.
 */
package com.ralrinix.score;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A table whose rows scroll vertically.
 */
public class ScrollingTable extends ScrollView {
	private final TableLayout mTable;

	public ScrollingTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTable = new TableLayout(context);
		mTable.setStretchAllColumns(true);
		// A ScrollView takes only one direct child, so rows must go into the table.
		addView(mTable);
	}

	public void addRow(TableRow row) {
		mTable.addView(row);
	}
}
