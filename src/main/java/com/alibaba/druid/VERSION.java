/*
 * Holds fixed major, minor and revision numbers and joins them with dots, so getVersionNumber
 * returns "1.1.12".
 */
package com.alibaba.druid;

public final class VERSION {

    public final static int        MajorVersion        = 1;

    public final static int        MinorVersion        = 1;

    public final static int        RevisionVersion     = 12;

    public static String getVersionNumber() {
         return MajorVersion + "." + MinorVersion + "." + RevisionVersion;
    }
}
