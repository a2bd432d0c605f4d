/*
 * Converts between Date, Calendar and text using one shared "yyyy-MM-dd HH:mm:ss" pattern. It also
 * formats second-based timestamps and gives friendly trip times. The friendly format parses a
 * string with the shared pattern and labels it by how many calendar days it lies ahead of now.
 */
package com.bellevik.driver.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

    // 格式化日期类
    static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 把日期转为字符串
     */
    public static String toStr(Date date) {
        return dateFormater.format(date);
    }

    /**
     * 把字符串转成Date
     */
    public static Date toDate(String date) {
        Date temp = null;
        try {
            // If the text does not match the pattern, the exception is printed and null is
            // returned.
            temp = dateFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 时间戳（秒）转换成字符串
     * @param formats  如 "yyyy年MM月dd HH:mm:ss"
     */
    public static String TimeStamp2Date(String timestampString,String formats){
        // The input is in seconds, so it is multiplied by 1000 to get milliseconds; for example
        // "1700000000" becomes 1700000000000. Non-numeric text throws NumberFormatException.
        Long timestamp = Long.parseLong(timestampString)*1000;
        return new SimpleDateFormat(formats).format(new Date(timestamp));
    }

    public static Calendar toCalendar(String date) {
        Date temp = null;
        try {
            temp = dateFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(temp);
        return calendar;
    }

    /**
     * @param sdf 格式化类型
     * @param date 要格式化的日期
     * @return 格式化后的日期
     */
    public static String toStr(SimpleDateFormat sdf, Date date) {
        return sdf.format(date);
    }

    /**
     * 格式化行程时间，显示友好时间
     * @param date 时间
     * @return String
     */
    public static String formatPlanTime(String date){
        String result;
        Date temp = null;
        try{
            temp = dateFormater.parse(date);
        }catch(ParseException e){
            e.printStackTrace();
        }
        Calendar planTime = Calendar.getInstance();
        planTime.setTime(temp);
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTime(new Date());
        // Only the day-of-year fields are subtracted. If the plan is on day 101 and today is day
        // 100, the difference is 1 and the result is 明天 followed by HH:mm. A negative difference,
        // or one above 2, falls to the month/day form, such as "3月9日08:30".
        switch(planTime.get(Calendar.DAY_OF_YEAR)-nowTime.get(Calendar.DAY_OF_YEAR)){
            case 0:
                result="今天 "+toStr(new SimpleDateFormat("HH:mm"), planTime.getTime());
                break;
            case 1:
                result="明天 "+toStr(new SimpleDateFormat("HH:mm"), planTime.getTime());
                break;
            case 2:
                result="后天 "+toStr(new SimpleDateFormat("HH:mm"), planTime.getTime());
                break;
            default:
                result=(planTime.get(Calendar.MONTH)+1)+"月"+planTime.get(Calendar.DAY_OF_MONTH)+"日"+toStr(new SimpleDateFormat("HH:mm"), planTime.getTime());
        }
        return result;
    }

    public static String formatPlanTime(Date date){
        // Round-trips through the shared pattern, so any milliseconds are dropped before
        // formatting.
        return formatPlanTime(toStr(date));
    }
}
