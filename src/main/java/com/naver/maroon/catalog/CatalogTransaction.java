/*
 * Unit of work on a catalog. It creates, updates and deletes nodes by id, searches by type names
 * or by a text value under a parent, and lists children or roots. Work ends with commit or
 * rollback, then close. It does not extend DataTransaction, so it has no isClosed query.
 */
package com.naver.maroon.catalog;

import java.util.List;

public interface CatalogTransaction
{

	boolean isWritable();

	boolean isReadOnly();

	long createCatalogNode(CatalogNode node) throws Exception;

	boolean updateCatalogNode(long nodeId, CatalogNode node) throws Exception;

	boolean deleteCatalogNode(long nodeId) throws Exception;

	CatalogIterator findCatalogNodes(String[] typeNames, long parentId, boolean recursive, long limit, int skip)
			throws Exception;

	CatalogIterator findCatalogNodes(String value, long parentId, boolean recursive, String[] typeNames, int flags,
			long limit, int skip) throws Exception;

	CatalogIterator findCatalogNodes(String value, long parentId, int flags) throws Exception;

	List<CatalogNode> getCatalogNodes(long parentId) throws Exception;

	List<CatalogNode> getRootCatalogNodes() throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	void close() throws Exception;

}
