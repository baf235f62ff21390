package app.json;

import types.TypeToken;

/**
 * Creates type adapters for a set of related types.
 */
public interface JsonAdapterFactory {
  /**
   * Returns a type adapter for {@code type}.
   */
  <T> JsonAdapter<T> create(JsonParser jsonParser, TypeToken<T> type);
}
