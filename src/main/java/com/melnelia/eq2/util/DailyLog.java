package com.melnelia.eq2.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a general logging interface that is designed for low level and line-level debugging. Debugging can be turned
 * on or off and if turned on, each debugging request can have an associated level of detail. Each log entry starts
 * with the date and time, followed by the entry level, the current Thread name, the source class and source method
 * names and the message.
 *
 * The name of the log file is determined by the logID, logDate and a suffix of '.log'. Each log file
 * contains log entries for one day only. The instance creates a Thread that services the requests for log entries
 * for the file. Requests for log entries are queued so that the caller is never blocked or delayed for any
 * significant time. Note that a timestamp for a log entry is created when the log request arrives. Therefore,
 * the timestamp is not modified if there is a delay in servicing the log entry request.
 *
 * RESTRICTIONS:
 * 1. There can only be one instance of this class at any time.
 **/
public final class DailyLog implements Runnable {

   //========================PRIVATE VARIABLES===============================

   //restricts the log to only having one instance
   //this class itself creates a Thread
   static private final String className = "DailyLog";
   /**
    * The instance is built while the class is loading, so its constructor and the writer thread it
    * starts run before the static initializers declared below this line. Nothing reached from the
    * constructor may rely on those fields.
    */
   static private final DailyLog refSingleton = new DailyLog();

   //Debugging can be on or off. If it is on, a debugging request can have an associated detail level. 
   //A detail level can range from DEBUGLEVEL_ON to DEBUGLEVEL_FINEST, in increasing order of detail to display. 
   //If a debugging request has a detail level that is less than or equal to the current detail level, 
   //then that debugging request should be displayed.
   public static final int DEBUGLEVEL_OFF = -1;
   /**
    * Levels are ordered. Each debugN method logs only when debugLevel >= its own level, so OFF
    * (-1) suppresses every debug call but not info, warn or error.
    */
   public static final int DEBUGLEVEL_ON = 0;
   public static final int DEBUGLEVEL_FINE = 1;
   public static final int DEBUGLEVEL_FINER = 2;
   public static final int DEBUGLEVEL_FINEST = 3;
   //Setting the debug level to DEBUGLEVEL_OFF, means that debug requests from the calling program are ignored.
   //Setting the debug level to DEBUGLEVEL_ON, means that low-detail debug requests are displayed.
   //Setting the debug level to DEBUGLEVEL_FINEST, means that all debug requests are displayed.
   protected static int debugLevel;

   //These are for TIVOLI only
   protected static boolean tivoliOn = false;
   protected static int theMaxTivoliQueueSize = 10;
   /**
    * 4 * 60 * 1000 = 240000 ms.
    */
   protected static long theMaxTivoliQueueWait = 4 * 60 * 1000; //4 minutes(in msec)
   protected static int theMaxTivoliMessageByteSize = 1024;

   //the Line Separator for the platform that the JVM is running on
   private static final String NL = System.getProperty("line.separator");

   //the thread to service the log entries (write them to the file)
   private Thread theLogWriter;
    
   //name used as the prefix of the log file
   protected static String logID = className;
   
   //directory where the log files will be held
   protected static String logDirPath;

   /**
    * Stamps start with the ten-character "yyyy-MM-dd" part. run() compares that prefix to logDate
    * to detect a day change.
    */
   private static final SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
   /**
    * This placeholder never equals a formatted date of digits, so the first entry always opens a
    * file.
    */
   protected static String logDate = "YYYY-MM-DD";

   /**
    * Starting from the class name means the first entry from any other thread is preceded by a
    * blank line while debugging.
    */
   private static String prevThreadName = className;
   
   //Log requests are put in a queue.
   private List theLogQueue = null;

   //for Tivoli only
   private StringBuffer theTivoliHarmlessMessage = null;
   private StringBuffer theTivoliWarningMessage = null;
   private StringBuffer theTivoliCriticalMessage = null;
   private int theTivoliHarmlessMessageCount = 0;
   private int theTivoliWarningMessageCount = 0;
   private int theTivoliCriticalMessageCount = 0;
   private long theLastHarmlessTivoliSendTime = -1L;
   private long theLastWarningTivoliSendTime = -1L;
   private long theLastCriticalTivoliSendTime = -1L;
   private String theTivoliChannel = null;
   private String theTivoliMessageHeader = null;

   //log file for writing to
   private FileWriter logFile = null;

   //true only if it is still assigned work to do.
   private boolean busy = true;

   //========================PRIVATE METHODS=================================

   private DailyLog()
   {
   	  // Defaults apply until a getInstance overload replaces them.
   	  logDirPath = "logs";
	  debugLevel = DEBUGLEVEL_OFF;
   theLogQueue = new LinkedList();
         theLogWriter = new Thread(this);
	     // Minimum priority keeps file writing from competing with callers. Callers only pay for
	     // formatting and one synchronized add.
	     theLogWriter.setPriority(Thread.MIN_PRIORITY);
	     theLogWriter.start();
   }

   //========================PUBLIC METHODS==================================

   /**
    * Get reference to global singleton instance of the DailyLog.
    * @param logDir  The directory to place the log file.
    * @param logID Name of the log file.
    * @param level Debug level of current session.
    * @return The reference to the singleton.
    **/
	static public DailyLog getInstance(String logDir, String logID, int level) {
	    // The directory and ID are read only when a file is opened, at the first entry or at a
	    // date change. A later change takes effect at the next day's file.
	    logDirPath = logDir;
	    DailyLog.logID = logID;
        debugLevel = level;
	    return refSingleton;
	}

	/**
	 * Get reference to global singleton instance of the Log file. The global singleton instance
	 * is initialized to DEBUGLEVEL_OFF.
	 * @param logDir  The directory to place the log file.
	 * @param logID Name of the log file.
	 * @return The reference to the singleton.
	**/
	static public DailyLog getInstance(String logDir, String logID) {
	    logDirPath = logDir;
	    DailyLog.logID = logID;
	    return refSingleton;
	}

	/**
	 * Get reference to global singleton instance of the Log file.
	 * @param level Debug level of current session.
	 * @return The reference to the singleton.
	**/
	static public DailyLog getInstance(int level) {
	    debugLevel = level;
	    return refSingleton;
	}


	/**
	 * Get reference to global singleton instance of the Log file. The global singleton instance
	 * is initialized to DEBUGLEVEL_OFF.
	 * @return The reference to the singleton.
	**/
	static public DailyLog getInstance() {
		return refSingleton;
	}

	/**
	 * Log a debug request.
	 * It is logged to the log file if the Trace Level is set to DEBUGLEVEL_ON or more.
	 *@param sourceClass  Name of the class where this debug request originated.
	 *@param sourceMethod Name of the method within the class, where this debug request originated.
	 *@param msg        The textual messsage to be logged.
	**/
    public void debug(String sourceClass, String sourceMethod, String msg)
    {
       if (debugLevel >= DEBUGLEVEL_ON)
       {
		  addEntry(sourceClass,sourceMethod,msg,"D");
       }
    }

	/**
	 * Log a debug request.
	 * It is logged to the log file if the Trace Level is set to DEBUGLEVEL_FINE level or more.
	 *@param sourceClass  Name of the class where this debug request originated.
	 *@param sourceMethod Name of the method within the class, where this debug request originated.
	 *@param msg        The textual messsage to be logged.
	**/
    public void debug1(String sourceClass, String sourceMethod, String msg) 
    {
       if (debugLevel >= DEBUGLEVEL_FINE)
       {
		  addEntry(sourceClass,sourceMethod,msg,"1");
       }
    }

	/**
	 * Log a numbered debug point if the Trace Level is set to DEBUGLEVEL_FINE level or more.
	 *@param sourceClass  Name of the class where this debug request originated.
	 *@param sourceMethod Name of the method within the class, where this debug request originated.
	 *@param num number of the debug point
	 **/
  	public void debug1(String sourceClass, String sourceMethod, int num) 
    {
        if (debugLevel >= DEBUGLEVEL_FINE)
        {
  		   addEntry(sourceClass, sourceMethod, "DebugPoint-" + String.valueOf(num), "1");
	    }
	}


	/**
	 * Log a debug request.
	 * It is logged to the log file if the Trace Level is set to DEBUGLEVEL_FINER or more.
	 *@param sourceClass  Name of the class where this debug request originated.
	 *@param sourceMethod Name of the method within the class, where this debug request originated.
	 *@param msg        The textual messsage to be logged.
	**/
    public void debug2(String sourceClass, String sourceMethod, String msg) 
    {
       if (debugLevel >= DEBUGLEVEL_FINER)
       {
		  addEntry(sourceClass,sourceMethod,msg,"2");
       }
    }

	/**
	 * Log a numbered debug point if the Trace Level is set to DEBUGLEVEL_FINER or more.
	 *@param sourceClass  Name of the class where this debug request originated.
	 *@param sourceMethod Name of the method within the class, where this debug request originated.
	 *@param num number of the debug point
	 **/
  	public void debug2(String sourceClass, String sourceMethod, int num) 
    {
        if (debugLevel >= DEBUGLEVEL_FINER)
        {
  		   addEntry(sourceClass, sourceMethod, "DebugPoint-" + String.valueOf(num), "2");
	    }
	}

	/**
	 * Log a numbered debug point if the Trace Level is set to DEBUGLEVEL_FINEST.
	 *@param sourceClass  Name of the class where this debug request originated.
	 *@param sourceMethod Name of the method within the class, where this debug request originated.
	 *@param num number of the debug point
	 **/
  	public void debug3(String sourceClass, String sourceMethod, int num)
    {
        if (debugLevel >= DEBUGLEVEL_FINEST)
        {
  		   addEntry(sourceClass, sourceMethod, "DebugPoint-" + String.valueOf(num), "3");
	    }
	}

    /**
	 * Log a debug request of FINEST type.
	 * It is logged to the log file if the Trace Level is set to DEBUGLEVEL_FINEST.
	 *@param sourceClass  Name of the class where this debug request originated.
	 *@param sourceMethod Name of the method within the class, where this debug request originated.
	 *@param msg        The textual messsage to be logged.
	**/
    public void debug3(String sourceClass, String sourceMethod, String msg)
    {
       if (debugLevel >= DEBUGLEVEL_FINEST)
       {
		 addEntry(sourceClass, sourceMethod, msg, "3");
       }
    }


	/**
	 * Log an information message.
	 * It is always logged to the log file, regardless of the Trace Level.
	 *@param sourceClass  Name of the class where this report request originated.
	 *@param sourceMethod Name of the method within the class, where this report request originated.
	 *@param msg        The textual messsage to be logged.
	**/
	public void info(String sourceClass,String sourceMethod,String msg)
	{
	   addEntry(sourceClass,sourceMethod,msg,"I");
	}

	/**
	 * Log a warning message.
	 * It is always logged to the log file, regardless of the Trace Level.
	 *@param sourceClass  Name of the class where this report request originated.
	 *@param sourceMethod Name of the method within the class, where this report request originated.
	 *@param msg        The textual messsage to be logged.
	**/
	public void warn(String sourceClass,String sourceMethod,String msg)
	{
	   addEntry(sourceClass,sourceMethod,msg,"W");
	}

	/**
	 * Log a warning message with the call stack of an exception.
	 * It is always logged to the log file, regardless of the Trace Level.
	 *@param sourceClass  Name of the class where this report request originated.
	 *@param sourceMethod Name of the method within the class, where this report request originated.
	 *@param e        The exception to be logged.
	**/
	public void warn(String sourceClass,String sourceMethod,Exception e)
	{
	   String msg = formatException(e);
	   addEntry(sourceClass,sourceMethod,msg,"W");
	}


	/**
	 * Log an error message.
	 * It is always logged to the log file, regardless of the Trace Level.
	 *@param sourceClass  Name of the class where this report request originated.
	 *@param sourceMethod Name of the method within the class, where this report request originated.
	 *@param msg        The textual messsage to be logged.
	**/
	public void error(String sourceClass,String sourceMethod,String msg)
	{
	   // The "*** " prefix marks errors. The exception overload goes through here and gets it too.
	   addEntry(sourceClass,sourceMethod,"*** " + msg,"E");
	}

	/**
	 * Log an error message and the exception that caused it.
	 * It displays the call stack of the exception
	 *@param sourceClass  Name of the class where this report request originated.
	 *@param sourceMethod Name of the method within the class, where this report request originated.
	 *@param e        The exception to be logged.
	**/
	public void error(String sourceClass,String sourceMethod,Exception e)
	{
	   String msg = formatException(e);
	   error(sourceClass,sourceMethod,msg);
	}

	/**
	 * Return the exception as a formatted string.
	 * It displays the call stack of the exception
	 *@param e        The exception to be formatted.
	 *@return         Formatted error message.
	**/
	private String formatException(Exception e)
	{
	   // The result is the exception's toString(), then one NL-separated line per stack frame of e
	   // itself.
	   StringBuffer retVal = new StringBuffer();
	   retVal.append(e.toString());
	   StackTraceElement[] ste = e.getStackTrace();
	   for (int i=0;i<ste.length;i++)
	   {
	      retVal.append(NL);
	      retVal.append(ste[i].toString());
	   }
	   return retVal.toString();
	}

	public void setDebugLevel(int level)
	{
		String methodName = "setDebugLevel()";
		// Values outside OFF..FINEST are ignored silently and no entry is written.
		if (level < DailyLog.DEBUGLEVEL_OFF || level > DailyLog.DEBUGLEVEL_FINEST)
		{
			return;
		}
		DailyLog.debugLevel = level;
		addEntry(className, methodName, ">>>Log Debug Level: " + String.valueOf(level), "I");
	}

	public void close()
	{
		try {
			// busy must be cleared before join(). Otherwise the writer may wait on the empty queue
			// forever and join() would not return.
			freeBusy();
			theLogWriter.join();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method runs as a Thread. It processes Log requests from the queue.
	**/
	public void run()
	{
		String entryDate = null;

		// After close() clears busy, the loop keeps going until the queue is empty, so entries
		// queued earlier are still written.
		while (this.busy || !theLogQueue.isEmpty())
		{
		   String entry = getEntry();
		   if (entry != null)
		   {
			  // An entry may begin with the blank-line separator from formatEntry, so the date is
			  // read after it.
			  if (entry.startsWith(NL))
			  {
				 int i = NL.length();
				 // Ten characters cover "yyyy-MM-dd".
				 entryDate = entry.substring(i,i+10);
			  }
			  else
			  {
				 entryDate = entry.substring(0,10);
			  }
			  // When the date changes, the old file gets its closing entry and a file named with
			  // the new date is opened. Each file then holds one day. A file that could not be
			  // opened is tried again with the next entry.
			  if (entryDate.compareTo(logDate)!=0 || logFile == null)
			  {
				 logDate = entryDate;
				 if (logFile != null)
				 {
					logClose();
				 }
				 logOpen();
			  }
			  logWriteLn(entry);
		   }
		   // Flushing only once the queue is drained batches bursts of entries into one flush.
		   if (theLogQueue.isEmpty())
		   {
			  logFlush();
		   }
		}
		logClose();
	}

	/**
	 * This method is internal and not to be called by the outside. It informs the internal Thread that
	 * the owner (this class) was terminated.
	**/
	private void freeBusy()
	{
		this.busy = false;
		//need to notify Thread as it may be in wait.
		synchronized (theLogQueue)
		{
			// Wakes the writer if it is blocked in getEntry(), so it re-checks busy and can
			// finish.
			theLogQueue.notify();
		}
	}

	/**
	* This method is internal and not to be called by the outside. It opens the log file.
	**/
	private void logOpen()
	{
		String methodName = "logOpen()";
		try
		{
		   File logDir = new File(logDirPath);
		   if (!logDir.exists()) logDir.mkdirs();
		   // The file name is <logDirPath>/<logID>_<yyyy-MM-dd>.log, for example
		   // logs/DailyLog_yyyy-MM-dd.log. Append mode keeps earlier entries when the same day's
		   // file is reopened.
		   logFile = new FileWriter(logDirPath + "/" + logID + "_" + logDate + ".log", true);
		   // This entry is formatted on the writer thread, so it carries that thread's name.
		   logWriteLn(formatEntry(className, methodName, ">>>Log Opened.", "I"));
		   logFlush();
		}
		catch (IOException ioe)
		{
		   ioe.printStackTrace();
		}
	}

	/**
	 * Add a request to the queue of log messages.
	 * @param sourceClass  Name of the class where this debug request originated.
	 * @param sourceMethod Name of the method within the class, where this debug request originated.
	 * @param msg        The textual messsage to be logged.
	 * @param level      What level of detail the message is.
	**/
	private void addEntry(String sourceClass,String sourceMethod,String msg, String level)
	{
		// The entry is formatted, timestamp included, on the caller's thread before queuing. The
		// time therefore reflects arrival, not when the entry is written.
		String entry = formatEntry(sourceClass,sourceMethod,msg,level);
		synchronized (theLogQueue)
		{
			theLogQueue.add(entry);
			//notify the thread waiting on the queue
			theLogQueue.notify();
		}
	}

	private void logWriteLn(String entry)
	{
	   if (logFile == null) return;
	   try
	   {
		  logFile.write(entry + NL);
	   }
	   catch (IOException ioe)
	   {
		  ioe.printStackTrace();
	   }
	}

	private void logFlush()
	{
	   if (logFile == null) return;
	   try
	   {
		  logFile.flush();
	   }
	   catch (IOException ioe)
	   {
		  ioe.printStackTrace();
	   }
	}

	/**
	 * This method is internal and not to be called by the outside. It writes the closing entry to the log file.
	**/
	private void logClose()
	{
		String methodName = "logClose()";
	    logWriteLn(formatEntry(className, methodName, ">>>Log Closed.", "I"));
		logFlush();
		try
		{
		   if (logFile != null) logFile.close();
		   logFile = null;
		}
		catch (IOException ioe)
		{
		   ioe.printStackTrace();
		}
	}

	/**
	 * Returns null when woken with nothing queued, such as after close() or an interrupt. run()
	 * skips null.
	 */
	private String getEntry()
	{
		String entry = null;
		synchronized (theLogQueue)
		{
			//wait() will release the lock on the queue
			if (this.busy && theLogQueue.isEmpty())
			  try
			  {
				theLogQueue.wait();
			  }
			  catch (InterruptedException ie)
			  {
				//do nothing.
			  }
			// The queue is checked again after waking, because wait() can return with nothing
			// added.
			if (!theLogQueue.isEmpty())
			{
				// Entries are taken from the head, so they are written in the order they were
				// added.
				entry = (String)theLogQueue.remove(0);
			}
		}
		return entry;
	}

	private String formatEntry(String sourceClass,String sourceMethod,String msg, String level)
	{
		String threadName = Thread.currentThread().getName();
		StringBuffer entry = new StringBuffer();
		
		//when debugging, a blank line separates entries from different threads
		if (debugLevel >= DEBUGLEVEL_ON && prevThreadName.compareTo(threadName)!=0) {
			entry.append(NL);
			prevThreadName = threadName;
		}
		entry.append(getTimeStamp());
		entry.append(" ");
		entry.append(level);
		entry.append(" ");
		// Pads with spaces or truncates to exactly 25 characters, keeping the columns aligned.
		entry.append(padString(threadName,25));
		entry.append(" ");
		entry.append(padString(sourceClass+":"+sourceMethod,50));
		entry.append(" ");
		entry.append(msg);
		return entry.toString();
	}


	private String getTimeStamp()
	{
		// SimpleDateFormat is not thread-safe, and callers log from many threads.
		synchronized (sdfDateTime)
		{
			return sdfDateTime.format(new Date());
		}
	}

   private String padString(String str,int length)
   {
     String SPACES =
     "                                                                                " +
     "                                                ";
     // Concatenation turns a null str into "null". The width must not exceed the available
     // characters, or substring throws.
     String strPadded = str + SPACES;
     strPadded = strPadded.substring(0,length);
	 return strPadded;
   }
}
