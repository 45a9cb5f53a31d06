/*
 * Tells Gson to leave out every field that carries the GsonExcluded annotation, read at runtime;
 * class skipping matches a class only when it equals the null reference held in excludedClass.
 */
package com.brareno.core.internal.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips fields annotated with {@link GsonExcluded}.
 */
public final class AnnotationExclusionStrategy implements ExclusionStrategy {

    private final Class<?> excludedClass = null;

    @Override
    public final boolean shouldSkipClass(Class<?> clazz) {
        return (clazz == excludedClass);
    }

    @Override
    public final boolean shouldSkipField(FieldAttributes f) {
        return (f.getAnnotation(GsonExcluded.class) != null);
    }
}
