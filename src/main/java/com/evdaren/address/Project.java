/*
 * Returns the JVM working directory, because the empty path resolves against it when made
 * canonical.
 */
package com.evdaren.address;

import java.io.File;
import java.io.IOException;

public class Project {

    /**
     * @Description: 获取工程路径
     */
    public static String getProjectPath() throws IOException {
        File file = new File("");
        return file.getCanonicalPath();
    }

}
