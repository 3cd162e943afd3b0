package com.velvedex.response.dsamediator;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The terms of a filter <code>Name = 'value' AND Name2 = 'value2' ...</code>.
 * A value is quoted with ' or " and may contain AND; an unquoted value ends at white space.
 */
public class AndSearchConstraint {
	private static final Pattern TERM = Pattern.compile(
		"(\\w+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|(\\S+))\\s*(?:AND\\s+|$)", Pattern.CASE_INSENSITIVE);

	private Vector constraints = new Vector();

	public void SetSearchConstraints(String filter) {
		constraints = new Vector();
		Matcher m = TERM.matcher(filter);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			constraints.addElement(new SearchConstraint(m.group(1), value));
		}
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
