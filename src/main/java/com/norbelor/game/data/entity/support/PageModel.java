/*
 * One page of results: its items, a size and a flag for whether the end was reached; data starts
 * as an empty list rather than null.
 */
package com.norbelor.game.data.entity.support;

import java.util.ArrayList;
import java.util.List;

public class PageModel<T> {
	public int size;
	public boolean reachEnd;
	public List<T> data = new ArrayList<T>();
}
