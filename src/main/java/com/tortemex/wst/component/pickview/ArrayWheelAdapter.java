package com.tortemex.wst.component.pickview;

/**
 * 数组数据的滚轮适配器.
 * @param <T> the element type; items are shown by their toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	// 数据项
	private T items[];

	/**
	 * @param items the items; null (list not loaded) gives an empty wheel
	 */
	public ArrayWheelAdapter(T items[]) {
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		if (items != null && index >= 0 && index < items.length) {
			return items[index] == null ? "" : items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		if (items != null) {
			for (T item : items) {
				if (item != null && item.toString().length() > max) {
					max = item.toString().length();
				}
			}
		}
		return max;
	}
}
