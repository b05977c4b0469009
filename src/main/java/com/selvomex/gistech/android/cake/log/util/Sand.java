/*
 * Writes navigation logs to per-session files as hand-built JSON. startLogging picks a folder and
 * file names from the route's start and goal, or from a tracking stamp. It writes the route and
 * guide results whole and opens each stream file with a header such as {"sensorLogList":[. The
 * castle overloads then add one record per call, but only while that record's flag is set and its
 * file name is non-null. endLogging trims the final comma, closes each array and clears the names.
 * setSaveLog or setSaveTrackingLog must run before startLogging, because startLogging reads the
 * flags to decide which files to create.
 */
package com.selvomex.gistech.android.cake.log.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvomex.gistech.android.cake.log.domain.MeasureLog;
import com.selvomex.gistech.android.cake.log.domain.NipsLog;
import com.selvomex.gistech.android.cake.log.domain.PositionLog;
import com.selvomex.gistech.android.cake.log.domain.SensorLog;
import com.selvomex.gistech.android.cake.log.domain.WifiLog;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultGuide;
import com.selvomex.gistech.android.cake.util.FileUtils;
import com.selvomex.gistech.android.emmet.model.RouteResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class Sand {

  /**
   * There are five switches, and each gates one group of files: route result, sensor and Wi-Fi,
   * measure and Nips events, position, and guide result.
   */
  private static boolean isRouteResultLogging = false;
  private static boolean isRawLogging = false;
  private static boolean isEventLogging = false;
  private static boolean isPositionLogging = false;
  private static boolean isGuideResultLogging = false;

  /**
   * These hold the current session's file names; null means no file is open, and write then skips
   * the record.
   */
  private static String routeResultLogFileName = null;
  private static String sensorLogFileName = null;
  private static String wifiLogFileName = null;
  public static String measureEventLogFileName = null;
  public static String nipsEventLogFileName = null;
  public static String positionResultLogFileName = null;
  private static String guideResultLogFileName = null;

  /**
   * Subfolder under LOG for the session, set by startLogging and cleared by endLogging.
   */
  public static String folderName = null;

  /**
   * serializeNulls makes null fields appear as null in each record instead of being omitted.
   */
  private static Gson gson = new GsonBuilder().serializeNulls().create();


  /**
   * isSaveTrackingLog selects tracking mode; isSaving is true from a completed startLogging until
   * endLogging.
   */
  private static boolean isSaveTrackingLog = false;
  private static boolean isSaving = false;

  /**
   * Turns every group on or off together and leaves tracking mode, so startLogging builds
   * route-based names.
   */
  public static void setSaveLog(boolean save) {
    isRouteResultLogging = save;
    isRawLogging = save;
    isEventLogging = save;
    isPositionLogging = save;
    isGuideResultLogging = save;
    isSaveTrackingLog = false;
  }

  /**
   * Tracking mode keeps only the sensor, Wi-Fi, measure and Nips files; the route, guide and
   * position groups are switched off whatever save is.
   */
  public static void setSaveTrackingLog(boolean save) {
    isRouteResultLogging = false;
    isRawLogging = save;
    isEventLogging = save;
    isPositionLogging = false;
    isGuideResultLogging = false;
    isSaveTrackingLog = save;
  }


  /**
   * Each castle overload checks only its group flag and leaves the file-name check to write. A
   * record sent before startLogging, or after endLogging has nulled the name, is therefore
   * dropped.
   */
  public static void castle(SensorLog sensorLog) {
    if (isRawLogging) {
      write(sensorLog, sensorLogFileName);
    }
  }


  public static void castle(WifiLog wifiLog) {
    if (isRawLogging) {
      write(wifiLog, wifiLogFileName);
    }
  }

  public static void castle(MeasureLog measureLog) {
    if (isEventLogging) {
      write(measureLog, measureEventLogFileName);
    }
  }

  public static void castle(NipsLog nipsLog) {
    if (isEventLogging) {
      write(nipsLog, nipsEventLogFileName);
    }
  }

  /**
   * Position records depend on isPositionLogging alone, which tracking mode always turns off.
   */
  public static void castle(PositionLog positionLog) {
    if (isPositionLogging) {
      write(positionLog, positionResultLogFileName);
    }
  }


  /**
   * Serializes src as one array element: a CRLF, the JSON and a trailing comma, which endLogging
   * later removes from the last element.
   */
  public static void write(Object src, String file_name) {
    if (file_name != null) {
      // getBytes uses the platform default charset.
      String data = "\r\n" + gson.toJson(src) + ",";
      InputStream is = new ByteArrayInputStream(data.getBytes());
      // Targets file_name inside the session folder under LOG.
      FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, file_name));
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Does nothing unless isLoveSave is true. The guard blocks a call only when a save is already
   * running and tracking mode is on; otherwise, even in mid-session, it starts over with new
   * names.
   */
  public static void startLogging(boolean isLoveSave, RouteResult routeResult, ResultGuide resultGuide) {
    if(isLoveSave && (true != isSaving || true != isSaveTrackingLog)) {

      folderName = null;
      // A leading dot plus a yyMMdd_HHmmss stamp ends every name from this session, so each call
      // gets distinct files unless two calls fall in the same second.
      StringBuilder date = new StringBuilder(".").append(LogDateUtils.getLoggingDate());

      String start = "start";
      String goal = "goal";
      InputStream is = null;

      // Tracking mode never reads routeResult, so the route fields below are needed only outside
      // it.
      if (isSaveTrackingLog == true) {
        folderName = "Tacking" + date.toString();
      } else {

        // For example, start id A1, floor 3, order 2 and string Lobby give A1_3F(2)Lobby.
        start = routeResult.getResult().getStartClxId() + "_"
            + routeResult.getResult().getStartFloor() + "F("
            + routeResult.getResult().getStartCZOrder() + ")"
            + routeResult.getResult().getStartString();


        // The goal leaves out the id: floor 5, order 1 and string Gate give 5F(1)Gate, so the
        // folder becomes A1_3F(2)Lobby_5F(1)Gate plus the stamp.
        goal = routeResult.getResult().getGoalFloor() + "F("
            + routeResult.getResult().getGoalCZOrder() + ")"
            + routeResult.getResult().getGoalString();


        folderName = start + "_" + goal + date.toString();
      }



      // Route and guide results are written once, as a single JSON document with no array wrapper.
      if (isRouteResultLogging) {
        routeResultLogFileName = "RouteResult." + start + "_" + goal + date.toString() + ".log";
        String data = gson.toJson(routeResult);
        is = new ByteArrayInputStream(data.getBytes());
        FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, routeResultLogFileName));
      }

      if (isGuideResultLogging) {
        guideResultLogFileName = "GuideResult." + start + "_" + goal + date.toString() + ".log";
        String data = gson.toJson(resultGuide);
        is = new ByteArrayInputStream(data.getBytes());
        FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, guideResultLogFileName));
      }

      if (isRawLogging) {
        // Tracking names leave out the start_goal part, since start and goal still hold their
        // placeholder values in that mode.
        if (isSaveTrackingLog == true) {
          sensorLogFileName = "Sensor" + date.toString() + ".log";
          wifiLogFileName = "Wifi" + date.toString() + ".log";
        } else {
          sensorLogFileName = "Sensor." + start + "_" + goal + date.toString() + ".log";
          wifiLogFileName = "Wifi." + start + "_" + goal + date.toString() + ".log";
        }

        // Opens the object and array that castle records are added to and that endLogging closes.
        StringBuilder prefix = new StringBuilder("{").append("\"sensorLogList\":[");
        is = new ByteArrayInputStream(prefix.toString().getBytes());
        FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, sensorLogFileName));

        prefix = new StringBuilder("{").append("\"wifiLogList\":[");
        is = new ByteArrayInputStream(prefix.toString().getBytes());
        FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, wifiLogFileName));
      }

      if (isEventLogging) {
        if (isSaveTrackingLog == true) {
          measureEventLogFileName = "Measure" + date.toString() + ".log";
          nipsEventLogFileName = "Nips" + date.toString() + ".log";
        } else {
          measureEventLogFileName = "Measure." + start + "_" + goal + date.toString() + ".log";
          nipsEventLogFileName = "Nips." + start + "_" + goal + date.toString() + ".log";
        }

        StringBuilder prefix = new StringBuilder("{").append("\"measureLogList\":[");
        is = new ByteArrayInputStream(prefix.toString().getBytes());
        FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, measureEventLogFileName));

        prefix = new StringBuilder("{").append("\"nipsLogList\":[");
        is = new ByteArrayInputStream(prefix.toString().getBytes());
        FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, nipsEventLogFileName));
      }

      if (isPositionLogging) {
        // Position names always include start and goal; tracking mode never reaches this branch
        // because it turns the flag off.
        positionResultLogFileName = "Position." + start + "_" + goal + date.toString() + ".log";
        StringBuilder prefix = new StringBuilder("{").append("\"positionLogList\":[");
        is = new ByteArrayInputStream(prefix.toString().getBytes());
        FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, positionResultLogFileName));
      }

      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Marks the session open; together with tracking mode, this turns later calls into no-ops
      // until endLogging.
      isSaving = true;
    }
  }

    // Drops the trailing comma of each open log file and closes its JSON array and object.
    public static void endLogging() {
        // Cleared first, so a new startLogging is allowed even if the closing steps below fail.
        isSaving = false;

        InputStream is = null;
        RandomAccessFile file = null;
        try {
            // Both names must be set. They are nulled once the group is closed, so a second
            // endLogging leaves these files alone.
            if (isRawLogging && sensorLogFileName != null && wifiLogFileName != null) {
                StringBuilder suffix = new StringBuilder("]}");
                is = new ByteArrayInputStream(suffix.toString().getBytes());

                file = new RandomAccessFile(FileUtils.getSaveFileName("LOG/" + folderName, sensorLogFileName), "rw");
                long fileLength = file.length();
                // Reads the final byte. A zero-length file makes seek(-1) throw IOException, which
                // ends the try block, so later groups are not closed.
                file.seek(fileLength - 1);
                byte lastByte = file.readByte();
                // Masking with 0xff gives a value from 0 to 255, so a comma byte compares equal to
                // ','.
                char last = (char) (lastByte & 0xff);
                // For example, a file ending in }, is cut by one byte to end in }, and ]} then
                // makes it end in }]}. A file with no records ends in [ and becomes an empty
                // array.
                if (last == ',') {
                    file.setLength(fileLength - 1);
                }
                FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, sensorLogFileName));
                file.close();

                is = new ByteArrayInputStream(suffix.toString().getBytes());

                file = new RandomAccessFile(FileUtils.getSaveFileName("LOG/" + folderName, wifiLogFileName), "rw");
                fileLength = file.length();
                file.seek(fileLength - 1);
                last = (char) (file.readByte() & 0xff);
                if (last == ',') {
                    file.setLength(fileLength - 1);
                }
                FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, wifiLogFileName));
                file.close();

                sensorLogFileName = null;
                wifiLogFileName = null;
            }

            // Applies the same trim-and-close steps to the measure and Nips files.
            if (isEventLogging && measureEventLogFileName != null && nipsEventLogFileName != null) {
                StringBuilder suffix = new StringBuilder("]}");
                is = new ByteArrayInputStream(suffix.toString().getBytes());

                file = new RandomAccessFile(FileUtils.getSaveFileName("LOG/" + folderName, measureEventLogFileName), "rw");
                long fileLength = file.length();
                file.seek(fileLength - 1);
                byte lastByte = file.readByte();
                char last = (char) (lastByte & 0xff);
                if (last == ',') {
                    file.setLength(fileLength - 1);
                }
                FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, measureEventLogFileName));
                file.close();

                is = new ByteArrayInputStream(suffix.toString().getBytes());

                file = new RandomAccessFile(FileUtils.getSaveFileName("LOG/" + folderName, nipsEventLogFileName), "rw");
                fileLength = file.length();
                file.seek(fileLength - 1);
                last = (char) (file.readByte() & 0xff);
                if (last == ',') {
                    file.setLength(fileLength - 1);
                }
                FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, nipsEventLogFileName));
                file.close();

                measureEventLogFileName = null;
                nipsEventLogFileName = null;
            }

            // Position has its own file, so it is checked on its own name.
            if (isPositionLogging && positionResultLogFileName != null) {
                StringBuilder suffix = new StringBuilder("]}");
                is = new ByteArrayInputStream(suffix.toString().getBytes());

                is = new ByteArrayInputStream(suffix.toString().getBytes());

                file = new RandomAccessFile(FileUtils.getSaveFileName("LOG/" + folderName, positionResultLogFileName), "rw");
                long fileLength = file.length();
                file.seek(fileLength - 1);
                byte lastByte = file.readByte();
                char last = (char) (lastByte & 0xff);
                if (last == ',') {
                    file.setLength(fileLength - 1);
                }
                FileUtils.saveToFile(is, FileUtils.getSaveFileName("LOG/" + folderName, positionResultLogFileName));
                file.close();

                positionResultLogFileName = null;
            }

        } catch (IOException e) {
        } finally {
            // Closes whichever file was open when an exception stopped the steps above.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            // Cleared in every case; the next startLogging sets a new folder.
            folderName = null;
        }
    }
}
