// Stand-in for the event server's class of the same name: the bag of a type's org nodes, fetched from a
// data source. It keeps the nodes by key and, when the type's query cache invalidation is not 0, the
// results of each filter for that many seconds.
package com.velvedex.response.dynamicdsa;

import com.velvedex.common.util.SizedEnumerationIfc;
import com.velvedex.common.util.Utils;
import com.velvedex.common.util.VarGetSettable;
import com.velvedex.response.common.CachedQueryResults;
import com.velvedex.response.common.DynamicOrgNodeBagCachePointer;
import com.velvedex.response.common.DynamicOrgNodeException;
import com.velvedex.response.dblayer.OrgNode;
import com.velvedex.response.dblayer.Type;

import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractDynamicOrgNodeBag {
    private Type type;
    private String createClassName;
    private final Hashtable keyToNode = new Hashtable();
    private final Hashtable queryCache = new Hashtable();

    public abstract SizedEnumerationIfc enumerateAllOrgNodes(String filter) throws Exception;

    public abstract SizedEnumerationIfc enumerateRootOrgNodes(String filter) throws Exception;

    protected abstract int getTotalNumOrgNodes() throws Exception;

    protected abstract AbstractDynamicOrgNode insertNewOrgNode(VarGetSettable node) throws Exception;

    protected abstract void deleteOrgNode(OrgNode node) throws Exception;

    public void setType(Type type, String createClassName) {
        this.type = type;
        this.createClassName = createClassName;
    }

    public Type getType() {
        return type;
    }

    public int getTypeNum() {
        return type.getTypeNum();
    }

    public String getCreateClassName() {
        return createClassName;
    }

    public Object getCustomization() throws DynamicOrgNodeException {
        if (type.getCustomization() == null) {
            throw new DynamicOrgNodeException("No customization for type " + type.getName());
        }
        return type.getCustomization();
    }

    public int getQueryCacheInvalidation() {
        return type.getQueryCacheInvalidation();
    }

    /** Forgets the nodes and query results held for the type. */
    public void invalidateBagConfig() throws Exception {
        keyToNode.clear();
        queryCache.clear();
    }

    /** The node of that key, created (unpopulated) if the bag does not hold it yet. */
    public synchronized AbstractDynamicOrgNode getUnpopulatedOrgNodeFromKey(String key) throws Exception {
        AbstractDynamicOrgNode node = (AbstractDynamicOrgNode) keyToNode.get(key);
        if (node == null) {
            node = (AbstractDynamicOrgNode) Class.forName(createClassName).getDeclaredConstructor().newInstance();
            node.init(key);
            keyToNode.put(key, node);
        }
        return node;
    }

    protected void putQueryResultsInCache(CachedQueryResults results) {
        queryCache.put(results.getFilter(), results);
    }

    /** The nodes cached for the filter, or null when none are cached or they are too old. */
    protected SizedEnumerationIfc enumerateQueryResultsFromCache(String filter) throws Exception {
        CachedQueryResults results = (CachedQueryResults) queryCache.get(filter);
        if (results == null) {
            return null;
        }
        if (System.currentTimeMillis() - results.getCreated() > getQueryCacheInvalidation() * 1000L) {
            queryCache.remove(filter);
            return null;
        }
        Vector items = results.getItems();
        AbstractDynamicOrgNode[] nodes = new AbstractDynamicOrgNode[items.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = ((DynamicOrgNodeBagCachePointer) items.elementAt(i)).getOrgNode();
        }
        return Utils.enumerateArray(nodes);
    }
}
