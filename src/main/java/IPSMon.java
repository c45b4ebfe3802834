/*
This program glues the objects together and displays the IPSWin JFrame
The IPS info is displayed in a JTable in a JScrollPane.
The database is stored as a Vector.
*/

public class IPSMon
{
	/**
	 * Holds the one frame; its constructor does all the work of loading settings, logging in and
	 * starting the polling thread.
	 */
	static IPSWin mainWindow;

	/**************************************************************
	
	Usage:	java IPSMon  (inipath)
	
	where "inipath" is the path of the initialisation 
	property file.  Defaults to "IPSMon.ini".
	
	***************************************************************/

	public static void main(String[] args)
	{
		// Only the first argument is used as the property file path; any further arguments are
		// ignored.
		if (args.length!=0)
			mainWindow = new IPSWin(args[0]);
		else
			mainWindow = new IPSWin("IPSMon.ini");
	}
}
