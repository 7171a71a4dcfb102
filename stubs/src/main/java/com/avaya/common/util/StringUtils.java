// Stand-in for the one-X portal client library: string helpers.
package com.avaya.common.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
