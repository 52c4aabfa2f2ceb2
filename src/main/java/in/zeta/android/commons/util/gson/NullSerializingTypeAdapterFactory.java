/*
 * Wraps the adapter Gson would otherwise pick for a type and turns null writing on for that one
 * write, then restores the writer's earlier setting; reading goes straight to the wrapped adapter.
 */
package in.zeta.android.commons.util.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes the null fields of the annotated type too, whatever the Gson instance's own setting.
 */
public class NullSerializingTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Skipping this factory when looking up the adapter keeps the wrapper from delegating to
        // itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                boolean serializeNulls = out.getSerializeNulls();
                out.setSerializeNulls(true);
                try {
                    delegate.write(out, value);
                } finally {
                    // Done in finally so that a failed write doesn't leave nulls switched on for
                    // the rest of the output.
                    out.setSerializeNulls(serializeNulls);
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return delegate.read(in);
            }
        };
    }
}
