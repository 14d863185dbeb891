package com.melteVan.util;

/**
 * An OS release such as "4.4.2", compared part by part as numbers; a missing part counts as 0
 * and a part's text after its leading digits is ignored.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        // A null version throws at trim. For example, "4.4.2" gives [4, 4, 2] and "7.1.1-rc" gives
        // [7, 1, 1].
        String[] split = version.trim().split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            // Everything from the first non-digit on is dropped, so "2b" gives 2 and "b2" gives 0.
            String digits = split[i].replaceAll("\\D.*", "");
            // A part beyond the int range makes parseInt throw NumberFormatException.
            parts[i] = digits.length() > 0 ? Integer.parseInt(digits) : 0;
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            // Missing parts count as 0, so "4.4" and "4.4.0" compare equal.
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b)
                return a < b ? -1 : 1;
        }
        return 0;
    }
}
