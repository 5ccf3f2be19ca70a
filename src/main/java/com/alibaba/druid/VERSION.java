package com.alibaba.druid;

public final class VERSION {

    public final static int        MajorVersion        = 1;

    public final static int        MinorVersion        = 1;

    public final static int        RevisionVersion     = 12;

    public static String getVersionNumber() {
         // Written as a literal, so it must be kept equal to
         // MajorVersion.MinorVersion.RevisionVersion, here 1.1.12.
         return "1.1.12";
    }
}
