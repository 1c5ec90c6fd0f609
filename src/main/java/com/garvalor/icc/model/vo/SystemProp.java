/*
 * Keeps shared settings in one eagerly created map; getSystemProp casts unchecked, so a wrong
 * expected type fails with ClassCastException where the caller uses the value.
 */
package com.garvalor.icc.model.vo;

import java.util.HashMap;

public class SystemProp extends HashMap<Object, Object> implements
        SystemPropKey {

    private static final long serialVersionUID = -1745860788531396941L;

    private static SystemProp instance = new SystemProp();

    public static SystemProp getInstance() {
        return instance;
    }

    private SystemProp() {
    }

    @SuppressWarnings("unchecked")
    public <T> T getSystemProp(Object key) {
        return (T) get(key);
    }
}
