/*
 * Decodes one little-endian node record: an id, coordinates, a variable list of joined links, type
 * and subtype codes, a poi id and several one-byte attributes. parse reads them in a fixed order
 * and returns null if any read or type conversion throws. Each joined link becomes a JoinLink
 * built from two ints.
 */
package com.selvomex.gistech.android.emmet.model;

import com.selvomex.gistech.android.emmet.model.type.NodeSubType;
import com.selvomex.gistech.android.emmet.model.type.NodeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Node
{
    private int idGlobal;
    private int x;
    private int y;
    private int poiId;
    private JoinLink[] links;
    private NodeType type;
    private NodeSubType typeSub;
    private short floorIndex;
    private short czOrder;
    private short bzOrder;
    private short bid;
    private short zid;
    private short gZOrder;
    private int poiGId;


    public static Node parse(byte[] stream)
    {
        Node output = null;
        try
        {
            output = new Node();
            ByteBuffer buffer = ByteBuffer.wrap(stream);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            output.idGlobal = buffer.getInt();
            output.x = buffer.getInt();
            output.y = buffer.getInt();
            // The record is 30 + 8*linkSize bytes, so one joined link makes 38 bytes. A negative
            // linkSize throws, and parse returns null.
            short linkSize = buffer.getShort();
            output.links = new JoinLink[linkSize];
            for(short i = 0;i < linkSize; i++)
                output.links[i] = new JoinLink(buffer.getInt(), buffer.getInt());
            // The raw type byte is passed to NodeType.valueOf. The poi id int sits between czOrder
            // and the subtype byte, an order that differs from the layout in Link.
            output.type = NodeType.valueOf(buffer.get());
            output.czOrder = (short)buffer.get();
            output.poiId = buffer.getInt();
            output.typeSub = NodeSubType.valueOf(buffer.get());
            // These attribute bytes are read signed, so stored values above 127 come out negative.
            output.floorIndex = (short)buffer.get();
            output.bzOrder = (short)buffer.get();
            output.bid = (short)buffer.get();
            output.zid = (short)buffer.get();
            output.gZOrder = (short)buffer.get();
            output.poiGId = buffer.getInt();

            // This check runs after all reads, so callers see -1 in poiId instead of 0xFFF (4095).
            // poiGId is left exactly as read.
            if(0xFFF == output.poiId)
                output.poiId = -1;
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

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getPoiId()
    {
        return poiId;
    }

    public JoinLink[] getLinks()
    {
        return links;
    }

    public NodeType getType()
    {
        return type;
    }

    public NodeSubType getTypeSub()
    {
        return typeSub;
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

    public int getPoiGId()
    {
        return poiGId;
    }
}
