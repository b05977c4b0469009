package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSelectable;

/**
 * Styling of a geospatial geometry.
 */
public abstract class NMLSymbolizer extends NMLObject
	implements NMLSelectable {

	/**
	 * Kept fixed so serialized symbolizers stay readable after edits to this class.
	 */
	private static final long serialVersionUID = -2361355958200531911L;

	/**
	 * symbolizer enabled state
	 */
	private boolean fEnabled = true;

	/**
	 * order of the symbolizer
	 */
	private Expression fOrder;

	/**
	 * title of the symbolizer
	 */
	private String fTitle;

	/**
	 * description about the symbolizer
	 */
	private String fDescription;

	/**
	 * Every setter fires a change, even when the new value equals the old one.
	 */
	public void setOrder(Expression order) {
		fOrder = order;
		fireNMLChange();
	}

	public Expression getOrder() {
		return fOrder;
	}

	/*
	 * (non-Javadoc)
	 * @see com.naver.maroon.nml.NMLSelectable#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
		fireNMLChange();
	}

	public void setTitle(String title) {
		fTitle = title;
		fireNMLChange();
	}

	public void setDescription(String description) {
		fDescription = description;
		fireNMLChange();
	}

	/*
	 * (non-Javadoc)
	 * @see com.naver.maroon.nml.NMLSelectable#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return fEnabled;
	}

	public String getTitle() {
		return fTitle;
	}

	public String getDescription() {
		return fDescription;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns null until a title is set.
		return getTitle();
	}
}
