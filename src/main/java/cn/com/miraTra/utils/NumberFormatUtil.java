/*
 * Turns doubles into display strings and parses loosely formatted numeric text back into doubles.
 * Every public formatDouble overload ends in the private six-argument formatDouble, which rounds
 * half-up through BigDecimal. The parsers return NaN on failure. Because formatString and
 * formatPercent chain a parser into formatDouble, unparsable input comes out as the caller's
 * default string.
 */
package cn.com.miraTra.utils;

import java.math.BigDecimal;

/**
 * 数字显示格式化类
 */
public class NumberFormatUtil {


    /**
     * new BigDecimal(d) uses the exact binary value of d and throws NumberFormatException for NaN
     * or infinity, which is the only route to defaultRet. Example: d=1.25 with digits=1 gives
     * "1.3", or "+1.3" with isAddPlus. The plus sign is added only when d>0, so 0 and negatives
     * never get it; negatives keep BigDecimal's own "-". When isAddPercentSign is true, unit is
     * ignored.
     */
    private static String formatDouble(double d, int digits, boolean isAddPercentSign, boolean isAddPlus, String defaultRet, String unit) {
        String ret = "";
        String tmp = "";

        try {
            tmp = (new BigDecimal(d)).setScale(digits, BigDecimal.ROUND_HALF_UP).toString();
            if (isAddPercentSign) {
                ret = tmp+"%";
            }else {
                ret = tmp+unit;
            }
            if(d>0)
            {
                if(isAddPlus)
                    ret = "+"+ret;

            }

        } catch (NumberFormatException e) {
            ret = defaultRet;
        }

        return ret;
    }

    public static String formatDouble(double d, int digits, String defaultRet, String unit)
    {
        return formatDouble(d, digits, false, false, defaultRet, unit);
    }

    public static String formatDouble(double d, int digits, boolean isAddPercentSign, boolean isAddPlus) {
        // These overloads use "--" as the default string and no unit.
        return formatDouble(d, digits, isAddPercentSign, isAddPlus, "--", "");
    }

    public static String formatDouble(double d, int digits, boolean isAddPercentSign) {
        return formatDouble(d, digits, isAddPercentSign, false);
    }

    public static String formatDouble(double d, int digits) {
        return formatDouble(d, digits, false, false);
    }
    /**
     * Values at or below 0 show "--". Example with digits=2: 9999 stays "9999.00", and 123456 is
     * below 100000000, so it becomes 12.3456, shown as "12.35万".
     */
    public static String formatBigDouble(double d, int digits){

        return d <= 0 ? "--":

            d<10000?formatDouble(d,digits)

                :

            d<100000000?(formatDouble(d/10000,digits)+"万"):

            (formatDouble(d/100000000,digits)+"亿");
    }

    /**
     * Returns NaN for null or unparsable text. A trailing "%" is stripped ("12.5%" gives 12.5),
     * and that branch has no fallback: a bad number before "%" is caught by the outer catch. Other
     * text goes first through Double.valueOf, then through the number SinaUtils.getLastNumbers
     * extracts from it.
     */
    public static double getDoubleFromString(String d) {
        double ret = Double.NaN;
        try {

            if(d!=null){
                if (d.endsWith("%")) {
                    ret = Double.valueOf(d.substring(0, d.length() - 1));
                } else
                    try
                    {
                        ret = Double.valueOf(d);
                    }
                    catch(NumberFormatException e)
                    {
                        e.printStackTrace();

                        try{
                            ret = Double.valueOf(SinaUtils.getLastNumbers(d));
                        }
                        catch(NumberFormatException e1){
                            e1.printStackTrace();

                        }
                    }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unparsable d yields NaN, which formatDouble turns into defValue.
     */
    public static String formatString(String d, int digits, String defValue, String unit) {
        return formatDouble(getDoubleFromString(d), digits, defValue, unit);
    }

    /**
     * Strips a "%" but appends none: "12.5%" with digits 0 gives "13".
     */
    public static String formatPercent(String d, int digits, String defValue)
    {
        return formatDouble(getDoubleFromPercentData(d), digits, defValue, "");
    }

    /**
     * Follows the same steps and fallbacks as getDoubleFromString.
     */
    public static double getDoubleFromPercentData(String range) {
        double ret = Double.NaN;
        try {

            if(range!=null)
            {
                if (range.endsWith("%")) {
                    ret = Double.valueOf(range.substring(0, range.length() - 1));
                } else
                    try
                    {
                        ret = Double.valueOf(range);
                    }
                    catch(NumberFormatException e)
                    {
                        e.printStackTrace();


                        try{
                            ret = Double.valueOf(SinaUtils.getLastNumbers(range));
                        }
                        catch(NumberFormatException e1){
                            e1.printStackTrace();

                        }
                    }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }


}
