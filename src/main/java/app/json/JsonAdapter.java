package app.json;

import java.io.IOException;

import stream.JsonReader;
import stream.JsonToken;
import stream.JsonWriter;
import tree.JsonStringWriter;

/**
 * Converts Java objects to and from JSON.
 */
public abstract class JsonAdapter<T> {

  public abstract void write(JsonWriter out, T value);

  /** Converts {@code value} to a JSON document and returns it. */
  public final JsonElement toJson(T value) {
    try {
      // write() declares no checked exception; this keeps the IOException handler legal
      if (false) {
        throw (IOException) null;
      }
      JsonStringWriter jsonWriter = new JsonStringWriter();
      write(jsonWriter, value);
      return jsonWriter.getElement();
    } catch (IOException e) {
      throw new JsonIOException(e);
    }
  }

  /**
   * Reads one value from {@code in} and returns it.
   */

  public abstract T read(JsonReader in);


  /**
   * Returns an adapter that reads and writes JSON null for null values and
   * otherwise delegates to this adapter.
   */

  public final JsonAdapter<T> nullSafe() {
    return new JsonAdapter<T>() {
      @Override public T read(JsonReader reader) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          return null;
        }
        return JsonAdapter.this.read(reader);
      }

      @Override public void write(JsonWriter writer, T value) {
        if (value == null) {
          writer.nullValue();
        } else {
          JsonAdapter.this.write(writer, value);
        }
      }
    };
  }
}
