/*
 * Tests CorbaDSABag in direct mode over the shared stack, with types built by
 * PrecisionDsaExample.setUpType: enumerating org nodes, query caching, root nodes, type info,
 * refused inserts, mediator loading errors and dropping the cached type manager. Helpers drain an
 * enumeration into a list and reduce nodes to names or keys for comparing.
 */
package com.velvedex.response.corbadsa;

import static com.velvedex.dsa.precisiondsa.PrecisionStack.ALL;
import static example.PrecisionDsaExample.MEDIATOR_CLASS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvedex.common.datasource.DirectMediatorDataSource;
import com.velvedex.common.util.SizedEnumerationIfc;
import com.velvedex.dsa.precisiondsa.PrecisionStack;
import com.velvedex.response.common.RespException;
import com.velvedex.response.dblayer.OrgNode;
import com.velvedex.response.dblayer.Type;

import example.PrecisionDsaExample;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** CorbaDSABag in direct mode, set up as the example does. */
@ExtendWith(PrecisionStack.class)
class CorbaDSABagTest {
    /**
     * One data source naming the example's mediator class, shared by all tests.
     */
    static final DirectMediatorDataSource DIRECT = new DirectMediatorDataSource(MEDIATOR_CLASS);

    static List<OrgNode> list(SizedEnumerationIfc e) {
        List<OrgNode> nodes = new ArrayList<>();
        while (e.hasMoreElements()) {
            nodes.add((OrgNode) e.nextElement());
        }
        // The enumeration's size() must match the number of elements it gave.
        assertEquals(nodes.size(), e.size());
        return nodes;
    }

    /** "EntityName ClassName" of each node. */
    static List<String> names(List<OrgNode> nodes) {
        List<String> names = new ArrayList<>();
        for (OrgNode n : nodes) {
            names.add(n.getVar("EntityName") + " " + n.getVar("ClassName"));
        }
        return names;
    }

    static List<String> keys(List<OrgNode> nodes) {
        List<String> keys = new ArrayList<>();
        for (OrgNode n : nodes) {
            keys.add(n.getKey());
        }
        return keys;
    }

    @Test
    void bagEnumeratesOrgNodesAndKeepsQueriesWhenCacheInvalidationIsSet() throws Exception {
        // Each type gets its own name and number; the last argument of 60 keeps repeated queries,
        // which the uncached type set up with 0 shows by contrast.
        CorbaDSABag bag = PrecisionDsaExample.setUpType("PrecisionCached", 101, DIRECT, 60);
        List<OrgNode> nodes = list(bag.enumerateAllOrgNodes(ALL));
        assertEquals(List.of("172.16.1.251 Router", "core-switch Switch", "mail-server Host"), names(nodes));
        // A node's key is also its name.
        assertEquals(nodes.get(0).getKey(), nodes.get(0).getName());
        // Root nodes are the same nodes as all nodes, with the same keys.
        assertEquals(keys(nodes), keys(list(bag.enumerateRootOrgNodes(ALL))));
        CorbaDSABag uncached = PrecisionDsaExample.setUpType("PrecisionUncached", 102, DIRECT, 0);
        List<String> first = keys(list(uncached.enumerateAllOrgNodes(ALL)));
        // With 0, a second enumeration of the same query gives nodes with different keys.
        assertNotEquals(first, keys(list(uncached.enumerateAllOrgNodes(ALL))));
        // The total stays 0 even after three nodes were enumerated.
        assertEquals(0, bag.getTotalNumOrgNodes());
        assertEquals("Precision", bag.getCorbaTypeInfo().typeName);
    }

    @Test
    void typeInfoInsertAndMediatorErrors() throws Exception {
        // Type Other is registered with a bag although the mediator offers only Precision, so
        // asking for its type info fails with IEC-99345.
        Type other = new Type("Other", 103, new CorbaDSAOrgNodeBagCustomization("Other", DIRECT), 0);
        CorbaDSABag otherBag = new CorbaDSABag();
        other.addOrgNodeBag(CorbaDSAOrgNode.class.getName(), otherBag);
        RespException noType = assertThrows(RespException.class, otherBag::getCorbaTypeInfo);
        assertTrue(noType.getMessage().contains("IEC-99345"), noType.getMessage());

        CorbaDSABag bag = PrecisionDsaExample.setUpType("PrecisionInsert", 104, DIRECT, 0);
        // Inserting even an unpopulated node is refused for a Precision type.
        RespException refused = assertThrows(RespException.class,
            () -> bag.insertNewOrgNode(bag.getUnpopulatedOrgNodeFromKey("new")));
        assertTrue(refused.getMessage().contains("IEC-23448")
            && refused.getMessage().endsWith("Type Precision does not take new elements"), refused.getMessage());

        // getMediator reports both a class that does not load and a class that is not a mediator.
        RespException missing = assertThrows(RespException.class, () -> CorbaDSABag.getMediator("no.such.Mediator"));
        assertTrue(missing.getMessage().startsWith("Could not load class no.such.Mediator"), missing.getMessage());
        RespException notMediator = assertThrows(RespException.class, () -> CorbaDSABag.getMediator("java.lang.Object"));
        assertEquals("Class java.lang.Object is not a Direct Corba DSA Mediator.", notMediator.getMessage());
    }

    @Test
    void invalidateBagConfigMakesTheNextCallReconnect() throws Exception {
        CorbaDSABag bag = PrecisionDsaExample.setUpType("PrecisionInvalidate", 105, DIRECT, 60);
        // These keys come from the kept query of the cached type.
        List<String> cached = keys(list(bag.enumerateAllOrgNodes(ALL)));
        CorbaTypeManager typeManager = bag.getTypeManager();
        // The type manager is kept between calls until invalidateBagConfig drops it.
        assertSame(typeManager, bag.getTypeManager());
        bag.invalidateBagConfig();
        assertNotSame(typeManager, bag.getTypeManager());
        // After invalidating, the same query runs again and gives new keys despite the 60.
        assertNotEquals(cached, keys(list(bag.enumerateAllOrgNodes(ALL))));
    }
}
