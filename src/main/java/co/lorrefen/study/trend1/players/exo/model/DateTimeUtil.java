package co.lorrefen.study.trend1.players.exo.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formatting helpers for timestamps; each call builds its own SimpleDateFormat, so the methods can
 * be used from several threads.
 */
public class DateTimeUtil {
    /**
     * Convert a UTC timestamp to IST, the zone currentDate writes in.
     * @param utcTime as String yyyy-MM-dd'T'HH:mm:ss+00:00
     * @return time as yyyy-MM-dd HH:mm:ss, or null if it can't be parsed
     */
    public static String convertUTC2IST(String utcTime){
        String formatted="";
        // The "+00:00" is matched as literal text, so any other offset fails to parse.
        DateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00"); //UTC format
        formatIn.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat formatOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // IST format
        formatOut.setTimeZone(TimeZone.getTimeZone("IST"));
        try {
            Date date = formatIn.parse(utcTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Date newDate = calendar.getTime();
            formatted = formatOut.format(newDate);
            System.out.println("IST Time: " +formatted);
        } catch (ParseException e) {
            // A null return signals bad input; callers must check before using the text.
            return null;
        }
        return formatted;
    }

    /**
     * Shift a timestamp by 11 hours and format it in the IST time zone
     * @param utcTime as String yyyy-MM-dd'T'HH:mm:ss+00:00
     * @param patternOutgoingFormat pattern of the returned text
     * @return formatted time, or null if it can't be parsed
     */
    public static String convertUTC2Display(String utcTime, String patternOutgoingFormat){
        String formatted="";
        DateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00"); //UTC format
        SimpleDateFormat formatOut = new SimpleDateFormat(patternOutgoingFormat); // tz format
        try {
            Date date = formatIn.parse(utcTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Adds a fixed 11 hours before formatting in IST, e.g. an input of 10:00 read in a UTC
            // default zone comes out as 21:00 IST plus 5:30, i.e. 02:30 the next day.
            calendar.add(Calendar.HOUR, 11);
            Date newDate = calendar.getTime();
            formatOut.setTimeZone(TimeZone.getTimeZone("IST"));
            formatted = formatOut.format(newDate);
            System.out.println("IST Time: " +formatted);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return formatted;
    }

    /**
     * convert db to ui display format (yyyy-MM-dd HH:mm:ss) to (dd-MM-yyyy)
     * @param dbDate
     */
    public static String convertDBDateToUIDate(String dbDate){
        // Same parsing and 11-hour shift as the two-argument form, keeping only the date part.
        return convertDBDateToUIDate(dbDate, "dd-MM-yyyy");
    }
    /**
     * convert db format (yyyy-MM-dd HH:mm:ss), shifted by 11 hours, to the given pattern in IST
     * @param dbDate
     * @param patternOutgoingFormat pattern of the returned text
     * @return formatted date, or "" if it can't be parsed
     */
    public static String convertDBDateToUIDate(String dbDate, String patternOutgoingFormat){
        String formatted="";
        DateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //DB format
        SimpleDateFormat formatOut = new SimpleDateFormat(patternOutgoingFormat); // ui
        try {
            Date date = formatIn.parse(dbDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Same fixed 11-hour shift as convertUTC2Display; both places must change together to
            // keep the displayed times consistent.
            calendar.add(Calendar.HOUR, 11);
            Date newDate = calendar.getTime();
            formatOut.setTimeZone(TimeZone.getTimeZone("IST"));
            formatted = formatOut.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unlike the UTC converters, a parse failure gives an empty string, not null.
            return "";
        }
        return formatted;
    }

    public static  String currentDate(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // DB
        // Output is written in IST whatever the device zone, like convertUTC2IST, so diff of the
        // two compares like with like.
        formatOut.setTimeZone(TimeZone.getTimeZone("IST"));

        String formatted = formatOut.format(calendar.getTime());
        System.out.println("Current Time: " +formatted);
        return formatted;
    }

    /**
     * get difference between two dates
     * @param strDateStart
     * @param strDateEnd
     * @return difference in seconds, or 0 if a date can't be parsed
     */
    public static long diff(String strDateStart, String strDateEnd){
        long difference_In_Seconds_All = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = format.parse(strDateStart);
            Date d2 = format.parse(strDateEnd);
            long difference_In_Time = d2.getTime() - d1.getTime();
            long difference_In_Seconds = (difference_In_Time / 1000) % 60;
            long difference_In_Minutes = (difference_In_Time / (1000 * 60)) % 60;
            long difference_In_Hours = (difference_In_Time / (1000 * 60 * 60)) % 24;
            // The 1000l long literal keeps the year divisor from overflowing int; the other
            // divisors fit in int.
            long difference_In_Years = (difference_In_Time / (1000l * 60 * 60 * 24 * 365));
            long difference_In_Days = (difference_In_Time / (1000 * 60 * 60 * 24)) % 365;
            // The result is signed: negative when the end date is before the start. For example,
            // 10:00:00 to 10:01:30 gives 90.
            difference_In_Seconds_All = difference_In_Time / 1000;
            System.out.print("Difference between two dates is: ");
            System.out.println("Devon "+
                    difference_In_Years + " years, " +
                    difference_In_Days + " days, " +
                    difference_In_Hours + " hours, " +
                    difference_In_Minutes + " minutes, " +
                    difference_In_Seconds + " seconds");
            System.out.print("difference_In_Seconds_All "+difference_In_Seconds_All);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns 0 when either date fails to parse, the same as for two equal dates.
        return difference_In_Seconds_All;
    }
}
