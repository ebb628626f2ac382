/*
 * Holds static counters shared across the app, for file sizes and counts per content type,
 * response maps, compression size and gallery selections. It also gives helpers that turn
 * formatted date strings into epoch milliseconds and back, and helpers that capitalise text. All
 * parsing uses SimpleDateFormat with the default locale and time zone. None of the methods here
 * read or write the static fields.
 */
package com.elvolor.lyfebucket.services;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Time
{
    public static double noteFileSizeTotal = 0;
    public static double noteContentFileSizeTotal = 0;
    public static double bookFileSizeTotal = 0;
    public static double canvasFileSizeTotal = 0;
    public static int bookFileCountTotal = 0;
    public static int noteFileCountTotal = 0;
    public static int noteContentFileCountTotal = 0;
    public static int canvasFileCountTotal = 0;
    public static HashMap<String,String> canvasFileResponse;
    public static HashMap<String,String> noteContentResponse;
    public static double fileCompressSize = 0;
    public static int galleySelectedImages = 0;
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" into epoch millis. "0" or unparsable text gives 0, and time
     * must not be null.
     */
    public static long convertToLong(String time)
    {
        long l = 0;
        if(!time.equals("0"))
        {
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date parsedDate = dateFormat.parse(time);
                Timestamp timestamp = new Timestamp(parsedDate.getTime());
                
                l = timestamp.getTime();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
        }
        
        return l;
    }
    public static long convertToLongLyfelet(String time)
    {
        long l = 0;
        // The input must be non-null. "0" or an empty string gives 0.
        if(!time.equals("0") && time.length() != 0 && time != null)
        {
            try
            {
                
                // Current time of day cut to whole seconds, so the result is the given day at the
                // present wall-clock time.
                Calendar c1 = Calendar.getInstance();
                c1.set(Calendar.MILLISECOND, 0);
                
                Date date = new Date(c1.getTimeInMillis());
                
                SimpleDateFormat dF = new SimpleDateFormat("HH:mm:ss");
                String str = dF.format(date);
                
                // append the current time of day to the given date
                time = time+" "+str;
                
                // The input therefore needs to be "dd/MM/yyyy"; parse failure leaves 0.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date parsedDate = dateFormat.parse(time);
                Timestamp timestamp = new Timestamp(parsedDate.getTime());
                
                l = timestamp.getTime();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
        }
        
        return l;
    }
    /**
     * Gives the same "dd/MM/yyyy" shape that convertToLongLyfelet accepts.
     */
    public static String convertDateToStringForLyfelet(long l)
    {
        
        Date date = new Date(l);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        
        return dateFormat.format(date);
    }
    public static String convertDateToStringForImageDownload()
    {
        long l = Calendar.getInstance().getTimeInMillis();
        Date date = new Date(l);
        // Underscores replace the slashes and colons, giving a timestamp string that can sit in a
        // file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        return dateFormat.format(date);
    }
    public static String convertDateToLatestString(Date date)
    {
        String yourDate = null;
        SimpleDateFormat sdf=null;
        SimpleDateFormat format = new SimpleDateFormat(
                                   "d");
        String dateStr = format.format(date);
        
        // pick the ordinal suffix for the day of month
        if (dateStr.endsWith("1") && !dateStr.endsWith("11"))
            sdf = new SimpleDateFormat("dd'st' MMMM, yyyy");
        else if (dateStr.endsWith("2") && !dateStr.endsWith("12"))
            sdf = new SimpleDateFormat("dd'nd' MMMM, yyyy");
        else if (dateStr.endsWith("3") && !dateStr.endsWith("13"))
            sdf = new SimpleDateFormat("dd'rd' MMMM, yyyy");
        else
            sdf = new SimpleDateFormat("dd'th' MMMM, yyyy");
            
        yourDate = sdf.format(date);
        return yourDate;
    }
    public static String convertDateToString(long l)
    {
        Date date = new Date(l);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }
    public static String convertDateToStringForDialog(long l)
    {
        Date date = new Date(l);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm");
        return dateFormat.format(date);
    }
    public static String toDisplayCase(String s)
    {
        String strToReturn;
        
        try {
            final StringBuffer res = new StringBuffer();
            
            // Splits on single spaces and upper-cases each word's first character, leaving the
            // rest as is. Each word gets a trailing space, so "hello world" gives "Hello World ".
            String[] strArr = s.split(" ");
            for (String str : strArr)
            {
                
                char[] stringArray = str.trim().toCharArray();
                // An empty word, from an empty input or a leading or doubled space, has no index
                // 0, so this throws and the fallback below runs.
                stringArray[0] = Character.toUpperCase(stringArray[0]);
                str = new String(stringArray);
                
                res.append(str).append(" ");
            }
            strToReturn = res.toString();
        } catch (Exception e)
        {
            e.printStackTrace();
            final StringBuilder sb = new StringBuilder();
            
            boolean capNext = true;
            
            // The fallback upper-cases the first character and any character after a space, hyphen
            // or slash, and lower-cases the rest. So "hello  world" gives "Hello  World", and an
            // empty input gives "".
            for (char c : s.toCharArray())
            {
                c = (capNext) ? Character.toUpperCase(c) : Character.toLowerCase(c);
                sb.append(c);
                capNext = (" -/".indexOf((int) c) >= 0);
            }
            strToReturn = sb.toString();
        }
        
        return strToReturn;
        
    }
    
    public static String toFirstCapitalString(String s)
    {
        try
        {
            // An empty string makes substring throw, and a null input throws as well; both are
            // caught and the input is returned unchanged.
            s=s.substring(0, 1).toUpperCase()+s.substring(1, s.length());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return s;
    }
}
