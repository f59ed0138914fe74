/*
 * Reads one number from a Gson JsonReader; implementations choose the Number subtype.
 */
package json.adapter;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public interface NumberReader {
    Number read(JsonReader in) throws IOException;
}
