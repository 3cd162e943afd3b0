// Stand-in for the event server's class of the same name: a type of org nodes, with its number, the
// customization of its bag, its query cache invalidation (seconds a query result is kept; 0: not kept)
// and its bags by the class of org node they create.
package com.velvedex.response.dblayer;

import com.velvedex.response.dynamicdsa.AbstractDynamicOrgNodeBag;

import java.util.Hashtable;

public class Type {
    private final String name;
    private final int typeNum;
    private final Object customization;
    private final int queryCacheInvalidation;
    private final Hashtable bags = new Hashtable();

    public Type(String name, int typeNum, Object customization, int queryCacheInvalidation) {
        this.name = name;
        this.typeNum = typeNum;
        this.customization = customization;
        this.queryCacheInvalidation = queryCacheInvalidation;
    }

    public String getName() {
        return name;
    }

    public int getTypeNum() {
        return typeNum;
    }

    public Object getCustomization() {
        return customization;
    }

    public int getQueryCacheInvalidation() {
        return queryCacheInvalidation;
    }

    public void addOrgNodeBag(String orgNodeClassName, AbstractDynamicOrgNodeBag bag) {
        bag.setType(this, orgNodeClassName);
        bags.put(orgNodeClassName, bag);
    }

    public AbstractDynamicOrgNodeBag getOrgNodeBag(String orgNodeClassName) {
        return (AbstractDynamicOrgNodeBag) bags.get(orgNodeClassName);
    }
}
