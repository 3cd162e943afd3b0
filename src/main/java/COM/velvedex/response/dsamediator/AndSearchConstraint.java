package com.velvedex.response.dsamediator;

import java.util.Vector;

/**
 * The terms of a filter <code>Name = 'value' AND Name2 = 'value2' ...</code>.
 * A value is quoted with ' or " and may contain AND; an unquoted value ends at white space.
 */
public class AndSearchConstraint {
	private Vector constraints = new Vector();

	public void SetSearchConstraints(String filter) {
		constraints = new Vector();
		int n = filter.length();
		int i = skipSpace(filter, 0);
		while (i < n) {
			if (filter.regionMatches(true, i, "AND", 0, 3) && (i + 3 == n || Character.isWhitespace(filter.charAt(i + 3)))) {
				i = skipSpace(filter, i + 3);
				continue;
			}
			int start = i;
			while (i < n && !Character.isWhitespace(filter.charAt(i)) && "=<>!".indexOf(filter.charAt(i)) < 0)
				i++;
			String name = filter.substring(start, i);
			i = skipSpace(filter, i);
			while (i < n && "=<>!".indexOf(filter.charAt(i)) >= 0)
				i++;
			i = skipSpace(filter, i);
			String value;
			if (i < n && (filter.charAt(i) == '\'' || filter.charAt(i) == '"')) {
				int end = filter.indexOf(filter.charAt(i), i + 1);
				if (end < 0)
					end = n;
				value = filter.substring(i + 1, end);
				i = Math.min(end + 1, n);
			} else {
				start = i;
				while (i < n && !Character.isWhitespace(filter.charAt(i)))
					i++;
				value = filter.substring(start, i);
			}
			constraints.addElement(new SearchConstraint(name, value));
			i = skipSpace(filter, i);
		}
	}

	private static int skipSpace(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return i;
	}

	/** The constraints on that name, or null when the filter has none. */
	public Vector GetSearchConstraintsByName(String name) {
		Vector found = new Vector();
		for (int i = 0; i < constraints.size(); i++) {
			SearchConstraint sc = (SearchConstraint) constraints.elementAt(i);
			if (sc.getName().equals(name))
				found.addElement(sc);
		}
		return found.isEmpty() ? null : found;
	}
}
