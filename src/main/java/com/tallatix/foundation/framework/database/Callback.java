/*
 * Single-method interface that hands one result of type T to accept.
 */
package com.tallatix.foundation.framework.database;

public interface Callback<T> {
  void accept(T result);
}
