// Stand-in for the outside library com.inamik.utils (table formatter) that no registry serves, written from its callers.
package com.inamik.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Columns are as wide as their widest line and rows as high as their highest cell; a row with
 * fewer cells is filled with empty ones. With border the cells are framed in +, - and |.
 */
public class SimpleTableFormatter implements TableFormatter {
	private final boolean border;
	private final List<List<Cell>> rows = new ArrayList<List<Cell>>();

	private static class Cell {
		int align, valign;
		List<String> lines = new ArrayList<String>();
	}

	public SimpleTableFormatter(boolean border) {
		this.border = border;
	}

	public TableFormatter nextRow() {
		rows.add(new ArrayList<Cell>());
		return this;
	}

	public TableFormatter nextCell() {
		return nextCell(1, 5);
	}

	public TableFormatter nextCell(int align, int valign) {
		Cell c = new Cell();
		c.align = align;
		c.valign = valign;
		rows.get(rows.size() - 1).add(c);
		return this;
	}

	public TableFormatter addLineLn(String line) {
		List<Cell> row = rows.get(rows.size() - 1);
		row.get(row.size() - 1).lines.addAll(Arrays.asList(line.split("\n", -1)));
		return this;
	}

	public String[] getFormattedTable() {
		int cols = 0;
		for (List<Cell> r : rows)
			cols = Math.max(cols, r.size());
		int[] w = new int[cols];
		for (List<Cell> r : rows)
			for (int i = 0; i < r.size(); i++)
				for (String s : r.get(i).lines)
					w[i] = Math.max(w[i], s.length());
		String sep = "+";
		for (int x : w)
			sep += fill('-', x) + "+";
		List<String> out = new ArrayList<String>();
		if (border)
			out.add(sep);
		for (List<Cell> r : rows) {
			int h = 1;
			for (Cell c : r)
				h = Math.max(h, c.lines.size());
			for (int y = 0; y < h; y++) {
				StringBuilder sb = new StringBuilder(border ? "|" : "");
				for (int i = 0; i < cols; i++) {
					String s = "";
					int align = 1;
					if (i < r.size()) {
						Cell c = r.get(i);
						int free = h - c.lines.size();
						int top = c.valign == 7 ? free : c.valign == 6 ? free / 2 : 0;
						if (y >= top && y - top < c.lines.size())
							s = c.lines.get(y - top);
						align = c.align;
					}
					int left = align == 3 ? w[i] - s.length() : align == 2 ? (w[i] - s.length()) / 2 : 0;
					sb.append(fill(' ', left)).append(s).append(fill(' ', w[i] - s.length() - left)).append(border ? "|" : " ");
				}
				out.add(sb.toString());
			}
			if (border)
				out.add(sep);
		}
		return out.toArray(new String[0]);
	}

	private static String fill(char c, int n) {
		return new String(new char[n]).replace('\0', c);
	}
}
