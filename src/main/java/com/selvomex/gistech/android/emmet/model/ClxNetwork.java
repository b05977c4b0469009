/*
 * Parses a little-endian stream into an id and two int arrays. After the id come the link count
 * and the node count, then that many link ints followed by that many node ints. Any read failure
 * returns null.
 */
package com.selvomex.gistech.android.emmet.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClxNetwork
{
    private int idGlobal;
    private int[] links;
    private int[] nodes;

    public static ClxNetwork parse(byte[] stream)
    {
        ClxNetwork output = null;
        try
        {
            output = new ClxNetwork();
            ByteBuffer buffer = ByteBuffer.wrap(stream);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            output.idGlobal = buffer.getInt();
            int linkNum = buffer.getInt();
            int nodeNum = buffer.getInt();
            // The counts size the arrays directly: 2 links and 3 nodes need 12 + 4*5 = 32 bytes. A
            // negative count throws, and parse returns null.
            output.links = new int[linkNum];
            output.nodes = new int[nodeNum];
            for(int i = 0; i < linkNum; i++)
                output.links[i] = buffer.getInt();
            for(int i = 0; i < nodeNum; i++)
                output.nodes[i] = buffer.getInt();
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

    public int[] getLinks()
    {
        return links;
    }
    public int[] getNodes()
    {
        return nodes;
    }
}
