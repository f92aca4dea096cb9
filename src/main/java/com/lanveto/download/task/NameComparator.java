/*
 * Orders download tasks by base name, grouping names by the class of their first character. Names
 * starting with any other character sort first, then those starting with digits 1–9, then Latin
 * letters, and CJK-led names come last. Within a class, CJK names use a Chinese-locale Collator
 * and the rest use case-sensitive String.compareTo.
 */
package com.lanveto.download.task;

import com.lanveto.download.dialog.StringUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByName((DownloadTask) o1, (DownloadTask) o2);
    }

    public final int compareByName(DownloadTask t1, DownloadTask t2) {
        String name1 = StringUtil.emptyIfNull(t1.getBaseName());
        String name2 = StringUtil.emptyIfNull(t2.getBaseName());
        // An empty name has no first character to classify; it sorts before any other.
        if (name1.isEmpty() || name2.isEmpty()) {
            return name1.compareTo(name2);
        }
        // The first character is lowercased only to test its class, so "Abc" and "abc" both count
        // as letters; their comparison within the class still sees case.
        char[] lowerFirstChars = new char[]{name1.toLowerCase().charAt(0),
                name2.toLowerCase().charAt(0)};
        String[] firstChars = new String[]{name1.substring(0, 1), name2.substring(0, 1)};
        // 首字符分类：1 汉字，2 字母，3 数字，4 其他
        int[] charClasses = new int[]{1, 1};
        for (int i = 0; i < charClasses.length; ++i) {
            // Tests the first character against a CJK unified ideograph range.
            if (firstChars[i].matches("[\\u4e00-\\u9fbb]+")) {
                charClasses[i] = 1;
            } else if (lowerFirstChars[i] >= 'a' && lowerFirstChars[i] <= 'z') {
                charClasses[i] = 2;
            } else if (lowerFirstChars[i] >= '1' && lowerFirstChars[i] <= '9') {
                charClasses[i] = 3;
            } else {
                charClasses[i] = 4;
            }
        }
        if (charClasses[0] == 1 && charClasses[1] == 1) {
            // A new Collator is obtained on every comparison between two CJK-led names.
            Collator instance = Collator.getInstance(Locale.CHINESE);
            return instance.compare(name1, name2);
        } else if (charClasses[0] == charClasses[1]) {
            return name1.compareTo(name2);
        } else {
            // The higher class sorts first, e.g. a digit-led "3 days" (class 3) against a
            // letter-led "abc" (class 2) returns 2 - 3 = -1, so "3 days" comes before "abc".
            return charClasses[1] - charClasses[0];
        }
    }
}
