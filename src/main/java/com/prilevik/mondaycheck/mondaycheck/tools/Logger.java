/*
 * Appends time-stamped text messages to one log file per day in a folder on external storage, and
 * deletes log files whose last-modified time falls outside a recent window. write takes the file
 * name and entry stamp from the shared date formatters in Tools and creates the folder on first
 * use. clearLog builds its window from a given number of days.
 */
package com.prilevik.mondaycheck.mondaycheck.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

public class Logger {

    /**
     * Relative to the external storage root; write and clearLog both build their paths from it, so
     * they act on the same folder.
     */
    static final String LOG_PATH = "MondayCheck/Log";

    public static void write(String strMessage) {

        Calendar calendar = Calendar.getInstance();

        Date dateNow = calendar.getTime();

        String strToday = Tools.getFormat_yyyyMMdd().format(dateNow);// 取得目前日期

        // The file name carries the day in yyyyMMdd form, so every entry written on the same day
        // lands in the same file.
        String strLogFullPath = String.format("%s/%s/Log_%s.txt", Environment.getExternalStorageDirectory().toString(), LOG_PATH, strToday);// 檔案位置
        File fileLog = new File(strLogFullPath);// 指定的檔案
        File directoryLog = new File(fileLog.getParent());// 檔案所在資料夾
        // Each entry starts with a CRLF line break, so appended entries stay on separate lines.
        String strContent = String.format("\r\n Time: %s; Message: %s", Tools.getFormat_yyyyDashMMDashdd_HHColonmmColonss().format(dateNow), strMessage);// 資料內容

        if (!directoryLog.isDirectory())
            directoryLog.mkdirs();// 沒有資料夾就建立

        // Only a new file starts with the byte-order mark: appended text is the same UTF-16 without one.
        Charset charset = Charset.forName(fileLog.exists() ? "UTF-16BE" : "Unicode");

        try (OutputStream outputStream = new FileOutputStream(strLogFullPath, true)) {// 附加寫入 true (第二個參數）
            outputStream.write(strContent.getBytes(charset));

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
    }

    public static void clearLog(int intDays) {

        String strPath = String.format("%s/%s", Environment.getExternalStorageDirectory().toString(), LOG_PATH);
        File directoryLog = new File(strPath);

        if (directoryLog.exists()) {

            File[] arrayFiles = directoryLog.listFiles();

            Calendar calendarModified = Calendar.getInstance();// to compare with file date
            Calendar calendarBegin = Calendar.getInstance();
            // The window runs from midnight intDays days ago to 23:59:59 today; with intDays 7, a
            // file last modified eight days ago falls before the start and is deleted.
            calendarBegin.add(Calendar.DATE, -intDays);// subtract intDays days
            calendarBegin.set(Calendar.HOUR_OF_DAY, 0);
            calendarBegin.set(Calendar.MINUTE, 0);
            calendarBegin.set(Calendar.SECOND, 0);

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(Calendar.MINUTE, 59);
            calendarEnd.set(Calendar.SECOND, 59);

            for (File file : arrayFiles) {

                calendarModified.setTimeInMillis(file.lastModified());

                // Files modified after the end of today are deleted as well as old ones.
                if ((calendarModified.before(calendarBegin)) || (calendarModified.after(calendarEnd))) {

                    file.delete();
                }
            }
        }
    }
}
