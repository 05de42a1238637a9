/*
 * Collects column definitions and rows of text for a printable table. AddNewColumn and
 * addNewRecord each store a copy, so later changes to the caller's column or list do not alter the
 * table. generateToPrint empties printList.
 */
package main.klinikaxp;

import java.util.ArrayList;

public class PrinterTextTable
{
	private ArrayList<Column> Columns = null;
	private ArrayList<ArrayList<String>> Records = null;
	private ArrayList<String> printList = null;
	
	public PrinterTextTable(){
		Columns = new ArrayList<Column>();
		Records = new ArrayList<ArrayList<String>>();
		printList = new ArrayList<String>(); 
	}
	
	public ArrayList<Column> getColumns(){
		return Columns;
	}
	
	public void AddNewColumn(Column c){
		Column tmp = new Column(c);
		Columns.add(tmp);
	}
	
	public void addNewRecord(ArrayList<String> values){
		ArrayList<String> tmp = new ArrayList<String>(values);
		Records.add(tmp);
	}
	
	public void generateToPrint(){
		printList.clear();
	}

	
	public class Column{
		private String CName = "";
		private int Length = 0;
		
		public Column(){}
		public Column(Column c){
			CName = c.getCName();
			Length = c.getLength();
		}
		
		public void setCName(String value){
			CName = value;
			// Only the first name given sets the width, and only while Length is still 0. So
			// setLength before setCName keeps the explicit width. For example, setCName("Nazwa")
			// on a new column gives Length 5.
			if(Length == 0){
				Length = value.length(); //inicjujemy długość tylko jeśli tego nie zrobiliśmy wcześniej
			}
		}
		
		public void setLength(int value){
			Length = value;
		}
		
		public String getCName(){
			return CName;
		}
		
		public int getLength(){
			return Length;
		}
		
	}
}
