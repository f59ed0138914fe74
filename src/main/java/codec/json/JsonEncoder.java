package codec.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import encoding.EncodeContext;
import encoding.Encoder;
import encoding.EncodeException;
import encoding.JsonValueWriter;
import encoding.Serializer;
import encoding.ValueEncoder;
import config.EncoderRegistry;
import config.Module;

/**
 * Encoder registry where each class sits in exactly one of the two maps below. A later
 * registration for the same class wins, whichever method is used.
 */
public final class JsonEncoder implements EncoderRegistry {
  private static final Encoder<Object> defaultEncoder =
          (o, e) -> encodeUnknown(o, e);
  private static final ValueEncoder<String> stringEncoder =
          (o, e) -> encodeString(o, (JsonValueWriter) e);
  private static final ValueEncoder<Boolean> booleanEncoder =
          (o, e) -> encodeBoolean(o, (JsonValueWriter) e);
  private static final DateEncoder dateEncoder = new DateEncoder();

  private final Map<Class<?>, Encoder<?>> encoders = new HashMap<>();
  private final Map<Class<?>, ValueEncoder<?>> simpleEncoders = new HashMap<>();
  /**
   * Used for any class with no entry in either map. The default throws EncodeException naming the
   * class.
   */
  private Encoder<Object> fallbackEncoder = defaultEncoder;
  private boolean prettyPrint = false;

  /**
   * Built-in value encoders for String, Boolean and Date. A later register or registerValue call
   * for one of these classes replaces it.
   */
  public JsonEncoder() {
    registerValue(String.class, stringEncoder);
    registerValue(Boolean.class, booleanEncoder);
    registerValue(Date.class, dateEncoder);
  }

  private static void encodeUnknown(Object value, EncodeContext context) {
    throw new EncodeException("Couldn't find encoder for type "
            + value.getClass().getCanonicalName());
  }

  private static void encodeString(String value, JsonValueWriter writer)
          throws IOException {
    writer.writeString(value);
  }

  private static void encodeBoolean(Boolean value, JsonValueWriter writer)
          throws IOException {
    writer.writeBoolean(value);
  }

  /**
   * The serializer reads the maps, fallback and prettyPrint on every encode call, so registry
   * changes made after this point still affect it.
   */
  public Serializer newSerializer() {
    return new Serializer() {
      @Override
      public String encode(Object object) {
        StringWriter writer = new StringWriter();
        try {
          encodeTo(object, writer);
        } catch (IOException e) {
          // ignored; whatever was written so far is returned
        }
        return writer.toString();
      }

      @Override
      public void encodeTo(Object object, Writer writer) throws IOException {
        JsonWriterContext context = new JsonWriterContext(writer, encoders,
                simpleEncoders, fallbackEncoder, prettyPrint);
        context.writeValue(object, false);
        context.finish();
      }
    };
  }

  public JsonEncoder install(Module module) {
    module.configure(this);
    return this;
  }

  public JsonEncoder setPrettyPrint(boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  @Override
  public JsonEncoder register(Class<?> type, Encoder<?> encoder) {
    // Dropping the class from the other map keeps it in only one map, so lookup cannot pick up a
    // stale encoder.
    encoders.put(type, encoder);
    simpleEncoders.remove(type);
    return this;
  }

  public JsonEncoder registerValue(Class<?> type,
                                   ValueEncoder<?> encoder) {
    simpleEncoders.put(type, encoder);
    encoders.remove(type);
    return this;
  }

  /**
   * Writes dates as UTC text with milliseconds and a literal Z, e.g. epoch 0 becomes
   * "1970-01-01T00:00:00.000Z".
   */
  private static final class DateEncoder implements ValueEncoder<Date> {
    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private static final DateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      // The pattern appends Z as plain text, so the zone must be UTC for the suffix to be true.
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date value, JsonValueWriter writer)
            throws IOException {
      writer.writeString(formatter.format(value));
    }
  }
}
