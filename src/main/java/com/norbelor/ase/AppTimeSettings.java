/*
 * Records a wall-clock timestamp in AcerISAI/timeout.txt under external storage and later reports
 * whether more than TripleDesHelper.TIMEOUT seconds have passed since then. setTimeout writes the
 * current time, and isTimeout reads it back through timeoutdate into the shared oldDate field.
 * Both sides use the same yyyy-MM-dd HH:mm:ss pattern in the default time zone, so the comparison
 * has whole-second precision.
 */
package com.norbelor.ase;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppTimeSettings {    
    private static String oldDate = "";
    
    /**
     * Returns true only when the directory exists or is created and the whole string is written;
     * any exception yields false.
     */
    private static boolean writeFile(String writestr) {

			Writer output = null;
			try {



				File externalStoragePublicDirectory = Environment.getExternalStorageDirectory();
				File filePath = new File(externalStoragePublicDirectory + File.separator + "/AcerISAI");

				// mkdir creates only the last folder, so the external storage root itself must
				// already exist.
				if (!filePath.exists() && !filePath.mkdir()) {
					System.out.print("fail");
					return false;
				}

				File file = new File(filePath, "timeout.txt");
				// FileWriter truncates the file, so it only ever holds the latest timestamp.
				output = new BufferedWriter(new FileWriter(file));
					output.write(writestr);
					output.close();
				return true;
			} catch (Exception e) {

			}
			finally
			{
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
			return false;

    }
	/**
	 * Clears oldDate first, so a missing, empty or unreadable file leaves it empty; isTimeout
	 * ignores the boolean this returns.
	 */
	private static boolean timeoutdate() {        
		File file = null;
	    BufferedReader br = null;
	    oldDate = "";
	    try {
		      File externalStoragePublicDirectory = Environment
		              .getExternalStorageDirectory();
		      file = new File(externalStoragePublicDirectory
		              + File.separator + "/AcerISAI/timeout.txt");        	
		      if (!file.exists()) {
		          return false;
		      }
		      br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
		      String readtxt = "";
		       
		      if (( readtxt = br.readLine()) != null) {
		    	  oldDate = readtxt;
			  }
		      br.close();
		  } catch (FileNotFoundException e) {       	

		  } catch (Exception e) {       	
		  }  
		 
		  return true;
	}  
	
	private static String getDate(String dateformate) {
		String returnData = "";
		Date date = new Date();
		if (date != null) {
			SimpleDateFormat df = new SimpleDateFormat(dateformate);
			returnData = df.format(date);
		}
		return returnData;
	}
	
	
	public static boolean setTimeout(){
		return writeFile(getDate("yyyy-MM-dd HH:mm:ss"));
	}
	
	public static boolean isTimeout() { 
		SimpleDateFormat df = null;
		Date d1 = null;
    	Date d2 = null;
    	boolean result = false;
    	timeoutdate();
    	// If no timestamp was ever stored, the limit is not treated as exceeded.
    	if (oldDate.equals("")) {
    		result = false;
    	} else {
	    	try {
		    	 df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	 d1 = df.parse(oldDate);
		    	 d2 = df.parse(getDate("yyyy-MM-dd HH:mm:ss"));
		    	   
		    	
		    	long timeextesec = TripleDesHelper.TIMEOUT;
		    	
		    	// Example: stored 10:00:00 and now 13:00:01 gives 10801 s, which is more than the
		    	// default 10800, so the result is true; exactly 10800 gives false.
		    	long times = (d2.getTime() - d1.getTime())/1000;
		    	if (times > timeextesec) {
		    		result = true;
		    	} else {
		    		result = false;
		    	}
	    	} catch (Exception e) {
	    		
	    	}
    	}
    	return result;
	}	
}
