/*
 * Reads a little-endian binary header into an id, three counts, two doubles, paired full and
 * display floor-name arrays and two corner points. parse reads the fields strictly in stream order
 * and returns null if any read throws, for example when the stream is too short. The floor lookup
 * methods then map a floor index to either name.
 */
package com.selvomex.gistech.android.emmet.model;

import android.graphics.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Clx
{
    /**
     * Split regexes: the backslash makes the dollar sign literal, so entries are separated by &$!
     * and the two names inside each entry by !$&.
     */
    private static final String DELEMETER_MAIN = "&\\$!";
    private static final String DELEMETER_SUB = "!\\$&";

    private String clxId;
    private int linkCount;
    private int nodeCount;
    private int poiCount;
    private double meterX;
    private double meterY;
    private String[] fullFloors;
    private String[] displayFloors;
    private Point leftTop;
    private Point rightBottom;

    public static Clx parse(byte[] stream)
    {
        Clx output = null;
        try
        {
            output = new Clx();
            ByteBuffer buffer = ByteBuffer.wrap(stream);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The length byte is read signed, so at most 127 id bytes are read, and zero or a
            // negative value leaves clxId null. With a 5-byte id and no floor text the stream is
            // 1+5+12+16+4+16 = 54 bytes.
            short sizeClxId = (short)buffer.get();
            if(sizeClxId > 0)
            {
                byte[] clxIdBytes = new byte[sizeClxId];
                buffer.get(clxIdBytes);
                output.clxId = new String(clxIdBytes).trim();
            }
            output.linkCount = buffer.getInt();
            output.nodeCount = buffer.getInt();
            output.poiCount = buffer.getInt();
            output.meterX = buffer.getDouble();
            output.meterY = buffer.getDouble();
            int sizeFloors = buffer.getInt();
            // A length of zero or less reads no floor bytes and leaves both floor arrays null.
            if(sizeFloors > 0)
            {
                byte[] floorBytes = new byte[sizeFloors];
                buffer.get(floorBytes);
                // Example: floor text "B2!$&Lower2&$!F1" gives full names {"B2","F1"} and display
                // names {"Lower2","F1"}. An entry with no sub delimiter, or with more than one, is
                // used whole for both names.
                String[] floorPairs = new String(floorBytes).trim().split(DELEMETER_MAIN);
                output.fullFloors = new String[floorPairs.length];
                output.displayFloors = new String[floorPairs.length];
                for(int i = 0; i < floorPairs.length; i++)
                {
                    String[] subFloors = floorPairs[i].split(DELEMETER_SUB);
                    if(2 == subFloors.length)
                    {
                        output.fullFloors[i] = subFloors[0];
                        output.displayFloors[i] = subFloors[1];
                    }
                    else
                    {
                        output.fullFloors[i] = floorPairs[i];
                        output.displayFloors[i] = floorPairs[i];
                    }
                }
            }
            output.leftTop = new Point(buffer.getInt(), buffer.getInt());
            output.rightBottom = new Point(buffer.getInt(), buffer.getInt());
        }
        catch(Exception ex)
        {
            output = null;
        }
        return output;
    }

    public String getClxId()
    {
        return clxId;
    }

    public int getLinkCount()
    {
        return linkCount;
    }

    public int getNodeCount()
    {
        return nodeCount;
    }

    public int getPoiCount()
    {
        return poiCount;
    }

    public double getMeterX()
    {
        return meterX;
    }

    public double getMeterY()
    {
        return meterY;
    }

    public String[] getFullFloors()
    {
        return fullFloors;
    }

    public String[] getDisplayFloors()
    {
        return displayFloors;
    }

    public Point getLeftTop()
    {
        return leftTop;
    }

    public Point getRightBottom()
    {
        return rightBottom;
    }

    public String floorIndexToFullFloor(int _floorIndex)
    {
        // An index outside the array gives an empty string instead of throwing; with two floors,
        // index 1 returns the second full name.
        return (_floorIndex < 0 || _floorIndex >= fullFloors.length) ? "" : fullFloors[_floorIndex];
    }

    public String floorIndexToDisplayFloor(int _floorIndex)
    {
        return (_floorIndex < 0 || _floorIndex >= displayFloors.length) ? "" : displayFloors[_floorIndex];
    }
}
