package app.priority;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

import com.google.android.datatransport.Priority;

/**
 * Immutable bidirectional mapping between {@link Priority} and integer values.
 */
public final class PriorityMapping {

	private static HashMap priorityToValue;
	private static SparseArray valueToPriority;

	/*
	 * initialize data structures
	 */
	static {
		valueToPriority = new SparseArray();
		priorityToValue = new HashMap();
		priorityToValue.put(Priority.DEFAULT, 0);
		priorityToValue.put(Priority.VERY_LOW, 1);
		priorityToValue.put(Priority.HIGHEST, 2);

		// Builds the reverse lookup from the forward map so both stay consistent.
		// SparseArray.append still handles keys arriving out of order from the HashMap.
		for (Priority p : (Set<Priority>) priorityToValue.keySet()) {
			valueToPriority.append(((Integer) priorityToValue.get(p)).intValue(),
					p);
		}
	}

	/**
	 * Returns the integer value of the given priority.
	 */
	public static int toInt(final Priority priority) {
		// Any priority not mapped above, including null, throws rather than returning a default.
		Integer i = (Integer) priorityToValue.get(priority);
		if (i == null)
			throw new IllegalStateException(
					"PriorityMapping is missing known Priority value "
							+ priority);
		return i.intValue();
	}

	/**
	 * Returns the priority for the given integer value.
	 */
	public static Priority valueOf(final int priorityValue) {
		// Only 0, 1 and 2 resolve; any other value throws.
		Priority p = (Priority) valueToPriority.get(priorityValue);
		if (p == null)
			throw new IllegalArgumentException("Unknown Priority for value "
					+ priorityValue);
		return p;
	}
}
