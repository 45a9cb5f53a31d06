package com.brareno.core.internal.request.dto;

/**
 * One item's result in a composite response: its value, null for a failed item.
 */
public class CompositeRespItem<T> {
    private final T resultObject;

    public CompositeRespItem(T resultObject, boolean success) {
        this.resultObject = resultObject;
    }

    /**
     * A null result (a failed item) gives a null result object.
     */
    public static <T> CompositeRespItem<T> create(JsonResult<T> result, boolean success) {
        return new CompositeRespItem<T>(result == null ? null : result.getValue(), success);
    }

    public T getResultObject() {
        return resultObject;
    }
}
