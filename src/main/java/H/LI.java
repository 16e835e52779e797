package H;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iteration helpers.
 */
public final class LI {

	private LI() {
	}

	/**
	 * Decides which items an iteration keeps.
	 */
	public interface Selector {
		boolean select(Object item);
	}

	/**
	 * Returns an iterator over the items that the selector accepts, in their order. The items are
	 * picked before the first next(), so the caller may change the underlying collection while it
	 * walks them.
	 */
	public static Iterator<Object> select(Iterator<?> items, Selector selector) {
		// The whole input is consumed here, so items is at its end on return.
		List<Object> picked = new ArrayList<>();
		while (items.hasNext()) {
			Object item = items.next();
			if (selector.select(item))
				picked.add(item);
		}
		return picked.iterator();
	}

	/**
	 * Walks a list from its last element to its first.
	 */
	public static class ReverseIterator implements Iterator<Object> {

		/**
		 * remove() keeps Iterator's default, which throws UnsupportedOperationException.
		 */
		private final ListIterator<?> it;

		public ReverseIterator(List<?> list) {
			// Starting at size puts the cursor after the last element, so previous() yields it
			// first.
			it = list.listIterator(list.size());
		}

		public boolean hasNext() {
			return it.hasPrevious();
		}

		public Object next() {
			return it.previous();
		}
	}
}
