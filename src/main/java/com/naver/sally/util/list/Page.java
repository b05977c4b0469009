/*
 * Holds one fixed-size slice of a paged list: its index, slice size, load state, loaded models and
 * raw data. It maps absolute list positions to offsets in its model list. PagingAdapter creates
 * pages and reads their state and models by absolute position.
 */
package com.naver.sally.util.list;

import java.util.List;

public class Page {

	public enum State {
		InQueue,
		Loading,
		Loaded,
		Canceled
	}

	private final int fPageIndex;

	private int fItemsPerPage;

	private State fState = State.InQueue;

	/**
	 * Stays null until setModels is called, and getModel returns null until then.
	 */
	private List fModels;

	private Object fRawData;

	public Page(int pageIndex, int itemsPerPage) {
		fPageIndex = pageIndex;
		fItemsPerPage = itemsPerPage;
	}

	public int getPageIndex() {
		return fPageIndex;
	}

	public State getState() {
		return fState;
	}

	public void setState(State state) {
		fState = state;
	}

	public Object getModel(int position) {
		if (fModels == null)
			return null;

		// Example: position 25 in page 2 with 10 items per page gives offset 5. A position outside
		// fModels makes get throw.
		final int index = position - fPageIndex * fItemsPerPage;
		return fModels.get(index);
	}
	
	public int getFirstIndex() {
		return fPageIndex * fItemsPerPage;
	}

	public int getLastIndex() {
		// Inclusive, and it can lie beyond the list's end on the final page.
		return getFirstIndex() + fItemsPerPage - 1;
	}

	public int getItemsPerPage() {
		return fItemsPerPage;
	}

	public void setModels(List models) {
		fModels = models;
	}

	public void setRawData(Object data) {
		fRawData = data;
	}

	public Object getRawData() {
		return fRawData;
	}

}
