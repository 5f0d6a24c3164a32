/*
 * State of one transaction level: an attribute map created on first write, and the ordered list of
 * tasks to commit or roll back. Most access is synchronized on the item.
 */
package com.welmevio.mutil.spec.transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TransactionContextItem implements Cloneable {
	private Map<String, Object> attributes;
	private List<TransactionTask> tasks = new ArrayList<TransactionTask>();

	void onPop() {
	}

	@Override
	public Object clone() {
		try {
			// Object.clone is shallow, so a clone shares the attribute map and task list with the
			// original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error("This should never happen!");
		}
	}

	synchronized Object getAttribute(String attname) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(attname);
	}

	synchronized void setAttribute(String attname, Object value) {
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
		attributes.put(attname, value);
	}

	synchronized void resetAttribute(String attname) {
		if (attributes == null) {
			return;
		}
		attributes.remove(attname);
	}

	synchronized void addTask(TransactionTask task) {
		tasks.add(task);
	}

	synchronized List<TransactionTask> getTasks() {
		// Returns the live list, not a copy, so changes made through it affect this item.
		return tasks;
	}

	synchronized void clearTasks() {
		tasks.clear();
	}

	public void addTasks(List<TransactionTask> tasks) {
		this.tasks.addAll(tasks);
	}
}
