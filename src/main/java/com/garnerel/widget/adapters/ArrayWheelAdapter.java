/*
 * Wraps an array as WheelView's item source; getItemText turns items into text.
 */
package com.garnerel.widget.adapters;

import android.content.Context;

/**
 * 滚轮的数组数据源
 */
public class ArrayWheelAdapter<T> {
	private Context context;
	private T[] items;
	private int itemResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Kept for the item look; WheelView draws the item texts itself.
	 */
	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			// Null outside the array, empty text for a null item, otherwise toString.
			return null;
		}
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
