package app.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Creates type adapters for a set of related types.
 */
public interface JsonAdapterFactory {
  /**
   * Returns a type adapter for {@code type}.
   */
  <T> JsonAdapter<T> create(Gson jsonParser, TypeToken<T> type);
}
