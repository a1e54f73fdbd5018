/*
 * Pairs a column name with a sort direction, ASC (0) or DESC (1).
 */
package com.welvodex.android.cdac.managedobjectstorage;

public class SortDescriptor {

	public static final int	ASC		= 0;

	public static final int	DESC	= 1;

	protected int			mSort	= ASC;

	protected String		mColumnName	= null;

	public SortDescriptor(String columnName, int sort) {
		mSort = sort;
		mColumnName = columnName;
	}
}
