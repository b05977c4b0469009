package com.naver.maroon.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for File objects
 */
public class FileHelper {

  /**
   * Returns the file names in a directory which have the given suffix
   *
   * @param dir    directory under which to search for files
   * @param suffix file name suffix
   * @return an array of file names. Each file name's suffix is removed
   */
  public static String[] getFileNames(File dir, String suffix) {

    List<String> names;
    File[] files;



    files = dir.listFiles();

    // listFiles() returns null when dir is not a directory or cannot be read. That case gives an
    // empty array, not an error.
    if (files == null) {

      names = new ArrayList<String>(0);

    } else {

      names = new ArrayList<String>(files.length);

      int suffixLength = suffix.length();

      for (File file : files) {
        String name = file.getName();

        // Directories match too, since entries are not filtered by type. With suffix ".shp",
        // "roads.shp" yields "roads". An empty suffix keeps every name whole.
        if (name.endsWith(suffix)) {
          names.add(name.substring(0, name.length() - suffixLength));
        }
      }
    }

    String[] namesArray = names.toArray(new String[names.size()]);

    return namesArray;
  }

  /**
   * Recursively deletes a directory or a file
   *
   * @param dirOrFile directory or file to be deleted
   * @return true if and only if the file or directory is successfully deleted, false otherwise
   */
  public static boolean delete(File dirOrFile) {

    boolean isSuccessful = true;

    // Children go first because a non-empty directory cannot be deleted.
    if (dirOrFile.isDirectory()) {

      File[] children = dirOrFile.listFiles();

      // the directory could not be listed
      if (children == null) {
        isSuccessful = false;
      } else {
        for (File child : children) {
          // A failed child does not stop the loop, so every entry is still tried.
          if (!delete(child)) {
            isSuccessful = false;
          }
        }
      }

      // Attempted even after a child failure. It then fails too, because entries remain.
      if (!dirOrFile.delete()) {
        isSuccessful = false;
      }

    } else {

      if (!dirOrFile.delete()) {
        isSuccessful = false;
      }

    }

    return isSuccessful;
  }
}
