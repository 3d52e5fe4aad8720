/*
 * Tracks open fragment classes in two ways: per scope (MAIN, NAVIGATION) and in one history stack
 * ordered by when they were shown. pushEntry adds a target to its scope stack and to the history
 * after removing earlier entries of the same navigation kind. normalizeStack pops MAIN down to a
 * CardViewController and rebuilds the history from it. The pop methods change only the history or
 * only one scope stack, never both.
 */
package com.dalsabex.prometheus.core.ui;

import com.dalsabex.prometheus.core.controller.AboutFragment;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.controller.CustomPinGroupManagementController;
import com.dalsabex.prometheus.core.controller.CustomPinImportController;
import com.dalsabex.prometheus.core.controller.HelpController;
import com.dalsabex.prometheus.core.controller.ImprintController;
import com.dalsabex.prometheus.core.controller.IndexController;
import com.dalsabex.prometheus.core.controller.PinDetailFragment;
import com.dalsabex.prometheus.core.controller.PinShopScreen;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class NavigationStack implements Serializable {
	/**
	 * Each scope's stack is created on the first push into that scope.
	 */
	private final Map<Scope, Stack<Entry>> entriesByScope;
	/**
	 * Holds entries from all scopes, with the most recently pushed on top.
	 */
	private final Stack<Entry> history;

	public enum Scope {
		MAIN,
		NAVIGATION
	}

	/**
	 * Set by getNavigationKind. UNSPECIFIED targets never evict other entries by kind.
	 */
	public enum EntryKind {
		MENU_ITEM,
		EXTRA_CONTENT,
		CARD_VIEW,
		UNSPECIFIED
	}

	public class Entry implements Serializable {
		public Class<BaseFragment> targetType;
		public Scope scope;

	}

	public NavigationStack() {
		entriesByScope = new HashMap<Scope, Stack<Entry>>();
		history = new Stack<Entry>();
	}

	/**
	 * Returns the last entry removed from either stack, or null if nothing was removed. Example:
	 * with history [IndexController], pushing PinShopScreen (also MENU_ITEM) removes
	 * IndexController and returns it. The history becomes [PinShopScreen].
	 */
	public Entry pushEntry(Scope toScope, Class<BaseFragment> targetType) {

		Entry toAdd = new Entry();
		toAdd.targetType = targetType;
		toAdd.scope = toScope;

		EntryKind toAddNavigationKind = getNavigationKind(targetType);

		Entry deletedEntry = null;
		if (entriesByScope.containsKey(toScope)) {
			Stack<Entry> entries = entriesByScope.get(toScope);
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				// Eviction from the scope stack happens only by kind, so an UNSPECIFIED target can
				// coexist with any entry there.
				if (entry != null && !toAddNavigationKind.equals(EntryKind.UNSPECIFIED) && toAddNavigationKind.equals(getNavigationKind(entry.targetType))) {
					entries.remove(entry);
					deletedEntry = entry;
				}
			}
			entries.push(toAdd);
		} else {
			Stack<Entry> newStack = new Stack<Entry>();
			newStack.push(toAdd);
			entriesByScope.put(toScope, newStack);
		}

		// Bereinige History
		for (int i = 0; i < history.size(); i++) {
			Entry entry = history.get(i);
			// In the history, an entry with the same target class is removed whatever its kind, so
			// pushing a screen again moves it to the top.
			if (entry.targetType.equals(toAdd.targetType)) {
				history.remove(entry);
				deletedEntry = entry;
			}
			if (!toAddNavigationKind.equals(EntryKind.UNSPECIFIED)	&& toAddNavigationKind.equals(getNavigationKind(entry.targetType))) {
				history.remove(entry);
				deletedEntry = entry;
			}
		}
		history.push(toAdd);

		return deletedEntry;
	}

	/**
	 * Example: MAIN is [CardViewController, IndexController, AboutFragment] with AboutFragment on
	 * top. AboutFragment is popped; the new top, IndexController, is not a card view, so the loop
	 * continues. IndexController is popped, and CardViewController becomes the top. The history is
	 * then rebuilt as CardViewController followed by all NAVIGATION entries. If MAIN already has a
	 * card view on top, nothing changes.
	 */
	public void normalizeStack() {
		// Der History-Stack darf nur einen CardViewController enthalten,
		// dieser Controller soll immer allen anderen Controllern vorangehen
		boolean normalized = false;
		while (!normalized) {
			// peekEntry returns null when MAIN has no entry, which ends the loop: with no
			// CardViewController below, every MAIN entry is popped.
			Entry mainStackPeek = peekEntry(Scope.MAIN);
			if (mainStackPeek != null && !mainStackPeek.targetType.equals(CardViewController.class)) {
				Entry newMainTop = popEntryOf(Scope.MAIN);
				if (newMainTop != null && newMainTop.targetType.equals(CardViewController.class)) {
					history.clear();
					history.push(newMainTop);
					// Durch diese Aktion werden lediglich Navigations-Controller auf den History-Stack gelegt
					for (Entry navEntry : entriesByScope.get(Scope.NAVIGATION)) {
						history.push(navEntry);
					}
				} else {
					continue;
				}
			}
			normalized = true;
		}
	}

	/**
	 * Classes that are not listed map to UNSPECIFIED.
	 */
	public EntryKind getNavigationKind(Class<BaseFragment> targetType) {
		EntryKind result = EntryKind.UNSPECIFIED;
		if (targetType.equals(CustomPinGroupManagementController.class)
				|| targetType.equals(CustomPinImportController.class)
				|| targetType.equals(PinShopScreen.class)
				|| targetType.equals(IndexController.class)) {
			result = EntryKind.MENU_ITEM;
		}
		else if (targetType.equals(AboutFragment.class)
				|| targetType.equals(HelpController.class)
				|| targetType.equals(ImprintController.class)
				|| targetType.equals(PinDetailFragment.class)) {
			result = EntryKind.EXTRA_CONTENT;
		}
		else if (targetType.equals(CardViewController.class)) {
			result = EntryKind.CARD_VIEW;
		}
		return result;
	}

	/**
	 * Returns null when the history is empty.
	 */
	public Entry getCurrentEntry() {
		return !history.isEmpty() ? history.peek() : null;
	}

	/**
	 * Returns null both for a scope that was never pushed and for an emptied one.
	 */
	public Entry peekEntry(Scope fromScope) {
		return entriesByScope.containsKey(fromScope) && !entriesByScope.get(fromScope).isEmpty()
				? entriesByScope.get(fromScope).peek()
				: null;
	}

	/**
	 * Pops only the history; scope stacks keep the entry. Returns the new top, or null when the
	 * history is now or was already empty.
	 */
	public Entry popEntry() {
		if (!history.isEmpty()) {
			history.pop();
			return !history.isEmpty() ? history.peek() : null;
		}
		return null;
	}

	/**
	 * Pops only the given scope's stack; the history keeps the entry. Returns the new top of that
	 * stack, or null.
	 */
	public Entry popEntryOf(Scope fromScope) {
		if (entriesByScope.containsKey(fromScope)) {
			Stack<Entry> entryStack = entriesByScope.get(fromScope);
			if (!entryStack.isEmpty()) {
				entryStack.pop();
				return !entryStack.isEmpty() ? entryStack.peek() : null;
			}
		}
		return null;
	}

}
