/*
 * Fixes BeanLoader's bean type to an ArrayList of items, for answers shaped as lists.
 */
package com.lf.controler.tools.download.helper;

import java.util.ArrayList;

/**
 * A BeanLoader of a list; get() is always the list given to the constructor.
 */
public abstract class ListLoader<T> extends BeanLoader<ArrayList<T>> {

	public ListLoader(ArrayList<T> list) {
		super(list);
	}
}
