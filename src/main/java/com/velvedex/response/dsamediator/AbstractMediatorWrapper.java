/*
 * One element of the mediated system: the bag supplies type, key and optional display name,
 * populate fills an ordered map of vars, and the bag reads then releases it. The identifier is
 * built on first request and cached, so a display name computed then stays fixed.
 * getCorbaOrgNodeData copies only the vars the field constraints name into a
 * CorbaOrgNodeDataWrapper, which turns each value into a string.
 */
package com.velvedex.response.dsamediator;

import com.velvedex.response.corbadsa.CorbaOrgNodeData;
import com.velvedex.response.corbadsa.CorbaOrgNodeDataWrapper;
import com.velvedex.response.corbadsa.CorbaOrgNodeIdentifier;
import com.velvedex.response.corbadsa.FieldConstraints;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element of the mediated system: its key, the vars that populate() sets and its identifier.
 */
public abstract class AbstractMediatorWrapper {
	private AbstractMediatorBag mediatorBag;
	private String typeName;
	private String key;
	private String displayName;
	private Map vars = new LinkedHashMap();
	private CorbaOrgNodeIdentifier corbaOrgNodeIdentifier;

	public AbstractMediatorWrapper(AbstractMediatorBag mediatorBag_, String typeName_, String key_, String displayName_) {
		mediatorBag = mediatorBag_;
		typeName = typeName_;
		key = key_;
		displayName = displayName_;
	}

	/** The display name when none is given at construction. */
	public abstract String getComputedDisplayName();

	/** Sets the vars of this element. */
	public abstract void populate() throws Exception;

	/** Frees what populate() holds. */
	public abstract void release();

	public AbstractMediatorBag getMediatorBag() {
		return mediatorBag;
	}

	public String getKey() {
		return key;
	}

	public void setVar(String name, Object value) {
		// Setting a name again replaces its value but keeps its first place in the output order.
		vars.put(name, value);
	}

	public CorbaOrgNodeIdentifier getCorbaOrgNodeIdentifier() {
		if (corbaOrgNodeIdentifier == null) {
			corbaOrgNodeIdentifier = new CorbaOrgNodeIdentifier(
				displayName != null ? displayName : getComputedDisplayName(), key, typeName);
		}
		return corbaOrgNodeIdentifier;
	}

	public void setCorbaOrgNodeIdentifier(CorbaOrgNodeIdentifier coni) {
		// Replaces the cached identifier, which getCorbaOrgNodeData then uses for type, name and
		// key.
		corbaOrgNodeIdentifier = coni;
	}

	/** The identifier and the vars asked for ("*" asks for all). */
	public CorbaOrgNodeData getCorbaOrgNodeData(FieldConstraints fieldConstraints) {
		CorbaOrgNodeIdentifier coni = getCorbaOrgNodeIdentifier();
		CorbaOrgNodeDataWrapper condw = new CorbaOrgNodeDataWrapper(coni.typeName, coni.displayName, coni.key);
		Iterator names = vars.keySet().iterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			if (isAskedFor(name, fieldConstraints))
				condw.setVar(name, vars.get(name));
		}
		return condw.getCorbaOrgNodeData();
	}

	/**
	 * A "*" anywhere in the list admits every var, while an empty list admits none;
	 * fieldConstraints must not be null.
	 */
	private static boolean isAskedFor(String name, FieldConstraints fieldConstraints) {
		String[] fields = fieldConstraints.fieldNames;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].equals("*") || fields[i].equals(name))
				return true;
		}
		return false;
	}
}
