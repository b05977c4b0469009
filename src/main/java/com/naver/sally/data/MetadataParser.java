/*
 * Turns a parsed metadata JSON response into version strings, a download host, a resource chunk
 * name and hash, a table of vector data hashes and sizes, and a tree of region nodes. parse must
 * run before any getter, which returns null until then. Inside parse the data table is filled
 * before the tree is built, because every "group" node takes its hash and size from that table.
 * save writes back the same JSON element that parse kept.
 */
package com.naver.sally.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.naver.map.model.BuildingNode;
import com.naver.map.model.CityNode;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.ContainerNode;
import com.naver.map.model.CountryNode;
import com.naver.map.model.GroupNode;
import com.naver.map.model.InternationalName;
import com.naver.map.model.Node;
import com.naver.map.model.TownNode;
import com.naver.map.model.ZoneNode;
import com.naver.maroon.util.JsonHelper;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class MetadataParser {

    /**
     * Keyed by a vector item's name with its ".chunk" suffix removed. parse replaces the whole map
     * before the node tree is built.
     */
    private Map<String, DataInfo> fDataInfos = new HashMap<String, DataInfo>();
    private String fResourceName;
    private String fDataVersion;
    private ContainerNode fRootNode;
    private String fResourceVersion;
    private String fResourceHash;
    private String fMetaVersion;
    private String fRegionVersion;
    private String fHost;

    /**
     * Kept only so save can write out the exact element that was parsed.
     */
    private JsonElement fJson;


    /**
     * Requires "common", "download" and "regionList" objects at the top level. A missing member or
     * a value of the wrong JSON type makes the Gson accessors throw, and parsing stops partway.
     */
    public void parse(JsonElement result) {
        fJson = result;
        JsonObject jo = result.getAsJsonObject();
        JsonObject common = jo.getAsJsonObject("common");
        JsonObject download = jo.getAsJsonObject("download");
        JsonObject regionList = jo.getAsJsonObject("regionList");

        // Only the first entry of hostList is used. An empty list throws
        // IndexOutOfBoundsException.
        fHost = common.get("hosts").getAsJsonObject().getAsJsonArray("hostList").get(0).getAsString();
        JsonObject versionJO = common.getAsJsonObject("lastVersion");
        fMetaVersion = versionJO.get("metaVersion").getAsString();
        fDataVersion = versionJO.get("dataVersion").getAsString();
        fResourceVersion = versionJO.get("resourceVersion").getAsString();
        fRegionVersion = versionJO.get("regionVersion").getAsString();


        parseResourceInfo(download.getAsJsonObject("resource"));
        // This has to come before parseNode, because group nodes look up their codes in this map
        // and are dropped when no entry is found.
        fDataInfos = getDataInfos(download.getAsJsonObject("data"));
        // The cast assumes the top of regionList has a container type such as "country". Any other
        // type fails the cast or, for an unknown type, throws.
        fRootNode = (ContainerNode) parseNode(regionList, null);
    }

    /**
     * Creates missing parent directories, then writes the kept JSON as one compact UTF-8 line. Any
     * exception ends the method quietly.
     */
    public void save(File metadataFile) {
        try {
            metadataFile.getParentFile().mkdirs();
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();
            PrintStream ps = new PrintStream(metadataFile, "utf-8");
            ps.println(gson.toJson(fJson));
            ps.close();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only items of type "vector" and keys them by the name up to the last ".chunk". For
     * example, "A1.chunk" gives the key "A1". A name without ".chunk" makes lastIndexOf return -1,
     * and substring throws. A missing size becomes 0, and a repeated key keeps the later item.
     */
    private Map<String, DataInfo> getDataInfos(JsonObject jo) {
        Map<String, DataInfo> map = new HashMap<String, MetadataParser.DataInfo>();
        for (JsonElement je : jo.getAsJsonArray("itemList")) {
            JsonObject item = je.getAsJsonObject();
            String type = item.get("type").getAsString();
            String name = item.get("name").getAsString();
            String hash = item.get("hash").getAsString();
            long size = JsonHelper.getLong(item, "size", 0L);
            if ("vector".equals(type)) {
                String key = name.substring(0, name.lastIndexOf(".chunk"));
                DataInfo di = new DataInfo();
                di.fHash = hash;
                di.fSize = size;
                map.put(key, di);
            }
        }
        return map;
    }

    /**
     * Takes the first item of type "resource" and stops there. If there is none, the resource name
     * and hash stay null.
     */
    private void parseResourceInfo(JsonObject jo) {
        for (JsonElement je : jo.getAsJsonArray("itemList")) {
            JsonObject item = je.getAsJsonObject();
            String type = item.get("type").getAsString();
            String name = item.get("name").getAsString();
            String hash = item.get("hash").getAsString();
            if ("resource".equals(type)) {
                fResourceName = name.substring(0, name.lastIndexOf(".chunk"));
                fResourceHash = hash;
                break;
            }
        }
    }


    /**
     * Builds one node and recurses into its child list, passing the new node as the parent; the
     * returned children are ignored. The casts enforce the nesting country > city > town > group >
     * complex > building > zone, so a child under the wrong parent type throws ClassCastException.
     * The child lists of country, city, town and building nodes must be present, while group and
     * complex lists are optional.
     */
    private Node parseNode(JsonObject jo, ContainerNode parent) {
        String localNum = JsonHelper.getString(jo, "localNum", null);
        boolean searchTarget = JsonHelper.getBoolean(jo, "isSearchTarget", false);
        String code = JsonHelper.getString(jo, "code", null);
        String type = JsonHelper.getString(jo, "type", null);
        // "titleList" is required; when it is absent, the loop over a null array throws.
        InternationalName title = getInternationalTitle(jo, "titleList");

        Node common;
        if ("country".equals(type)) {
            ContainerNode node = new CountryNode<ContainerNode>(parent, code, localNum, searchTarget, title);
            for (JsonElement je : jo.getAsJsonArray("cityList")) {
                parseNode(je.getAsJsonObject(), node);
            }
            common = node;
        } else if ("city".equals(type)) {
            CityNode node = new CityNode(parent, code, localNum, searchTarget, title);
            for (JsonElement je : jo.getAsJsonArray("townList")) {
                parseNode(je.getAsJsonObject(), node);
            }
            common = node;
        } else if ("town".equals(type)) {
            TownNode node = new TownNode((CityNode) parent, code, localNum, searchTarget, title);
            for (JsonElement je : jo.getAsJsonArray("groupList")) {
                parseNode(je.getAsJsonObject(), node);
            }
            // A blank or missing town image is skipped here, while the shared step below calls
            // setImageUrl for every node, with null when there is no image.
            String imageURL = JsonHelper.getString(jo, "image", "");
            if (imageURL.trim().length() > 0) {
                node.setImageURL(imageURL);
            }
            common = node;
        } else if ("group".equals(type)) {
            // The group's code must match a vector data key. Without one the group and its whole
            // subtree are skipped, and the null return is ignored by the parent's loop.
            DataInfo di = fDataInfos.get(code);
            if (di == null) {
                Log.d("SALLY", "NO_SHAPE:" + code);
                return null;
            }
            GroupNode node = new GroupNode((TownNode) parent, code, localNum, searchTarget, title,
                    di.fHash, di.fSize);
            JsonArray list = jo.getAsJsonArray("complexList");
            if (list != null) {
                for (JsonElement je : list) {
                    parseNode(je.getAsJsonObject(), node);
                }
            }

            common = node;
        } else if ("complex".equals(type)) {
            ComplexNode node = new ComplexNode((GroupNode) parent, code, localNum, searchTarget,
                    title);

            JsonArray list = jo.getAsJsonArray("buildingList");
            if (list != null) {
                for (JsonElement je : list) {
                    parseNode(je.getAsJsonObject(), node);
                }
            }

            common = node;
        } else if ("building".equals(type)) {
            BuildingNode node = new BuildingNode((ComplexNode) parent, code, localNum,
                    searchTarget, title);

            for (JsonElement je : jo.getAsJsonArray("zoneList")) {
                parseNode(je.getAsJsonObject(), node);
            }

            common = node;
        } else if ("zone".equals(type)) {
            ZoneNode node = new ZoneNode((BuildingNode) parent, code, localNum, searchTarget, title);

            // Parsed only when it is not blank. Text that is not an integer throws
            // NumberFormatException.
            String zOrderString = JsonHelper.getString(jo, "entryZOrder", "");
            if (zOrderString.trim().length() > 0) {
                node.setDefaultComplexZOrder(Integer.parseInt(zOrderString));
            }

            common = node;
        } else {
            throw new RuntimeException();
        }

        String image = JsonHelper.getString(jo, "image", null);
        common.setImageUrl(image);
        
        // Joins the two times with " - ". For example, startTime "09:00" and endTime "18:00" give
        // "09:00 - 18:00". A missing part becomes empty, which gives a string such as " - 18:00".
        if (jo.has("bizhour") && !jo.get("bizhour").isJsonNull()) {
            JsonObject ho = jo.getAsJsonObject("bizhour");
            String hours = JsonHelper.getString(ho, "startTime", "") + " - " + JsonHelper.getString(ho, "endTime", "");
            common.setOpenHours(hours);
        }

        return common;
    }

    /**
     * Reads an array of {lang, title, fullTitle} objects. Each title is stored under its language,
     * and fullTitle is stored only when present.
     */
    private InternationalName getInternationalTitle(JsonObject jo, String memberName) {
        JsonArray ja = jo.getAsJsonArray(memberName);
        InternationalName name = new InternationalName();
        for (JsonElement je : ja) {
            JsonObject child = je.getAsJsonObject();
            String lang = child.get("lang").getAsString();
            String title = child.get("title").getAsString();
            name.setString(lang, title);

            String fullTitle = JsonHelper.getString(child, "fullTitle", null);

            if (fullTitle != null) {
                name.setFullNameString(lang, fullTitle);
            }
        }
        return name;
    }

    public String getResourceName() {
        return fResourceName;
    }

    public String getDataVersion() {
        return fDataVersion;
    }

    public ContainerNode getRootNode() {
        return fRootNode;
    }

    public String getResourceVersion() {
        return fResourceVersion;
    }

    public String getResourceHash() {
        return fResourceHash;
    }

    public String getMetaVersion() {
        return fMetaVersion;
    }

    public String getRegionVersion() {
        return fRegionVersion;
    }

    /**
     * Hash and size of one vector data chunk, later passed to the GroupNode constructor.
     */
    private class DataInfo {
        private String fHash;
        private long fSize;
    }

    public String getHost() {
        return fHost;
    }
}
