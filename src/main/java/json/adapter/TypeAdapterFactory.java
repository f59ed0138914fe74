package json.adapter;

import json.reflect.TypeToken;

public interface TypeAdapterFactory {
    /**
     * Builds an adapter for the given type, using the passed Gson instance.
     */
    TypeAdapter create(Gson gson, TypeToken type);
}
