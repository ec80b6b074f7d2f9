/*
 * A Gson ExclusionStrategy that drops fields whose names appear in the array given to the
 * constructor, while never excluding a whole class.
 */
package com.valretix.interstitialaggregationad.utility;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.List;

/**
 * Gson按字段名排除字段，例如不序列化ThirdPartyInfoBean.basePlatform
 */
public class JsonKit implements ExclusionStrategy {
    private final List<String> mExcludedFieldNames;

    public JsonKit(String[] excludedFieldNames) {
        mExcludedFieldNames = Arrays.asList(excludedFieldNames);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Matches the bare field name in every class, so a same-named field in another type is
        // skipped too.
        return mExcludedFieldNames.contains(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
