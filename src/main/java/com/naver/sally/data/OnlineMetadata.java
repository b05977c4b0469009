/*
 * Builds node metadata from the server's metadata response and produces HTTP download paths and
 * streams for data and resource chunks. retrieveOnlineMetadata gets the response, either handed in
 * from getNewVersion or fetched, and rejects error messages. It then fetches the set of complex
 * ids whose "use" flag is not 1 and runs the constructor. The constructor parses the result with
 * MetadataParser, reads the geofence geometries, and then adds and builds the node tree. indexNode
 * attaches geometry and that flag to each complex. joinMetadata adds town groups and tags
 * afterwards, and until then their lookups return empty lists.
 */
package com.naver.sally.data;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.api.security.client.MACManager;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.GroupNode;
import com.naver.map.model.InternationalName;
import com.naver.map.model.Node;
import com.naver.map.util.ChunkInputStream;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.util.JsonHelper;
import com.naver.sally.LineMapApplication;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;
import com.selvomex.gistech.android.cake.navigation.model.GeofenceData;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OnlineMetadata extends Metadata {
    
    private String fDataDownloadPath;
    private String fResourceDownloadPath;
    private String fResourceName;
    private String fResourceVersion;
    private String fMetadataVersion;
    private HashSet<String> fNipsNotSupportedComplex;
    private Map<String, Geometry> fComplexGeometries;
    private Map<String, List<Node>> fTaggedNodes;
    private Map<String, List<TownGroup>> fTownGroups;

    /**
     * The set and the geometry map are assigned before addRootNode and build, because indexNode
     * reads both of them.
     */
    private OnlineMetadata(ChunkDataManager cdm, JsonElement result, HashSet<String> nipsNotSupportedComplex)
            throws IOException {
        super(cdm);
        MetadataParser mp = new MetadataParser();
        mp.parse(result);

        JsonObject jo = result.getAsJsonObject();
        fNipsNotSupportedComplex = nipsNotSupportedComplex;
        fComplexGeometries = getComplexGeometires(jo.getAsJsonObject("geofenceList"));

        addRootNode(mp.getRootNode());


        String host = mp.getHost();
        // Both paths end with "&name=", so the path getters only need to append a chunk name and
        // ".chunk".
        fDataDownloadPath = "http://" + host + "/download?request=getData&code=392&version=" + mp
                .getDataVersion() + "&name=";
        fResourceDownloadPath = "http://" + host + "/download?request=getRes&code=392&version=" + mp
                .getResourceVersion() + "&name=";

        fMetadataVersion = mp.getMetaVersion();
        // The resource hash is stored here, so getResourceVersion reports the hash and not the
        // resourceVersion string.
        fResourceVersion = mp.getResourceHash();
        fResourceName = mp.getResourceName();

        build();
    }

    /**
     * Requires "townGroupList" and "tagList" arrays. Town ids and localNums are resolved against
     * the nodes added in the constructor.
     */
    @Override
    public void joinMetadata(JsonObject jo) {
        fTownGroups = getTownGroups(jo.getAsJsonArray("townGroupList"));
        fTaggedNodes = getTaggedNodes(jo.getAsJsonArray("tagList"));
    }

    @Override
    public List<TownGroup> getTownGroupsByCityId(String cityId) {
        List<TownGroup> list;
        if (fTownGroups == null) {
            list = Collections.<TownGroup>emptyList();
        } else {
            list = fTownGroups.get(cityId);
            if (list == null) {
                list = Collections.<TownGroup>emptyList();
            }
        }
        return list;
    }

    @Override
    public List<Node> getNodesByTagName(String tag) {
        List<Node> nodes;
        if (fTaggedNodes == null) {
            nodes = Collections.emptyList();
        } else {
            nodes = fTaggedNodes.get(tag);
            if (nodes == null) {
                nodes = Collections.emptyList();
            }
        }
        return nodes;
    }

    /**
     * A localNum that resolves to no node is dropped. A tag name that appears twice keeps the
     * later list.
     */
    private Map<String, List<Node>> getTaggedNodes(JsonArray ja) {
        Map<String, List<Node>> tagged = new HashMap<String, List<Node>>();
        for (JsonElement je : ja) {
            JsonObject jo = je.getAsJsonObject();
            String tagName = jo.get("tagName").getAsString();
            List<Node> nodes = new ArrayList<Node>();
            for (JsonElement localNum : jo.getAsJsonArray("localNumList")) {
                Node node = getNodeByLocalNum(localNum.getAsString());
                if (node != null) {
                    nodes.add(node);
                }
            }
            tagged.put(tagName, nodes);
        }
        return tagged;
    }

    /**
     * The nodes of all of a group's town ids go into one Set, so a node reached from two ids is
     * counted once. A repeated cityId keeps the later groups.
     */
    private Map<String, List<TownGroup>> getTownGroups(JsonArray ja) {
        Map<String, List<TownGroup>> map = new HashMap<String, List<TownGroup>>();
        for (JsonElement je : ja) {
            JsonObject jo = je.getAsJsonObject();
            String cityId = jo.get("cityId").getAsString();
            List<TownGroup> townGroups = new ArrayList<TownGroup>();
            for (JsonElement townGroupElement : jo.getAsJsonArray("townGroupList")) {
                JsonObject townGroup = townGroupElement.getAsJsonObject();
                InternationalName name = getInternationalTitle(townGroup, "name");
                Set<Node> nodes = new HashSet<Node>();
                for (JsonElement id : townGroup.getAsJsonArray("townIdList")) {
                    nodes.addAll(getSearchNodesByTownId(id.getAsString()));
                }
                townGroups.add(new TownGroup(name, nodes));
            }
            map.put(cityId, townGroups);
        }
        return map;
    }

    /**
     * Unlike the parser's array form, this reads an object that maps a language to a title, for
     * example {"en": "X", "ja": "Y"}.
     */
    private InternationalName getInternationalTitle(JsonObject jo, String memberName) {
        JsonObject titles = jo.getAsJsonObject(memberName);
        InternationalName name = new InternationalName();
        for (Map.Entry<String, JsonElement> e : titles.entrySet()) {
            String lang = e.getKey();
            String title = e.getValue().getAsString();
            name.setString(lang, title);
        }
        return name;
    }

    /**
     * A missing geofenceList gives an immutable empty map. Otherwise each GeoJSON-style feature is
     * decoded with this class's loader and keyed by its "clx_id". A repeated id keeps the later
     * geometry, and a missing id is stored under a null key.
     */
    private Map<String, Geometry> getComplexGeometires(JsonObject jo) {
        Map<String, Geometry> geos;
        if (jo == null) {
            geos = Collections.emptyMap();
        } else {
            geos  = new HashMap<String, Geometry>();
            ClassLoader cl = this.getClass().getClassLoader();
            JsonArray features = jo.getAsJsonArray("features");
            for (JsonElement je : features) {
                JsonObject feature = je.getAsJsonObject();
                Feature f = JsonHelper.fromJson(feature, Feature.class, cl);
                String clxId = f.getString("clx_id", null);
                Geometry geo = f.getDefaultGeometry();
                geos.put(clxId, geo);
            }
        }
        return geos;
    }

    @Override
    protected void indexNode(Node node) {
        super.indexNode(node);
        if (node instanceof ComplexNode) {
            ComplexNode cn = (ComplexNode) node;
            if (fNipsNotSupportedComplex != null && fNipsNotSupportedComplex.contains(node.getId())) {
                cn.setNipsSupported(false);
            }
            cn.setGeometry(fComplexGeometries.get(cn.getId()));
        }
    }

    @Override
    public ArrayList<GeofenceData> getGeofenceData(){
        ArrayList<GeofenceData> list = new ArrayList<GeofenceData>();

        for (Map.Entry<String, Geometry> e : fComplexGeometries.entrySet()) {
            GeofenceData gd = new GeofenceData();
            String key = e.getKey();
            Geometry value = e.getValue();
            Coordinate[] c = value.getCoordinates();

            for(int i=0; i<c.length; i++)
                gd.makepoint(c[i].x,c[i].y);

            gd.setGrp_id(key);
            list.add(gd);

        }

        return list;
    }

    @Override
    public String getMetadataVersion() {
        return fMetadataVersion;
    }

    @Override
    public String getDataVersion(String id) {
        return ((GroupNode) getNode(id)).getDataHash();
    }

    @Override
    public String getResourceVersion() {
        return fResourceVersion;
    }

    @Override
    public ChunkInputStream open(String path, int dataLengthHint) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(path).openConnection();
        return new ChunkInputStream(http.getInputStream(),
                dataLengthHint <= 0 ? http.getContentLength() : dataLengthHint);
    }


    @Override
    public String getDataDownloadPath(String id) {
        StringBuffer sb = new StringBuffer(fDataDownloadPath);
        sb.append(id).append(".chunk");

        return sb.toString();
    }

    @Override
    public String getResourceDownloadPath() {
        StringBuffer sb = new StringBuffer(fResourceDownloadPath);
        sb.append(fResourceName).append(".chunk");

        return sb.toString();
    }


    /**
     * Asks the server for metadata, sending the currently loaded metaVer. It returns the whole
     * parsed response unless its message holds an error, and null on error or any exception. A
     * non-null result can be passed to retrieveOnlineMetadata as newMetadata.
     */
    @Override
    public Object getNewVersion() {
        try {
            //request to server
            LineMapPropertyHelper.URLBuilder urlBuilder = LineMapPropertyHelper.getMetadataURL();
            urlBuilder.addParameter("caller", LineMapPropertyHelper.getApiCaller());
            urlBuilder.addParameter("nationCode", Integer.valueOf(392));
            urlBuilder.addParameter("output", "json");
            urlBuilder.addParameter("geofence", "true");
            urlBuilder.addParameter("langs", LineMapApplication.systemLanguage);
            urlBuilder.addParameter("metaVer", fMetadataVersion);
            
            HttpRequest http = (HttpRequest) HttpRequestHelper.get(MACManager.getEncryptUrl(urlBuilder.assembleURLString()));
            JsonParser jp = new JsonParser();
            JsonElement element = jp.parse(new InputStreamReader(http.stream(), "utf-8"));
            if(!element.getAsJsonObject().getAsJsonObject("message").has("error")){
                return element;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A null or non-JsonElement newMetadata triggers a fresh request, where metaVer is sent only
     * when currentVersion is not null. Either way, an error in "message" throws, and otherwise
     * "message.result" becomes the new metadata.
     */
    public static Metadata retrieveOnlineMetadata(ChunkDataManager cdm, String currentVersion,
            Object newMetadata) throws Exception {
        JsonElement json = null;
        if(newMetadata != null && newMetadata instanceof JsonElement){
            json =  (JsonElement)newMetadata;
        } else{
            //request to server
            LineMapPropertyHelper.URLBuilder urlBuilder = LineMapPropertyHelper.getMetadataURL();
            urlBuilder.addParameter("caller", LineMapPropertyHelper.getApiCaller());
            urlBuilder.addParameter("nationCode", Integer.valueOf(392));
            urlBuilder.addParameter("output", "json");
            urlBuilder.addParameter("geofence", "true");
            urlBuilder.addParameter("langs", LineMapApplication.systemLanguage);
            if(currentVersion != null){
                urlBuilder.addParameter("metaVer", currentVersion);
            }

            HttpRequest http = (HttpRequest) HttpRequestHelper.get(MACManager.getEncryptUrl(urlBuilder.assembleURLString()));
            JsonParser jp = new JsonParser();
            json = jp.parse(new InputStreamReader(http.stream(), "utf-8"));
        }
        JsonObject message = json.getAsJsonObject().getAsJsonObject("message");
        if(message.has("error")){
            throw new RuntimeException();
        }
        return new OnlineMetadata(cdm, message.getAsJsonObject("result"), getNipsNotSupportedSet(cdm));
    }

    
    /**
     * Collects the ids whose "use" is not 1, so those complexes are later marked as not supported.
     * It then writes the raw "ips_status" array to nipsUseInfo.json. An exception returns whatever
     * ids were gathered so far. The file is written only after the loop, so a failed write still
     * returns the full set.
     */
    private static HashSet<String> getNipsNotSupportedSet(ChunkDataManager cdm) throws Exception {
        HashSet<String> set = new HashSet<String>();
        try {
            HttpRequest http = (HttpRequest) HttpRequestHelper.get(MACManager.getEncryptUrl(LineMapPropertyHelper
                    .getGpopDomain() + "/linemap/linemap/vesta.json?clxId=-1"));
            JsonParser jp = new JsonParser();
            JsonElement json = jp.parse(new InputStreamReader(http.stream(), "utf-8"));
            JsonArray ja = json.getAsJsonObject().getAsJsonArray("ips_status");
            for (JsonElement je : ja) {
                JsonObject item = je.getAsJsonObject();
                String id = item.get("clxId").getAsString();
                if (item.get("use").getAsInt() != 1) {
                    set.add(id);
                }
            }

            FileOutputStream fos = new FileOutputStream(new File(cdm.getNipsMetadataDir(),
                    "nipsUseInfo.json"));
            fos.write(ja.toString().getBytes("utf-8"));
            fos.close();
        } catch (Exception e) {
        }
        return set;
    }
}
