// Stand-in for the outside library com.inamik.utils (table formatter) that no registry serves, written from its callers.
package com.inamik.utils;

/**
 * A cursor that builds a text table: nextRow starts a row, nextCell a cell in it, addLineLn adds
 * text to that cell ("\n" splits it into lines). Alignment: horizontal 1 left, 2 centre, 3 right;
 * vertical 5 top, 6 middle, 7 bottom. nextCell() is left and top.
 */
public interface TableFormatter {
	TableFormatter nextRow();

	TableFormatter nextCell();

	TableFormatter nextCell(int align, int valign);

	TableFormatter addLineLn(String line);

	/** One string per text line, all of the same length. */
	String[] getFormattedTable();
}
