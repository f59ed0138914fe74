/*
 * Converts values to and from JSON through Gson streams, with subclasses supplying read and write.
 * nullSafe wraps an adapter so it never sees nulls. A JSON null is consumed and returned as null,
 * and a null value is written as JSON null. toJsonTree runs write into an in-memory tree writer.
 */
package json.adapter;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter {

    public abstract Object read(JsonReader in) throws IOException;

    public abstract void write(JsonWriter out, Object value) throws IOException;

    public final TypeAdapter nullSafe() {
        return new TypeAdapter() {
            @Override
            public Object read(JsonReader in) throws IOException {
                // 读取到空数据，那么跳过该条数据，返回null
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(in);
            }

            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    TypeAdapter.this.write(out, value);
                }
            }
        };
    }

    public final JsonElement toJsonTree(Object value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            // JsonTreeWriter works in memory, but write declares IOException, so the exception is
            // wrapped in Gson's unchecked JsonIOException.
            throw new JsonIOException(e);
        }
    }
}
