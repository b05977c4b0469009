package com.naver.maroon.catalog;

import com.google.gson.JsonElement;
import com.naver.maroon.util.JsonAdapter;

/**
 * A catalog entry linked to its parent by id. SimpleCatalogNode treats a null or empty path as
 * root.
 */
public interface CatalogNode extends JsonAdapter
{

	long getId();

	String getTypeName();

	String getTitle();

	String getDescription();

	float getSortHint();

	String getKeywords();

	/**
	 * Any path element will be separated by a '/' character.
	 * 
	 * <pre>
	 *     /Folder1/Folder2/
	 *     /Folder
	 *     /
	 * </pre>
	 * 
	 * The path may be <code>null</code> or the empty string for nodes that are
	 * not contained in another node. In fact, <code>null</code> is returned by
	 * default by implementations of this interface.
	 * 
	 * @return the path of this node or <code>null</code> if no parent exists.
	 */
	String getPath();

	long getParentId();

	JsonElement getData();

	/**
	 * Client data is per-instance scratch storage. SimpleCatalogNode keeps it transient and does
	 * not copy it into a new node.
	 */
	Object getClientData(String key);

	void putClientData(String key, Object obj);

	void clearClientData();

	boolean isEnabled();

	boolean isRoot();

	/**
	 * Returns <code>true</code> if catalog nodes of this type have child nodes.
	 * 
	 * @return <code>true</code> if catalog nodes of this type have child nodes.
	 */
	boolean isContainer();

}
