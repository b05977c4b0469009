/*
 * Serves map data packaged in the app's assets while taking all metadata answers from another
 * Metadata. Queries about group nodes, versions, town groups, tagged nodes and geofences are
 * forwarded to the wrapped instance, as is joining JSON. Only stream opening and the two path
 * methods are its own. Those paths name asset files, so open reads them through the application's
 * AssetManager.
 */
package com.naver.sally.data;

import android.content.res.AssetManager;

import com.google.gson.JsonObject;
import com.naver.map.model.GroupNode;
import com.naver.map.model.Node;
import com.naver.map.util.ChunkInputStream;
import com.naver.sally.LineMapApplication;
import com.selvomex.gistech.android.cake.navigation.model.GeofenceData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BundleMetadata extends Metadata
{
    /**
     * Wrapped metadata that receives every forwarded call; the constructor does not check it for
     * null.
     */
    private Metadata fMetadata;

    public BundleMetadata(ChunkDataManager cdm, Metadata metadata)
    {
        super(cdm);
        fMetadata = metadata;
    }

    @Override
    public List<GroupNode> getGroupNodes()
    {
        return fMetadata.getGroupNodes();
    }

    @Override
    public GroupNode getGroupNode(String groupId)
    {
        return fMetadata.getGroupNode(groupId);
    }

    @Override
    public String getMetadataVersion()
    {
        return fMetadata.getMetadataVersion();
    }

    @Override
    public String getDataVersion(String id)
    {
        return fMetadata.getDataVersion(id);
    }

    @Override
    public String getResourceVersion()
    {
        return fMetadata.getResourceVersion();
    }

    @Override
    public ChunkInputStream open(String path, int dataLengthHint) throws IOException
    {
        // The path is relative to the assets folder, as built by the two path methods below, and
        // the length hint goes to ChunkInputStream unchanged.
        AssetManager am = LineMapApplication.getInstance().getAssets();
        return new ChunkInputStream(am.open(path), dataLengthHint);
    }

    @Override
    public String getDataDownloadPath(String id)
    {
        // For id "a1" this yields "data/a1.chunk".
        StringBuffer sb = new StringBuffer("data/");
        sb.append(id).append(".chunk");

        return sb.toString();
    }

    @Override
    public String getResourceDownloadPath()
    {
        return "resource.chunk";
    }

    @Override
    public List<TownGroup> getTownGroupsByCityId(String cityId)
    {
        return fMetadata.getTownGroupsByCityId(cityId);
    }

    @Override
    public List<Node> getNodesByTagName(String tag)
    {
        return fMetadata.getNodesByTagName(tag);
    }

    @Override
    public void joinMetadata(JsonObject jo)
    {
        fMetadata.joinMetadata(jo);
    }

    @Override
    public ArrayList<GeofenceData> getGeofenceData()
    {
        return fMetadata.getGeofenceData();
    }
}
