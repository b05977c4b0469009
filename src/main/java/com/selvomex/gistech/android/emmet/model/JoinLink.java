/*
 * Holds an index and a link id, which Node.parse reads as two consecutive ints for each joined
 * link; the constructor sets both once.
 */
package com.selvomex.gistech.android.emmet.model;

public class JoinLink
{
    private int clxIdIndex;
    private int idLink;

    public JoinLink(int clxIdIndex, int idLink)
    {
        this.clxIdIndex = clxIdIndex;
        this.idLink = idLink;
    }

    public int getClxIdIndex()
    {
        return clxIdIndex;
    }

    public int getIdLink()
    {
        return idLink;
    }
}
