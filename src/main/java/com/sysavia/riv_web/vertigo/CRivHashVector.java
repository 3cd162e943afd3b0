package com.sysavia.riv_web.vertigo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class CRivHashVector extends Hashtable<Object, Object>{

	private Vector<Object> m_Keys;

	// default constructor
	public CRivHashVector() {
		super();
		m_Keys = new Vector<Object>();
	}

	// constructor specifying the initial capacity
	public CRivHashVector(int initialCapacity) {
		super(initialCapacity);
		m_Keys = new Vector<Object>(initialCapacity);
	}

	// add an object in with a particular key. If an equivalent key is
	// already in the hashtable, nothing changes and the existing object
	// is returned
	public synchronized Object put(Object key, Object value) {
		boolean inTable = this.containsKey(key);

		Object retVal = this.get(key);

		// sometimes, occassionally, one never knows why, this get
		// screwed up...
		if (m_Keys == null) {
			m_Keys = new Vector<Object>();
		}

		if (!inTable) {
			super.put(key, value);
			m_Keys.addElement(key);
		}

		return retVal;
	}

	// add an object in with a particular key, replacing an old object
	// If an equivalent key already exists, the object stored under that
	// key is overwritten by the new object
	public synchronized Object forcePut(Object key, Object value) {
		boolean inTable = this.containsKey(key);
		Object retVal = null;

		// does an object with an equiv key and already exist ?
		if (inTable) {
			// locate the first such key found
			for (Enumeration enumeration = this.keys(); enumeration.hasMoreElements();) {
				Object hashtableKey = enumeration.nextElement();

				if (hashtableKey.equals(key)) {
					// enter it in with the new object
					retVal = super.put(hashtableKey, value);

					break; // for()
				}
			}
		} else {
			retVal = super.put(key, value);
		}

		if (!inTable) {
			m_Keys.addElement(key);
		}

		return retVal;
	}

	// add an element at the particular index in the vector
	// an existing key is overwritten and moved to the index
	public synchronized Object rhvPutAt(Object key, Object value, int index) {
		boolean inTable = this.containsKey(key);

		if (!inTable) {
			if (index > this.size()) {
				throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size());
			}
		} else {
			if (index >= this.size()) {
				throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size());
			}
		}

		// do the put (overwrite the old object regardless of
		// preconditions mentioned above)
		Object retVal = super.put(key, value);

		if (!inTable) {
			// no occurences
			m_Keys.insertElementAt(key, index);
		} else {
			// remove the object to be overwritten - 1 occurences
			m_Keys.removeElement(key);
			m_Keys.insertElementAt(key, index);
		}

		return retVal;
	}

	// add the whole map to the vector. The keys
	// and associated objects are inserted to
	// this vector. This is all done via put()
	public synchronized void putAll(Map t) {
		Iterator i = t.entrySet().iterator();

		while (i.hasNext()) {
			Map.Entry elem = (Map.Entry) i.next();

			put(elem.getKey(), elem.getValue());
		}
	}

	// clear all elements in the vector including keys
	public synchronized void clear() {
		super.clear();
		m_Keys.removeAllElements();
	}

	// remove the object with the supplied key from the vector
	public synchronized Object remove(Object key) {
		// does an object with an equiv key and already exist ?
		boolean inTable = this.containsKey(key);
		Object retVal = null;

		// remove the element from the keys vector
		if (inTable) {
			m_Keys.removeElement(key);
		}

		// remove every match in the hashtable
		for (Enumeration enumeration = this.keys(); enumeration.hasMoreElements();) {
			Object hashtableKey = enumeration.nextElement();

			if (hashtableKey.equals(key)) {
				// remove the matching entry
				retVal = super.remove(hashtableKey);
			}
		}

		return retVal;
	}

	// create a clone of this
	public synchronized Object clone() {
		// make a copy first
		CRivHashVector t = (CRivHashVector) super.clone();

		// duplicate the other guts
		t.m_Keys = (Vector) m_Keys.clone();

		return t;
	}

	// pick out the object with the nominated key
	// if there are many, just pick one...
	public synchronized Object get(Object key) {
		if (key != null) {
			// does an object with an equiv key exist ?
			for (Enumeration enumeration = this.keys(); enumeration.hasMoreElements();) {
				Object hashtableKey = enumeration.nextElement();

				if (hashtableKey.equals(key)) {
					// return the object
					return super.get(hashtableKey);
				}
			}
		}

		return null;
	}

	// return true if this hashtable has an element with an equivalent key
	public synchronized boolean containsKey(Object key) {
		if (key != null) {
			// does an object with an equiv key exist ?
			for (Enumeration enumeration = this.keys(); enumeration.hasMoreElements();) {
				Object hashtableKey = enumeration.nextElement();

				if (hashtableKey.equals(key)) {
					return true;
				}
			}
		}

		return false;
	}

	// get the object associated with the key stored at index
	public synchronized Object getRHVValueAt(int index) {
		if (index >= this.size()) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size());
		}

		try {
			Object key = m_Keys.elementAt(index);

			return this.get(key);
		} catch (ArrayIndexOutOfBoundsException e) // < 0
		{
			throw new ArrayIndexOutOfBoundsException(index + " < 0");
		}
	}

	// get the key associated with the index
	public synchronized Object getRHVKeyAt(int index) {
		if (index >= this.size()) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size());
		}

		try {
			return m_Keys.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) // < 0
		{
			throw new ArrayIndexOutOfBoundsException(index + " < 0");
		}
	}

	// return the index of the first occurence of the key
	public int getRHVIndexOfKey(Object key) {
		return m_Keys.indexOf(key);
	}

	// determine the first index number of a particular
	// object in this vector by walking down the collection
	// and checking each object for equivalence
	// this is obviously not all that fast so be careful...
	public int getRHVFirstIndexOfValue(Object value) {
		int retVal = -1;

		// walk down the list and see if the value is in fact
		// the same as the value stored in there
		for (int i = 0; i < m_Keys.size(); i++) {
			if (this.getRHVValueAt(i).equals(value)) {
				// found it
				retVal = i;

				break;
			}
		}

		return retVal;
	}

	// print the key=value pairs in key order
	public synchronized String toString() {
		StringBuffer strBuff = new StringBuffer("{");

		int max = this.size() - 1;

		for (int i = 0; i <= max; i++) {
			Object key = m_Keys.elementAt(i);
			Object value = this.getRHVValueAt(i);

			strBuff.append(key + "=" + value);

			if (i < max) {
				strBuff.append(", ");
			}
		}

		strBuff.append("}");

		return strBuff.toString();
	}
}
