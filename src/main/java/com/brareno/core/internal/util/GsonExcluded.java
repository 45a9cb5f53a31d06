package com.brareno.core.internal.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks fields that Gson skips during serialization and deserialization.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD}) 
public @interface GsonExcluded {}
