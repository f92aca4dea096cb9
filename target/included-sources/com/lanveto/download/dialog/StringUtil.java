package com.lanveto.download.dialog;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.List;

public class StringUtil {
    protected static DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    /**
     * A null value becomes the text "null", which fails parsing. Null and unparsable text both
     * return defaultValue.
     */
    public static final double toDouble(Object value, double defaultValue) {
        if(!isNullOrEmpty(String.valueOf(value))) {
            try {
                double parsed = Double.parseDouble(String.valueOf(value));
                defaultValue = parsed;
            } catch (Exception e) {
            }
        }

        return defaultValue;
    }

    /**
     * Decimal text such as "1.5" fails Integer.parseInt and returns defaultValue, as do null and
     * empty input.
     */
    public static int toInt(Object value, int defaultValue) {
        if(!TextUtils.isEmpty(String.valueOf(value))) {
            try {
                int parsed = Integer.parseInt(String.valueOf(value));
                defaultValue = parsed;
            } catch (Exception e) {
            }
        }

        return defaultValue;
    }

    /** Cuts the fractional part of the number to at most two digits. */
    private static String truncateDecimal(float number) {
        String text = number + "";
        int dotIndex = text.indexOf(".");
        String integerPart = text.substring(0, dotIndex + 1);
        String fraction = text.substring(dotIndex + 1);
        if(fraction.length() > 2) {
            fraction = fraction.substring(0, 2);
        }

        text = integerPart + fraction;
        return text;
    }

    public static String formatSize(long size) {
        return formatSize(size, false);
    }

    /**
     * Picks the largest unit that keeps the value under 1024, with at most two truncated decimals.
     * Example: 1536 gives "1.5 KB", and 1,500,000 gives "1.43 MB". Values of 1 TiB and above print
     * as plain bytes.
     */
    public static String formatSize(long size, boolean shortUnit) {
        String result = null;
        if(size < 1024L) {
            result = size + " B";
        } else if(size < 1048576L) {
            result = truncateDecimal((float)size * 1.0F / 1024.0F) + (shortUnit?" K":" KB");
        } else if(size < 1073741824L) {
            result = truncateDecimal((float)size * 1.0F / 1048576.0F) + (shortUnit?" M":" MB");
        } else if(size < 1099511627776L) {
            result = truncateDecimal((float)size * 1.0F / 1.0737418E9F) + (shortUnit?" G":" GB");
        } else if(size < 1099511627776L) {
            result = truncateDecimal((float)size * 1.0F / 1.0995116E12F) + (shortUnit?" T":" TB");
        } else {
            result = size + " B";
        }

        return result;
    }

    public static String valueOrDefault(Object value, String defaultValue) {
        // A null value yields the text "null", not defaultValue, because String.valueOf(null) is
        // not empty.
        return !isNullOrEmpty(String.valueOf(value))?String.valueOf(value):defaultValue;
    }

    public static String emptyIfNull(String value) {
        // Also maps the literal text "null", in any letter case, to "".
        return !isNullOrEmpty(value) && !"NULL".equals(value.toUpperCase())?value:"";
    }

    public static boolean isEmptyList(List<?> list) {
        boolean result = false;
        if(list == null || list.size() == 0) {
            result = true;
        }

        return result;
    }

    /**
     * The "#0.0" pattern keeps one decimal, so 3.14 formats as "3.1".
     */
    public static final String formatDouble(Object value, double defaultValue) {
        double number = toDouble(value, defaultValue);
        return decimalFormat.format(number);
    }

    /**
     * True only for null or the empty string. The text "null" is not treated as empty here.
     */
    public static boolean isNullOrEmpty(String value) {
        boolean result = false;
        if((value == null || value.length() <= 0)
                && (value == null || "".equals(value) || "NULL".equals(value.toUpperCase()))) {
            result = true;
        }

        return result;
    }
}
