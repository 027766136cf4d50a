package com.zalrotia.toudh.ui;

import com.zalrotia.toudh.model.Category;

import java.util.Comparator;

/**
 * Raw Comparator: any object that is not a Category throws ClassCastException.
 */
public class CategoryComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		return this.compareCategories((Category) o1, (Category) o2);
	}

	public int compareCategories(Category category1, Category category2) {
		// Sorts by ascending sortOrder.
		return category1.getSortOrder() - category2.getSortOrder();
	}
}
