/*
 * Builds JSON serializers from a registry of per-type encoders. Object encoders and value encoders
 * live in two maps, and registering a type in one removes it from the other, so a type has at most
 * one encoder. String, Boolean and Date value encoders are registered in the constructor.
 * newSerializer returns a DataEncoder that, on every call, hands the maps, the fallback and the
 * pretty-print flag to a fresh JsonWriterContext. The default fallback throws an EncodingException
 * naming the type.
 */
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

import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.EncoderConfig;
import com.google.firebase.encoders.config.Configurator;

public final class JsonEncoder implements EncoderConfig<JsonEncoder> {
  private static final ObjectEncoder<Object> defaultEncoder =
          (o, e) -> encodeUnknown(o, e);
  private static final ValueEncoder<String> stringEncoder =
          (o, e) -> encodeString(o, (ValueEncoderContext) e);
  private static final ValueEncoder<Boolean> booleanEncoder =
          (o, e) -> encodeBoolean(o, (ValueEncoderContext) e);
  private static final DateEncoder dateEncoder = new DateEncoder();

  private final Map<Class<?>, ObjectEncoder<?>> encoders = new HashMap<>();
  private final Map<Class<?>, ValueEncoder<?>> simpleEncoders = new HashMap<>();
  private ObjectEncoder<Object> fallbackEncoder = defaultEncoder;
  private boolean prettyPrint = false;

  public JsonEncoder() {
    registerEncoder(String.class, stringEncoder);
    registerEncoder(Boolean.class, booleanEncoder);
    registerEncoder(Date.class, dateEncoder);
  }

  private static void encodeUnknown(Object value, ObjectEncoderContext context) {
    throw new EncodingException("Couldn't find encoder for type "
            + value.getClass().getCanonicalName());
  }

  private static void encodeString(String value, ValueEncoderContext writer)
          throws IOException {
    writer.add(value);
  }

  private static void encodeBoolean(Boolean value, ValueEncoderContext writer)
          throws IOException {
    writer.add(value);
  }

  public DataEncoder newSerializer() {
    return new DataEncoder() {
      @Override
      public String encode(Object object) {
        StringWriter writer = new StringWriter();
        try {
          encode(object, writer);
        } catch (IOException e) {
          // ignored; whatever was written so far is returned
        }
        return writer.toString();
      }

      @Override
      public void encode(Object object, Writer writer) throws IOException {
        // The fields are read at each call, so encoders registered and setPrettyPrint changes made
        // after newSerializer still reach later encodes.
        JsonWriterContext context = new JsonWriterContext(writer, encoders,
                simpleEncoders, fallbackEncoder, prettyPrint);
        context.writeValue(object, false);
        context.finish();
      }
    };
  }

  /**
   * Lets a Configurator register its encoders on this instance and returns it for chaining.
   */
  public JsonEncoder install(Configurator module) {
    module.configure(this);
    return this;
  }

  public JsonEncoder setPrettyPrint(boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  @Override
  public <U> JsonEncoder registerEncoder(Class<U> type, ObjectEncoder<? super U> encoder) {
    encoders.put(type, encoder);
    simpleEncoders.remove(type);
    return this;
  }

  public <U> JsonEncoder registerEncoder(Class<U> type,
                                   ValueEncoder<? super U> encoder) {
    simpleEncoders.put(type, encoder);
    encoders.remove(type);
    return this;
  }

  /**
   * Formats dates as UTC ISO-8601 with milliseconds: new Date(0) becomes 1970-01-01T00:00:00.000Z,
   * and Locale.US keeps the digits ASCII under any default locale.
   */
  private static final class DateEncoder implements ValueEncoder<Date> {
    private static final DateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      // The literal 'Z' in the pattern is only correct because the zone is fixed to UTC here.
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date value, ValueEncoderContext writer)
            throws IOException {
      String text;
      // SimpleDateFormat is not thread-safe and the formatter is one static instance, so every
      // format call holds its lock.
      synchronized (formatter) {
        text = formatter.format(value);
      }
      writer.add(text);
    }
  }
}
