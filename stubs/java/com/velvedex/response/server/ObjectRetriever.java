// Stand-in for the event server's class of the same name: holds the list of configured types.
package com.velvedex.response.server;

import com.velvedex.response.dblayer.Type;

import java.util.Hashtable;

public class ObjectRetriever {
    private static final TypeList typeList = new TypeList();

    public static TypeList getTypeList() {
        return typeList;
    }

    public static class TypeList {
        private final Hashtable types = new Hashtable();

        public void addType(Type type) {
            types.put(type.getName(), type);
        }

        public Type getType(String name) {
            return (Type) types.get(name);
        }
    }
}
