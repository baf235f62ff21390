package app.json;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Converts Java objects to and from JSON.
 */
public abstract class JsonAdapter<T> {

  public abstract void write(JsonWriter out, T value) throws IOException;

  /** Converts {@code value} to a JSON document and returns it. */
  public final JsonElement toJson(T value) {
    try {
      JsonTreeWriter jsonWriter = new JsonTreeWriter();
      write(jsonWriter, value);
      return jsonWriter.get();
    } catch (IOException e) {
      throw new JsonIOException(e);
    }
  }

  /**
   * Reads one value from {@code in} and returns it.
   */

  public abstract T read(JsonReader in) throws IOException;


  /**
   * Returns an adapter that reads and writes JSON null for null values and
   * otherwise delegates to this adapter.
   */

  public final JsonAdapter<T> nullSafe() {
    return new JsonAdapter<T>() {
      @Override public T read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          return null;
        }
        return JsonAdapter.this.read(reader);
      }

      @Override public void write(JsonWriter writer, T value) throws IOException {
        if (value == null) {
          writer.nullValue();
        } else {
          JsonAdapter.this.write(writer, value);
        }
      }
    };
  }
}
