/*
 * Holds the rows of the connection table shown by the JTable and rebuilds them from the text lines
 * the worker thread hands to updateItems. Each line is split on "|" into seven fields by
 * parseItemString, which turns the socket into an Integer, seconds counts into HH:mm:ss text and
 * the packed status field into readable text through parseStatus. The whole row list is replaced
 * on every update and the table is told to redraw. The Vector and the GMT formatter are shared by
 * every call.
 */
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/*
The TableModel stores data rows into a Vector and displays
them in a JTable in a JScrollPane.
*/

class IPSTableModel extends AbstractTableModel
{
	/**
	 * Must match the seven headers and widths set up by the window.
	 */
	final int columnCount = 7;		// Width of table
	/**
	 * Each element is one row as an Object[] of length columnCount.
	 */
	Vector itemVector;
	SimpleDateFormat form;

	IPSTableModel()
	{
		//Set Greenwich Mean Time as the default time zone.
		SimpleTimeZone gmt = new SimpleTimeZone(0, "GMT"); 
	
		itemVector = new Vector();
		// GMT makes a seconds count print as elapsed time rather than local clock time, e.g. 65
		// gives 00:01:05; counts of 24 hours or more wrap round.
		form = new SimpleDateFormat("HH:mm:ss");
		form.setTimeZone(gmt); 
	}

	public
	int getRowCount()
	{
		return itemVector.size(); 
	}
	
	public 
	int getColumnCount()
	{ 
		return columnCount;
	}
	
	public
	Object getValueAt(int row, int column)
	{ 
		// Fields missing from a short input line come back as null.
		return ((Object[]) itemVector.elementAt(row))[column];
	}
	
	// Column 0 holds Integers; all other columns are plain Objects.
	private static Class objectClass;
	/**
	 * Both Class fields are filled on first use and reused afterwards.
	 */
	private static Class integerClass; 

	static Class classForName(String c) {
		try {
			  return Class.forName(c);
		   } 
		  catch (ClassNotFoundException ex) {
			  // A missing core class is rethrown as an Error, so callers need no checked
			  // exception.
			  throw new NoClassDefFoundError(ex.getMessage());
		   }
	  } 
	  
	public Class getColumnClass(int column) {   
		switch(column) 
		  { 
			// Reporting Integer for the socket column lets JTable use its number renderer, which
			// right-aligns the values.
			case 0: { 
			   if (integerClass != null)
				   return integerClass; 
				else
					return integerClass = classForName("java.lang.Integer"); 
				} 
	   	   default: { 
				if (objectClass != null) 
					return objectClass; 
				else 
					return objectClass = classForName("java.lang.Object"); 
			   } 
		   } 
	}
	
	/* 
	updateItems() receives the response lines of the site command.
	It skips the lines up to the first empty line and one more line
	after it, then parses every following line except the last one
	into a table row and replaces the table contents with them.
	*/

	public
	void updateItems(String[] strings)
	{
		String string;
		Object[] item;
		
		int i = 0;
		while (i < strings.length -1)
		{
			string = strings[i++].trim();
			if (string.length()==0) break;
		}
		// Skips the line after the blank one. With lines "a", "", "b", "r1", "r2", "end", the
		// first loop stops with i at 2, this makes it 3, and rows "r1" and "r2" are parsed while
		// "end" is left out. If no blank line exists, i ends past the last row, so the table is
		// emptied.
		i++;

		/* Now change the data */
		itemVector.removeAllElements();
			
		while (i < strings.length -1)
		{
			string = strings[i++].trim();
			item = parseItemString(string);
			itemVector.addElement(item);
		}

		fireTableDataChanged();
	}


	/*
	parseItemString is called by UpdateItems for each row. It separates the
	"|"-delimited items into the table structure.  It returns an array of objects.
	*/

	public
	Object[] parseItemString(String input)
	{
		int lastpos = 0;
		int fnum = 0;
		String buf;
		Object[] item = new Object[columnCount];

		for (; lastpos<input.length() && fnum < columnCount ; fnum++)
		{
			int pos = input.indexOf("|", lastpos);
			if (pos > 0)
				buf = input.substring(lastpos, pos);
			else
				buf = input.substring(lastpos, input.length());

			if (fnum == 0 ) 
			{
				// A non-numeric socket field throws NumberFormatException out of this method.
				item[fnum] = new Integer(buf);	// Sock
			}
			else if ( (fnum == 3) || (fnum == 5) )	//Idle, Dur times in seconds
			{
				// The field is a count of seconds, scaled to milliseconds for Date and printed
				// with the GMT form, e.g. 3600 gives 01:00:00.
				Date d = new Date(new Long(buf).longValue()*1000);
				item[fnum] = form.format(d);
			}
			//This test is unnecesary, but it helps the code readability
			else if ( (fnum == 1) || (fnum == 4) || (fnum == 6) ) //user,remoteIP,Filename
			{
				item[fnum] = buf;
			}
			else if ( fnum == 2 ) 	//Status
			{
				item[fnum] = parseStatus(buf);
			}

			// Moves past the delimiter; after the last field this jumps to the end and the loop
			// stops.
			lastpos = (pos < 0) ? input.length() : pos + 1;
		}
		return item;
	}

	
	/*
	
	parseStatus parses the compressed status string from IPS
	into a more readable form.
	
	The input has the form "code-n1,n2,n3". The code selects
	the text; for downloads (11) and uploads (12) the numbers
	are filled in as percentage, speed and time in seconds.
	
	*/

	String parseStatus(String input)
	{
		// These are the format strings
		String[] types = {
			"Connected","Logging in","unknonwn", "unknonwn","unknonwn",
			"unknonwn",
			"unknonwn","unknonwn","unknonwn","unknonwn",
			"Idle",
			"DL ({1,number}%, {2, number}kB/s, {3, time})",
			"UL ({1,number}%, {2, number}kB/s, {3, time})",
			"List", 
			"Site" };
		
		int code;
		
		MessageFormat fromForm = new MessageFormat("{0, number, integer}-{1, number, integer},{2, number, integer},{3, number, integer}");
		// Grouping off, so "50,20,30" reads as three numbers rather than one.
		for (Format f : fromForm.getFormats())
			((NumberFormat) f).setGroupingUsed(false);
		
		Object[] parsed;
		
		try {
			// MessageFormat returns the integer fields as Long values, e.g. "11-50,20,30" gives
			// 11, 50, 20 and 30.
			parsed = fromForm.parse(input);
		}
		catch (ParseException pe)
		{
			// A malformed status shows the exception text in the table cell instead of failing the
			// row.
			return pe.toString();
		}
		
		code = ((Long)parsed[0]).intValue();
		
		if (code == 11 || code == 12)
		{
			// Only a positive time is turned into a Date; zero stays a Long, which the time format
			// also accepts as milliseconds.
			if (((Long)parsed[3]).intValue() > 0) 
			{
				long timeMillis = ((Long)parsed[3]).intValue() * 1000;
				parsed[3] = new Date(timeMillis);
			}
			
			MessageFormat toForm = new MessageFormat(types[code]);
			// The time is elapsed seconds, so it prints in GMT like the Idle and Dur columns.
			((DateFormat) toForm.getFormatsByArgumentIndex()[3]).setTimeZone(form.getTimeZone());
			
			return toForm.format(parsed);
		}
		else
		{
			// For all other codes the three numbers are parsed but not shown.
			return types[code];
		}
	}

	public
	void clear()
	{
		int lastRow = itemVector.size() - 1;

		itemVector.removeAllElements();
		
		if (lastRow >= 0)
			fireTableRowsDeleted( 0, lastRow);  // remove all rows
	}
}
