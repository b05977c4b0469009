/*
 * Plain mutable CatalogNode that holds every attribute in fields, with setters, a copy constructor
 * and a client-data map created on first use. Equality and hash code depend only on the id, so two
 * nodes with the same id are equal even when other fields differ. Root status is not stored: it is
 * worked out from the path each time.
 */
package com.naver.maroon.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SimpleCatalogNode implements CatalogNode
{

	public SimpleCatalogNode()
	{
	}

	/**
	 * Copies every attribute from any CatalogNode; client data is not carried over, and isRoot
	 * follows from the copied path.
	 */
	public SimpleCatalogNode(CatalogNode node)
	{
		fId = node.getId();
		fEnabled = node.isEnabled();
		fTypeName = node.getTypeName();
		fTitle = node.getTitle();
		fDescription = node.getDescription();
		fSortHint = node.getSortHint();
		fKeywords = node.getKeywords();
		fPath = node.getPath();
		fParentId = node.getParentId();
		fData = node.getData();
		fContainer = node.isContainer();
	}

	@Override
	public long getId()
	{
		return fId;
	}

	@Override
	public String getTypeName()
	{
		return fTypeName;
	}

	@Override
	public String getTitle()
	{
		return fTitle;
	}

	@Override
	public String getDescription()
	{
		return fDescription;
	}

	@Override
	public float getSortHint()
	{
		return fSortHint;
	}

	@Override
	public String getKeywords()
	{
		return fKeywords;
	}

	/**
	 * @see CatalogNode#getPath()
	 */
	@Override
	public String getPath()
	{
		return fPath;
	}

	@Override
	public long getParentId()
	{
		return fParentId;
	}

	@Override
	public JsonElement getData()
	{
		return fData;
	}

	public void setId(long id)
	{
		fId = id;
	}

	public void setTypeName(String typeName)
	{
		fTypeName = typeName;
	}

	public void setTitle(String title)
	{
		fTitle = title;
	}

	public void setDescription(String description)
	{
		fDescription = description;
	}

	public void setSortHint(float sortHint)
	{
		fSortHint = sortHint;
	}

	public void setKeywords(String keywords)
	{
		fKeywords = keywords;
	}

	public void setPath(String path)
	{
		fPath = path;
	}

	public void setParentId(long parentId)
	{
		fParentId = parentId;
	}

	/**
	 * Takes a JsonObject although getData returns a JsonElement, so after construction only
	 * objects can be set; the copy constructor can hold any element.
	 */
	public void setData(JsonObject data)
	{
		fData = data;
	}

	@Override
	public Object getClientData(String key)
	{
		// Returns null both when the key is absent and before anything was ever put.
		return fClientData == null ? null : fClientData.get(key);
	}

	@Override
	public void putClientData(String key, Object obj)
	{
		// The map is created on the first put, so nodes that never get client data carry no map.
		if (fClientData == null)
		{
			fClientData = new HashMap<String, Object>();
		}
		fClientData.put(key, obj);
	}

	@Override
	public void clearClientData()
	{
		// Clearing keeps the map instance; a node never given client data stays without one.
		if (fClientData != null)
		{
			fClientData.clear();
		}
	}

	public void setEnabled(boolean enabled)
	{
		fEnabled = enabled;
	}

	@Override
	public boolean isEnabled()
	{
		return fEnabled;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Compares ids only, and accepts any CatalogNode implementation, not just this class.
		if (obj instanceof CatalogNode)
		{
			CatalogNode node = (CatalogNode) obj;
			return getId() == node.getId();
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// The cast keeps the low 32 bits of the id; for example, ids 1 and 4294967297 both hash to
		// 1. Equal ids always give equal hashes, as equals requires.
		return (int) getId();
	}

	@Override
	public boolean isRoot()
	{
		// A null or empty path means root; a path of "/" is non-empty, so it does not count as
		// root here.
		return fPath == null || fPath.isEmpty();
	}

	@Override
	public boolean isContainer()
	{
		return fContainer;
	}

	public void setContainer(boolean b)
	{
		fContainer = b;
	}

	/**
	 * Does nothing here; subclasses can override it.
	 */
	@Override
	public void initialized()
	{
		// overwrite, if necessary
	}

	private long fId;
	private String fTypeName;
	private String fTitle;
	private String fDescription;
	private float fSortHint;
	private String fKeywords;
	private String fPath;
	private long fParentId;
	private JsonElement fData;

	/**
	 * Nodes start enabled unless set otherwise.
	 */
	private boolean fEnabled = true;
	private boolean fContainer = false;

	/**
	 * Marked transient so serializers that honor the modifier, Gson by default among them, leave
	 * client data out.
	 */
	private transient Map<String, Object> fClientData = null;

}
