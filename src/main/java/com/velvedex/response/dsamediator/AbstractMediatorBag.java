/*
 * Serves the CORBA bag calls for one type by asking the subclass for the wrappers matching a
 * filter and turning them into identifiers or field data. Every wrapper is populated before any is
 * read; then each is read and released in turn, so its data must be taken before its release.
 * Failures of fetching or populating reach callers only as CorbaDataSourceException, and cache
 * invalidators are accepted but ignored.
 */
package com.velvedex.response.dsamediator;

import com.velvedex.common.util.Debug;
import com.velvedex.response.corbadsa.CorbaBagIfcOperations;
import com.velvedex.response.corbadsa.CorbaBagIfcPackage.CorbaDataSourceException;
import com.velvedex.response.corbadsa.CorbaOrgNodeData;
import com.velvedex.response.corbadsa.CorbaOrgNodeIdentifier;
import com.velvedex.response.corbadsa.FieldConstraints;
import com.velvedex.response.corbadsa.TypeCacheInvalidator;

/**
 * The bag of one type of a mediator: it gets wrappers for a filter from the subclass, populates them
 * and hands out their identifiers or data.
 */
public abstract class AbstractMediatorBag implements CorbaBagIfcOperations {
	private AbstractMediator mediator;

	public AbstractMediatorBag(AbstractMediator mediator_) {
		mediator = mediator_;
	}

	public abstract String getCorbaTypeName();
	public abstract String[] getPotentialLinkTypes();
	public abstract String[] getAvailableFields();

	/** The wrappers of the elements matching the filter. */
	protected abstract AbstractMediatorWrapper[] getWrappersFromFilter(String filter, FieldConstraints fieldConstraints) throws Exception;

	public AbstractMediator getMediator() {
		return mediator;
	}

	public AbstractMediatorConnection getAbstractMediatorConnection() throws Exception {
		return mediator.getAbstractMediatorConnection();
	}

	/**
	 * Any exception, from the subclass lookup or from one populate call, is logged and rethrown as
	 * CorbaDataSourceException naming the type and the filter; no partial array is returned.
	 */
	private AbstractMediatorWrapper[] getPopulatedWrappers(String filter, FieldConstraints fieldConstraints) throws CorbaDataSourceException {
		try {
			AbstractMediatorWrapper[] wrappers = getWrappersFromFilter(filter, fieldConstraints);
			for (int i = 0; i < wrappers.length; i++)
				wrappers[i].populate();
			return wrappers;
		} catch (Exception ex) {
			Debug.printStackTrace(ex);
			throw new CorbaDataSourceException("Error getting " + getCorbaTypeName() + " elements for filter " + filter + ": " + ex.getMessage());
		}
	}

	public CorbaOrgNodeIdentifier[] getOrgNodeIdentifiers(String filter) throws CorbaDataSourceException {
		// An empty field list asks for no fields; only the identifiers are kept.
		AbstractMediatorWrapper[] wrappers = getPopulatedWrappers(filter, new FieldConstraints(new String[0]));
		CorbaOrgNodeIdentifier[] conis = new CorbaOrgNodeIdentifier[wrappers.length];
		for (int i = 0; i < wrappers.length; i++) {
			// The identifier is taken before release, while the populated data is still there to
			// compute a display name from.
			conis[i] = wrappers[i].getCorbaOrgNodeIdentifier();
			wrappers[i].release();
		}
		return conis;
	}

	public CorbaOrgNodeData[] getOrgNodeDatasFromFilter(String filter, FieldConstraints fieldConstraints) throws CorbaDataSourceException {
		AbstractMediatorWrapper[] wrappers = getPopulatedWrappers(filter, fieldConstraints);
		CorbaOrgNodeData[] conds = new CorbaOrgNodeData[wrappers.length];
		for (int i = 0; i < wrappers.length; i++) {
			conds[i] = wrappers[i].getCorbaOrgNodeData(fieldConstraints);
			wrappers[i].release();
		}
		return conds;
	}

	/** The number of elements the empty filter gives (0 when it fails). */
	public int getSize() {
		try {
			// Counts without populating and passes null field constraints, which the subclass
			// receives as such; any failure counts as zero.
			return getWrappersFromFilter("", null).length;
		} catch (Exception ex) {
			Debug.printStackTrace(ex);
			return 0;
		}
	}

	public CorbaOrgNodeData addOrgNode(CorbaOrgNodeData orgNodeData) throws CorbaDataSourceException {
		throw new CorbaDataSourceException("Type " + getCorbaTypeName() + " does not take new elements");
	}

	public void registerCacheInvalidator(TypeCacheInvalidator invalidator) {
		// elements of this bag are not cached: nothing to invalidate
	}
}
