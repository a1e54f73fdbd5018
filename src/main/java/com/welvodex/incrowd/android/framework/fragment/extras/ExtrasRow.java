package com.welvodex.incrowd.android.framework.fragment.extras;

/**
 * A list item for Extras lists. It holds a content object, the header text
 * taken from the object's section value, the title text, and whether the
 * header should be displayed for this row.
 * @param <T> The type of content object this row contains
 */
public class ExtrasRow<T> {
	/**
	 * createRows computes showHeader. headerText is "" when sections are off, and titleText may be
	 * null.
	 */
	public ExtrasRow(T content, String headerText, String titleText, boolean showHeader) {
		this.content = content;
		this.headerText = headerText;
		this.titleText = titleText;
		this.showHeader = showHeader;
	}

	private final T content;

	private final String headerText;

	private final String titleText;

	private final boolean showHeader;

	/**
	 * @return The content item of generic type stored by this row
	 */
	public T getContent() {
		return content;
	}

	/**
	 * @return The string value that was used to group the object stored in this row
	 */
	public String getHeaderText() {
		return headerText;
	}

	/**
	 * @return The value of the content object that will be used as the title for the row
	 */
	public String getTitleText() {
		return titleText;
	}

	/**
	 * @return Whether or not this row should display the header text
	 */
	public boolean showHeader() {
		return showHeader;
	}
}
