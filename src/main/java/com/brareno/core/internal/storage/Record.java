package com.brareno.core.internal.storage;

/**
 * A wrapper for data row in store.
 * 
 * @param <T>
 *          type of the value
 */
public final class Record<T> {

  /**
   * rowId holds the srl key read from column 0. value holds the decoded val blob.
   */
  private long rowId;
  private T value;

  public Record(long rowId, T value) {
    super();

    this.rowId = rowId;
    this.value = value;
  }

  public final long getRowId() {
    return rowId;
  }

  public final T getValue() {
    return value;
  }

}
