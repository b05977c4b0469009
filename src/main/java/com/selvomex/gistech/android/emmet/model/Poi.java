/*
 * Decodes a little-endian point-of-interest record into a type byte, x and y, a global id, and
 * optional name and category strings. Any read failure makes parse return null.
 */
package com.selvomex.gistech.android.emmet.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Poi
{
    private short type;
    private int x;
    private int y;
    private int gId;
    private String poiName;
    private String category;

    public static Poi parse(byte[] stream)
    {
        Poi output = null;
        try
        {
            output = new Poi();
            ByteBuffer buffer = ByteBuffer.wrap(stream);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            output.type = (short)buffer.get();
            output.x = buffer.getInt();
            output.y = buffer.getInt();
            output.gId = buffer.getInt();
            // Masking with 0xFF reads the length as unsigned, 0 to 255, so the byte 0xC8 means 200
            // name bytes. Zero leaves poiName null and reads nothing.
            short nameSize = (short)(buffer.get() & 0xFF);
            if(nameSize > 0)
            {
                byte[] nameBytes = new byte[nameSize];
                buffer.get(nameBytes);
                // The bytes are decoded with the platform default charset and trimmed of leading
                // and trailing characters up to the space character, padding NULs included.
                output.poiName = new String(nameBytes).trim();
            }
            short categorySize = (short)(buffer.get() & 0xFF);
            if(categorySize > 0)
            {
                byte[] categoryBytes = new byte[categorySize];
                buffer.get(categoryBytes);
                output.category = new String(categoryBytes).trim();
            }
        }
        catch(Exception ex)
        {
            output = null;
        }
        return output;
    }

    public short getType()
    {
        return type;
    }

    public int getgId()
    {
        return gId;
    }

    public String getPoiName()
    {
        return poiName;
    }

    public String getCategory()
    {
        return category;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
