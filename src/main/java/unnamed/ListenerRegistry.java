/*
 * Keeps an ordered list of ItemsBinder listeners for subclasses and calls each one with an item
 * list, an action code and extras.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenerRegistry<T> {

	protected List<ItemsBinder<T>> listeners = new ArrayList<ItemsBinder<T>>();

	/**
	 * 注册监听器，其内会把这个监听器加到一个list里面，
	 * 在对外暴露的方法中会遍历数组。
	 */
	public void addListener(ItemsBinder<T> l) {
		// There is no duplicate check: a listener added twice is notified twice, and
		// removeListener drops only one of its entries.
		if (listeners != null)
			listeners.add(l);
	}

	/**
	 * 移除监听器
	 */
	public void removeListener(ItemsBinder<T> l) {
		if (listeners != null)
			listeners.remove(l);
	}

	/**
	 * 通知监听器
	 */
	public void notifyListeners(List<T> items, int action, Object extras) {
		if (listeners != null) {
			// Loops over the live list, so a listener must not add or remove listeners from inside
			// onItemsChanged.
			for (ItemsBinder<T> binder : listeners)
				binder.onItemsChanged(items, action, extras);
		}
	}

	/**
	 * 清空监听器
	 */
	public void clearListeners() {
		if (listeners != null)
			listeners.clear();
	}
}
