/*
 * Stand-in for the maker's file helpers (com.csc.utils.FileUtils), which no registry serves.
 */
package com.csc.utils;

import java.io.File;

public class FileUtils {
    /** Deletes the file at path; false when there was none or it could not be deleted. */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
