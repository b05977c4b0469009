/*
 * Decodes one little-endian link record into its start and end node ids, a length, a width class,
 * a knot polyline and a run of one-byte attributes. parse reads the fields in a fixed order and
 * returns null if any read throws. The getters return raw values, except getWidth, which maps the
 * class to a size, and getZoneId, which builds a string around a given clx id.
 */
package com.selvomex.gistech.android.emmet.model;

import android.graphics.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Link
{
    private int idGlobal;
    private int idNodeStart;
    private int idNodeEnd;
    private short length;
    private short width;
    private short pointNum;
    private Point[] knots;
    private short floorIndex;
    private short czOrder;
    private short bzOrder;
    private short bid;
    private short zid;
    private short gZOrder;
    private boolean ground;
    private short qState;
    private short linkType;

    public static Link parse(byte[] stream)
    {
        Link output = null;
        try
        {
            output = new Link();
            ByteBuffer buffer = ByteBuffer.wrap(stream);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            output.idGlobal = buffer.getInt();
            output.idNodeStart = buffer.getInt();
            output.idNodeEnd = buffer.getInt();
            output.length = buffer.getShort();
            output.width = buffer.getShort();
            output.pointNum = buffer.getShort();
            // A record with pointNum knots takes 18 + 8*pointNum + 9 bytes, so 2 knots need 43
            // bytes. A negative pointNum throws, and parse returns null.
            output.knots = new Point[output.pointNum];
            for(short i = 0; i < output.pointNum; i++)
                output.knots[i] = new Point(buffer.getInt(), buffer.getInt());
            // The trailing bytes come in this exact order, with czOrder before floorIndex. Each is
            // read as a signed byte, so stored values above 127 come out negative.
            output.czOrder = (short)buffer.get();
            output.floorIndex = (short)buffer.get();
            output.bzOrder = (short)buffer.get();
            output.bid = (short)buffer.get();
            output.zid = (short)buffer.get();
            // Any nonzero byte counts as ground.
            output.ground = buffer.get() != (short)0;
            output.gZOrder = (short)buffer.get();
            output.qState = (short)buffer.get();
            output.linkType = (short)buffer.get();
        }
        catch(Exception ex)
        {
            output = null;
        }
        return output;
    }

    public int getIdGlobal()
    {
        return idGlobal;
    }

    public int getIdNodeStart()
    {
        return idNodeStart;
    }

    public int getIdNodeEnd()
    {
        return idNodeEnd;
    }

    public short getLength()
    {
        return length;
    }

    // Maps the stored width class to a width value
    public short getWidth()
    {
        // 500 is kept for any stored value outside 0 to 3. For example, class 2 returns 1000 and
        // class 7 returns 500.
        short returnWidth = 500;
        switch(width) {
            case 0:
                returnWidth = 300;
                break;
            case 1:
                returnWidth = 500;
                break;
            case 2:
                returnWidth = 1000;
                break;
            case 3:
                returnWidth = 1500;
                break;
        }

        return returnWidth;
    }

    public short getPointNum()
    {
        return pointNum;
    }

    public Point[] getKnots()
    {
        return knots;
    }

    public short getFloorIndex()
    {
        return floorIndex;
    }

    public short getCzOrder()
    {
        return czOrder;
    }

    public short getBzOrder()
    {
        return bzOrder;
    }

    public short getBid()
    {
        return bid;
    }

    public short getZid()
    {
        return zid;
    }

    public short getgZOrder()
    {
        return gZOrder;
    }

    public boolean isGround()
    {
        return ground;
    }

    public String getZoneId(String _clxId)
    {
        // Each short is padded to two digits, so clx id "X" with bid 3 and zid 12 gives "X0312".
        // Values of 100 or more make the string longer.
        return String.format("%s%02d%02d", _clxId, bid, zid);
    }

    public short getQState() { return qState; }

    public short getLinkType() { return linkType; }
}
