/*
 * Measures elapsed wall-clock time between named checkpoints and writes each measurement as a
 * comma-separated line, both to NaviLog under the tag PERF and to a log file. A single lazily
 * created instance owns a map from each name to its last recorded millisecond timestamp, plus one
 * FileWriter. checkStart and checkFinish bracket one interval each, while checkCycle measures the
 * time between successive calls with the same name. If no log file path is available, results go
 * only to NaviLog.
 */
package com.selvomex.gistech.android.cake.util;

import com.selvomex.gistech.android.cake.log.NaviLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PerformanceTest {
	
	/**
	 * This is resolved once when the class loads. It is null when external storage is unavailable,
	 * and in that case init leaves fileWriter null.
	 */
	private static final String fileName = FileUtils.getSaveFileName("perf", "perf.log");

	private static PerformanceTest instance = null;
	/**
	 * Maps each name to the timestamp in milliseconds of its pending start or its last cycle.
	 */
	private Map<String, Long> performance = new HashMap<String, Long>();
	
    private FileWriter fileWriter;
    
	/**
	 * The first call creates the instance and runs init once, which recreates the log file.
	 */
	public static PerformanceTest getInstance(){
		if( instance == null ) {
			instance = new PerformanceTest();
			instance.init();
		}
		return instance;
	}
	
	private PerformanceTest() {
		
	}
	
	/**
	 * @param name String
	 */
	public void checkCycle(String name) {
		long current = System.currentTimeMillis();
		
		// The first call for a name only records the time. Each later call logs the gap and
		// records the new time, so calls at 1000 and 1250 log a diff of 250.
		if( true==performance.containsKey(name) ) {
			try {
				long before = performance.get(name);
				performance.put(name, current);
				
				String log = logFormat(name, current-before, before, current);		
				NaviLog.i("PERF",log);
				
				if( fileWriter != null ) {
					fileWriter.write(log);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
			performance.put(name, current);
		}
	}
	
	/**
	 * @param name String
	 */
	public void checkStart(String name) {
		long current = System.currentTimeMillis();
		// A start still pending under the same name is overwritten.
		performance.put(name, current);
	}
	
	/**
	 * @param name String
	 */
	public void checkFinish(String name) {
		long current = System.currentTimeMillis();
		if( true==performance.containsKey(name) ) {
			try {
				// The entry is removed, so a second checkFinish with no new checkStart logs
				// nothing.
				long before = performance.remove(name);
				
				String log = logFormat(name, current-before, before, current);
				
				NaviLog.i("PERF",log);
				
				if( fileWriter != null ) {
					fileWriter.write(log);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param name String
	 * @param diff long
	 * @param checkTime1 long
	 * @param checkTime2 long
	 * @return String
	 */
	public String logFormat(String name, long diff, long checkTime1, long checkTime2) {
    	// For example, name "load" with times 1000 and 1250 produces
    	// "load,diff,250,start,1000,finish,1250" followed by a newline.
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append(name);
    	sb.append(","); 
    	sb.append("diff"); 
    	sb.append(","); 
    	sb.append(diff); 
    	sb.append(","); 
    	sb.append("start"); 
    	sb.append(","); 
    	sb.append(checkTime1); 
    	sb.append(","); 
    	sb.append("finish"); 
    	sb.append(","); 
    	sb.append(checkTime2);
    	sb.append("\n");
    	
		return sb.toString(); 
    }
	
    public void init() {
    	if( fileName == null ) {
    		return;
    	}
    	try {
            final File file = new File(fileName);
            // Deleting the old file first makes every init start a fresh log instead of appending
            // to a previous run.
            if( true == file.exists() ) {
            	file.delete();
            }
            
            boolean createSuccess = file.createNewFile();
            if( true==createSuccess ) {
                // Writes are not flushed after each line, so output can stay buffered in the
                // FileWriter until close.
                fileWriter = new FileWriter(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Exceptions on close are ignored.
     */
    public void close() {
    	try {
			if( fileWriter != null ) {
				fileWriter.close();
			}
		} catch (IOException e) {
		}
    }
}
