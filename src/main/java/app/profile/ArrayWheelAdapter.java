/*
 * Exposes a List to a wheel picker by position, count and lookup.
 */
package app.profile;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter {

	private List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		// A wheel that asks past either end gets an empty string instead of an exception.
		return "";
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int indexOf(Object o) {
		return items.indexOf(o);
	}
}
