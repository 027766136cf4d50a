/*
 * Orders categories by ascending sort order by subtracting the two values.
 */
package com.zalrotia.toudh.ui;

import com.zalrotia.toudh.model.Category;

import java.util.Comparator;

public class CategoryComparator implements Comparator<Category> {
	@Override
	public int compare(Category category1, Category category2) {
		return this.compareCategories(category1, category2);
	}

	public int compareCategories(Category category1, Category category2) {
		// For sort orders 3 and 7 this gives -4, so category1 comes first; equal sort orders give
		// 0.
		return category1.getSortOrder() - category2.getSortOrder();
	}
}
