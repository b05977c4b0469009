/*
 * Carries out catalog reads and writes as HTTP requests to a remote service, with one endpoint
 * name per operation. Reads fetch a JSON array and convert each element to a CatalogNode in
 * toList, and findCatalogNodes wraps that list in an iterator. Writes post JSON and check a
 * response header named status for the value error, turning the returned message into a
 * RuntimeException. rollback, commit and close do nothing, so each write takes effect when its
 * request completes.
 */
package com.naver.maroon.nfs.catalog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.maroon.catalog.CatalogIterator;
import com.naver.maroon.catalog.CatalogNode;
import com.naver.maroon.catalog.CatalogTransaction;
import com.naver.maroon.util.JsonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NFSCatalogTransaction implements CatalogTransaction {

	/**
	 * Base service address; each operation appends a slash and its endpoint name.
	 */
	private final String fURL;
	/**
	 * When true, create, update and delete all throw before making any request.
	 */
	private final boolean fReadOnly;

	public NFSCatalogTransaction(String url, boolean readOnly) {
		fURL = url;
		fReadOnly = readOnly;
	}

	@Override
	public boolean isWritable() {
		return !fReadOnly;
	}

	@Override
	public boolean isReadOnly() {
		return fReadOnly;
	}

	@Override
	public void rollback() throws Exception {
	}

	@Override
	public void commit() throws Exception {
	}

	@Override
	public List<CatalogNode> getRootCatalogNodes() throws Exception {
		// No request method is set, so this is a GET, and the response body must be a JSON array.
		StringBuffer sb = new StringBuffer();
		sb.append(fURL).append("/").append("getRootCatalogNodes");
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString())
				.openConnection();
		return toList(conn.getInputStream());
	}

	@Override
	public List<CatalogNode> getCatalogNodes(long parentId) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(fURL).append("/").append("getCatalogNodes?parentId=")
				.append(parentId);
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString())
				.openConnection();
		return toList(conn.getInputStream());
	}

	/**
	 * Reads the stream as UTF-8 JSON and converts each array element with JsonHelper using this
	 * class's loader; a response that is not an array fails the cast. The reader is closed even
	 * when parsing fails.
	 */
	private List<CatalogNode> toList(InputStream is) throws IOException {
		InputStreamReader reader = new InputStreamReader(is, "utf-8");
		try {
			JsonParser parser = new JsonParser();
			JsonArray ja = (JsonArray) parser.parse(reader);
			List<CatalogNode> nodes = new ArrayList<CatalogNode>();
			for (JsonElement je : ja) {
				nodes.add(JsonHelper.fromJson(je, CatalogNode.class,
						getClass().getClassLoader()));
			}
			return nodes;
		} finally {
			reader.close();
		}
	}

	/**
	 * Wraps a list that is already fully fetched, so close has nothing to release and remove
	 * affects only the local list.
	 */
	private CatalogIterator toIterator(List<CatalogNode> list) {
		final Iterator<CatalogNode> iterator = list.iterator();
		return new CatalogIterator() {
			@Override
			public void remove() {
				iterator.remove();
			}

			@Override
			public CatalogNode next() {
				return iterator.next();
			}

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public void close() throws Exception {
			}
		};
	}

	@Override
	public CatalogIterator findCatalogNodes(String[] typeNames, long parentId,
			boolean recursive, long offset, int fetchSize) throws Exception {
		// Sends no query and mask 7, so only the type and parent filters narrow the search.
		return findCatalogNodes(null, parentId, recursive, typeNames,
				7, offset, fetchSize);
	}

	@Override
	public CatalogIterator findCatalogNodes(String query, long offset,
			int fetchSize) throws Exception {
		// Searches recursively from parent id 0 over all types and all fields.
		return findCatalogNodes(query, 0, true, null, 7, offset, fetchSize);
	}

	@Override
	public CatalogIterator findCatalogNodes(String query, long parentId,
			boolean recursive, String[] typeNames, int searchMask, long offset,
			int fetchSize) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(fURL).append("/").append("findCatalogNodes?parentId=")
				.append(parentId);
		sb.append("&recursive=").append(recursive);
		// Type names are joined with commas as they are, while the query text is URL-encoded.
		if (typeNames != null) {
			sb.append("&typeNames=").append(toParameter(typeNames));
		}
		if (query != null) {
			sb.append("&query=").append(URLEncoder.encode(query, "utf-8"));
		}
		// mask bits: 1 = keywords, 2 = title, 4 = description; 7 searches all fields
		if (searchMask != 7) {
			// Mask 5, for example, gives queryFields of keywords,description, while mask 0 sends
			// an empty queryFields value.
			List<String> queryFields = new ArrayList<String>();
			if ((searchMask & 1) == 1) {
				queryFields.add("keywords");
			}
			if ((searchMask & 2) == 2) {
				queryFields.add("title");
			}
			if ((searchMask & 4) == 4) {
				queryFields.add("description");
			}
			sb.append("&queryFields=").append(toParameter(queryFields));
		}
		sb.append("&offset=").append(offset).append("&fetchSize=")
				.append(fetchSize);
		// Prints the full request URL to standard output on every search.
		System.out.println(sb.toString());
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString())
				.openConnection();
		return toIterator(toList(conn.getInputStream()));
	}

	/**
	 * Joins with commas, adding a separator only after the first value: ["a","b"] gives a,b and
	 * empty input gives an empty string.
	 */
	private String toParameter(List<String> params) {
		StringBuffer sb = new StringBuffer();
		for (String param : params) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(param);
		}
		return sb.toString();
	}

	/**
	 * Same joining for arrays; a null element appears as the text null.
	 */
	private String toParameter(String[] params) {
		StringBuffer sb = new StringBuffer();
		for (String param : params) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(param);
		}
		return sb.toString();
	}

	/**
	 * POSTs the node as UTF-8 JSON with an explicit Content-Length and reads the body before
	 * checking the status header. On success the body must be a bare JSON number, which is
	 * returned as the new id.
	 */
	@Override
	public long createCatalogNode(CatalogNode node) throws Exception {
		if (fReadOnly) {
			throw new RuntimeException();
		}
		byte[] buffer = JsonHelper.toJson(node).toString().getBytes("utf-8");
		StringBuffer sb = new StringBuffer();
		sb.append(fURL).append("/").append("createCatalogNode");
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString())
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Content-Length", String.valueOf(buffer.length));
		OutputStream os = conn.getOutputStream();
		os.write(buffer, 0, buffer.length);
		os.flush();
		// getInputStream throws an IOException for HTTP error codes, so only error replies sent
		// with a success code reach the status check.
		JsonParser parser = new JsonParser();
		InputStreamReader reader = new InputStreamReader(
				conn.getInputStream(), "utf-8");
		JsonElement je;
		try {
			je = parser.parse(reader);
		} finally {
			reader.close();
		}
		// An error status turns the body's message field into the exception text, with "Unknown
		// Exception!" passed as the fallback.
		if ("error".equals(conn.getHeaderField("status"))) {
			throw new RuntimeException(JsonHelper.getString(
					je.getAsJsonObject(), "message", "Unknown Exception!"));
		}
		return je.getAsLong();
	}

	/**
	 * Issues a GET with the id in the query string; reading the status header sends the request.
	 * Returns true whenever no error status comes back.
	 */
	@Override
	public boolean deleteCatalogNode(long id) throws Exception {
		if (fReadOnly) {
			throw new RuntimeException();
		}
		StringBuffer sb = new StringBuffer();
		sb.append(fURL).append("/").append("deleteCatalogNode?id=").append(id);
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString())
				.openConnection();
		if ("error".equals(conn.getHeaderField("status"))) {
			JsonParser parser = new JsonParser();
			JsonObject jo = parser.parse(
					new InputStreamReader(conn.getInputStream(), "utf-8"))
					.getAsJsonObject();
			throw new RuntimeException(JsonHelper.getString(jo, "message",
					"Unknown Exception!"));
		}
		conn.disconnect();
		return true;
	}

	/**
	 * Posts the node's JSON with the id in the query string. Unlike create, the success body is
	 * never read, and true is returned unless the status header says error.
	 */
	@Override
	public boolean updateCatalogNode(long id, CatalogNode node)
			throws Exception {
		if (fReadOnly) {
			throw new RuntimeException();
		}
		byte[] buffer = JsonHelper.toJson(node).toString().getBytes("utf-8");
		StringBuffer sb = new StringBuffer();
		sb.append(fURL).append("/").append("updateCatalogNode?id=").append(id);
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString())
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Content-Length", String.valueOf(buffer.length));
		OutputStream os = conn.getOutputStream();
		os.write(buffer, 0, buffer.length);
		os.flush();
		if ("error".equals(conn.getHeaderField("status"))) {
			JsonParser parser = new JsonParser();
			JsonObject jo = parser.parse(
					new InputStreamReader(conn.getInputStream(), "utf-8"))
					.getAsJsonObject();
			throw new RuntimeException(JsonHelper.getString(jo, "message",
					"Unknown Exception!"));
		}
		conn.disconnect();
		return true;
	}

	@Override
	public void close() throws Exception {
	}
}
