/*
 * Two-way integer lookup where mapValue turns a key into its mapped value and reverseMapValue
 * undoes it, both passing unmapped numbers through unchanged. A later addMapping with the same key
 * or value overwrites that direction's earlier entry.
 */
package com.jaltenex.mu80.model;

import java.util.HashMap;
import java.util.Map;

public class ValueMapper {
    
    private final Map<Integer, Integer> valueMap = new HashMap<>();
    private final Map<Integer, Integer> reverseValueMap = new HashMap<>();
    
    public void addMapping(int aKey, int aValue) {
        valueMap.put(aKey, aValue);
        reverseValueMap.put(aValue, aKey);
    }
    
    public int mapValue(int aKey) {
        Integer oValue = valueMap.get(aKey);        
        return oValue == null ? aKey : oValue;
    }
    
    public int reverseMapValue(int aValue) {
        Integer oKey = reverseValueMap.get(aValue);
        return oKey == null ? aValue : oKey;
    }
    
}
