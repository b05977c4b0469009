/*
 * Creates folders and files under a LineMap directory on external storage, and appends stream
 * content to files. The path helpers return null when storage is not mounted or the directory
 * cannot be made, so callers must check for null before using a path.
 */
package com.selvomex.gistech.android.cake.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Appends the content of the stream to the given file.
	 * @param inputStream InputStream
	 * @param filename String
	 * @return boolean
	 */
	public static boolean saveToFile(InputStream inputStream, String filename) {
		boolean result;
		byte[] buffer = new byte[1024];
		int bytesRead;
		FileOutputStream fos = null;

		try {
			// Opening with append set to true keeps any existing content. Bytes are copied in
			// 1024-byte chunks until read returns -1. The input stream is never closed here, so
			// closing it is left to the caller.
			fos = new FileOutputStream(filename, true);
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}

			result = true;
		} catch (Exception e) {
			// Any exception gives false, and bytes already written stay appended to the file.
			e.printStackTrace();
			result = false;
		} finally {
			if (fos != null) {
				try {
					// A failure on close is ignored and does not change the result.
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}
	
	public static String getSaveFileName(String strPath, String strName) {
		String strFileName = null;
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals("mounted")) {
			String strSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// For example, strPath "perf" and strName "perf.log" give <external
			// storage>/LineMap/perf/perf.log.
			String strDir = strSdcardPath+"/LineMap/"+strPath+"/";
			boolean mkSuccess = FileUtils.mkdirs(strDir);
			if(true==mkSuccess) {
				strFileName = strDir + strName;
			}
		}
		
		return strFileName;
	}
	
	/**
	 * @return String
	 */
	public static String getSavePath() {
		String strFilePath = null;
		if (Environment.getExternalStorageState().equals("mounted")) {
			String strSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String strDir = strSdcardPath+"/LineMap/";
			boolean mkSuccess = FileUtils.mkdirs(strDir);
			if(true==mkSuccess) {
				strFilePath = strDir;
			}
		}
		return strFilePath;
	}
	
	/**
	 * @param path String
	 * @return boolean
	 */
	public static boolean mkdirs(String path){
		File dir = new File(path);
		
		if (!dir.exists()) {
			return dir.mkdirs();
		}
		
		return true;
	}
	
	/**
	 * @param fileName String
	 * @return boolean
	 */
	public static boolean delete(String fileName) {
		File file = new File(fileName);
		
		// A file that does not exist counts as deleted and returns true.
		if (true == file.exists()) {
			return file.delete();
		}
		return true;
	}
}
