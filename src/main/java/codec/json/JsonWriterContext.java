/*
 * Serialises values into one android.util.JsonWriter. For each value it picks, in this order,
 * built-in handling (null, numbers, arrays, collections and String-keyed maps), an exact-class
 * lookup in the object and value encoder maps, the enum name, and finally the fallback encoder.
 * Object encoders write their fields back through this same context with the add overloads, each
 * writing a name and then a value. nested opens an object and returns a child context that shares
 * the writer. Every write on a parent first runs startUse, which closes the child chain, and
 * finish closes whatever is still open and flushes.
 */
package codec.json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

/**
 * Writes one value as JSON for {@link JsonEncoder}, looking each class up in the encoder maps.
 * A nested context writes into the same stream; its object is closed as soon as the parent
 * context is used again, after which the nested one refuses further use.
 */
final class JsonWriterContext implements ObjectEncoderContext, ValueEncoderContext {
  private final JsonWriter jsonWriter;
  private final Map<Class<?>, ObjectEncoder<?>> encoders;
  private final Map<Class<?>, ValueEncoder<?>> simpleEncoders;
  private final ObjectEncoder<Object> fallbackEncoder;
  /**
   * A context has at most one open child, which may have an open child of its own, forming a chain
   * that is closed from the deepest end.
   */
  private JsonWriterContext childContext = null;
  /**
   * Set false only by the parent's closeChild and never set back to true.
   */
  private boolean active = true;

  JsonWriterContext(Writer writer, Map<Class<?>, ObjectEncoder<?>> encoders,
                    Map<Class<?>, ValueEncoder<?>> simpleEncoders,
                    ObjectEncoder<Object> fallbackEncoder, boolean prettyPrint) {
    this.jsonWriter = new JsonWriter(writer);
    if (prettyPrint) {
      // Two-space indentation. Without it the output has no line breaks or spaces.
      jsonWriter.setIndent("  ");
    }
    this.encoders = encoders;
    this.simpleEncoders = simpleEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  /**
   * The child starts active with no child of its own. Because it shares the writer, its fields
   * land inside the object the parent has just opened.
   */
  private JsonWriterContext(JsonWriterContext parent) {
    this.jsonWriter = parent.jsonWriter;
    this.encoders = parent.encoders;
    this.simpleEncoders = parent.simpleEncoders;
    this.fallbackEncoder = parent.fallbackEncoder;
  }

  @Override
  public JsonWriterContext add(String name, Object value) throws IOException {
    startUse();
    // The name is written first, and writeValue then writes the value. Its second startUse finds
    // no child left open, so it writes nothing extra.
    jsonWriter.name(name);
    return writeValue(value, false);
  }

  @Override
  public JsonWriterContext add(String name, double value) throws IOException {
    startUse();
    jsonWriter.name(name);
    return add(value);
  }

  @Override
  public JsonWriterContext add(String name, int value) throws IOException {
    startUse();
    jsonWriter.name(name);
    return add(value);
  }

  @Override
  public JsonWriterContext add(String name, long value) throws IOException {
    startUse();
    jsonWriter.name(name);
    return add(value);
  }

  @Override
  public JsonWriterContext add(String name, boolean value) throws IOException {
    startUse();
    jsonWriter.name(name);
    return add(value);
  }

  @Override
  public JsonWriterContext add(FieldDescriptor field, Object value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public JsonWriterContext add(FieldDescriptor field, float value) throws IOException {
    // The float is widened to double before writing, so 0.1f appears as 0.10000000149011612.
    return add(field.getName(), (double) value);
  }

  @Override
  public JsonWriterContext add(FieldDescriptor field, double value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public JsonWriterContext add(FieldDescriptor field, int value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public JsonWriterContext add(FieldDescriptor field, long value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public JsonWriterContext add(FieldDescriptor field, boolean value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public JsonWriterContext inline(Object value) throws IOException {
    // No startUse here because writeValue runs it first.
    return writeValue(value, true);
  }

  @Override
  public JsonWriterContext nested(String name) throws IOException {
    startUse();
    // startUse has already ended any earlier child, so a second nested call closes the first
    // object before opening the new one. Example: nested("a") then nested("b") writes "a":{} and
    // then "b":{.
    childContext = new JsonWriterContext(this);
    jsonWriter.name(name);
    jsonWriter.beginObject();
    return childContext;
  }

  @Override
  public JsonWriterContext nested(FieldDescriptor field) throws IOException {
    return nested(field.getName());
  }

  @Override
  public JsonWriterContext add(String value) throws IOException {
    startUse();
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonWriterContext add(float value) throws IOException {
    return add((double) value);
  }

  @Override
  public JsonWriterContext add(double value) throws IOException {
    startUse();
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonWriterContext add(int value) throws IOException {
    // Widened to long, and the output is the same digits.
    return add((long) value);
  }

  @Override
  public JsonWriterContext add(long value) throws IOException {
    startUse();
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonWriterContext add(boolean value) throws IOException {
    startUse();
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonWriterContext add(byte[] value) throws IOException {
    startUse();
    if (value == null) {
      jsonWriter.nullValue();
    } else {
      // NO_WRAP keeps the string on one line, so the bytes 1, 2, 3 are written as "AQID".
      jsonWriter.value(Base64.encodeToString(value, Base64.NO_WRAP));
    }
    return this;
  }

  /**
   * Writes a value: null, numbers, arrays, collections and maps directly, other classes through
   * their registered encoder, enums by name, and anything else through the fallback encoder. An
   * inline value's fields go into the object being written instead of an object of their own.
   */
  @SuppressWarnings("unchecked")
  JsonWriterContext writeValue(Object value, boolean inline) throws IOException {
    startUse();
    if (value == null) {
      jsonWriter.nullValue();
      return this;
    }
    if (value instanceof Number) {
      // Any Number, boxed or not, is written here before any encoder lookup.
      jsonWriter.value((Number) value);
      return this;
    }
    Class<?> type = value.getClass();
    if (type.isArray()) {
      if (value instanceof byte[]) {
        // A byte array becomes one Base64 string rather than an array of numbers.
        return add((byte[]) value);
      }
      jsonWriter.beginArray();
      int length = Array.getLength(value);
      for (int i = 0; i < length; i++) {
        // Elements are written without names through the same rules. Array.get boxes primitive
        // elements, so an int[] goes through the Number branch.
        writeValue(Array.get(value, i), false);
      }
      jsonWriter.endArray();
      return this;
    }
    if (value instanceof Collection) {
      jsonWriter.beginArray();
      for (Object element : (Collection<?>) value) {
        writeValue(element, false);
      }
      jsonWriter.endArray();
      return this;
    }
    if (value instanceof Map) {
      jsonWriter.beginObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        Object key = entry.getKey();
        if (!(key instanceof String)) {
          // A non-String key, null included, ends encoding with EncodingException. Whatever was
          // written before it stays in the stream.
          throw new EncodingException("Only String keys are supported in maps, got " + key
                  + " of type " + (key == null ? null : key.getClass()));
        }
        // Each entry goes through add, so startUse closes any child that an earlier entry's
        // encoder left open.
        add((String) key, entry.getValue());
      }
      jsonWriter.endObject();
      return this;
    }
    // The lookup uses the exact runtime class, so a subclass of a registered class does not match
    // and falls through to the later steps.
    ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) encoders.get(type);
    if (encoder != null) {
      return encodeObject(encoder, value, inline);
    }
    ValueEncoder<Object> simpleEncoder = (ValueEncoder<Object>) simpleEncoders.get(type);
    if (simpleEncoder != null) {
      simpleEncoder.encode(value, this);
      return this;
    }
    if (value instanceof Enum) {
      // This comes after both lookups, so a registered encoder for an enum class takes precedence
      // over its name.
      return add(((Enum<?>) value).name());
    }
    return encodeObject(fallbackEncoder, value, inline);
  }

  /**
   * Ends any open nested object and flushes what was written.
   */
  void finish() throws IOException {
    // Closes the open chain but not the underlying writer.
    closeChild();
    jsonWriter.flush();
  }

  private JsonWriterContext encodeObject(ObjectEncoder<Object> encoder, Object value, boolean inline)
          throws IOException {
    if (!inline) {
      jsonWriter.beginObject();
    }
    encoder.encode(value, this);
    if (!inline) {
      // Any object the encoder opened with nested is closed first, so its brace comes before this
      // object's. Example: an encoder calling nested("a").add("x", 1) yields {"a":{"x":1}}.
      closeChild();
      jsonWriter.endObject();
    }
    return this;
  }

  private void startUse() throws IOException {
    // Example: after parent.nested("a") and then parent.add("b", 1), the child is inactive, and
    // any call on it throws here.
    if (!active) {
      throw new IllegalStateException(
              "Parent context used since this context was created. Cannot use this context anymore.");
    }
    closeChild();
  }

  private void closeChild() throws IOException {
    if (childContext != null) {
      // The recursive call comes first, so the innermost object is ended first. A chain two levels
      // deep writes two closing braces, innermost one first.
      childContext.closeChild();
      childContext.active = false;
      childContext = null;
      jsonWriter.endObject();
    }
  }
}
