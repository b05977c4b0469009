/*
 * A Gson type adapter factory that wraps the adapter Gson would use for every type, so that NML
 * objects can be read back as their concrete subclass. On write, an NMLObject value's JSON gets a
 * "className" property with its runtime class name. On read, a JSON object with that property is
 * decoded by the adapter for the named class, which must be an NMLObject subtype; any other JSON
 * goes to the wrapped adapter.
 */
package com.naver.maroon.nml.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.util.JsonHelper;

import java.io.IOException;

public class NMLTypeFactory implements TypeAdapterFactory {

	class InternalTypeAdapter extends TypeAdapter {

		private final Gson fGson;
		private final TypeAdapter fDelegate;

		private InternalTypeAdapter(Gson gson, TypeAdapter delegate) {
			fGson = gson;
			fDelegate = delegate;
		}

		@Override
		public void write(JsonWriter out, Object value) throws IOException {

			JsonElement je = fDelegate.toJsonTree(value);
			if (value instanceof NMLObject) {
				je.getAsJsonObject().addProperty("className", value.getClass()
						.getName()); //$NON-NLS-1$
			}
			Streams.write(je, out);
		}

		@Override
		public Object read(JsonReader in) throws IOException {
			try {
				JsonElement je = Streams.parse(in);
				if (je.isJsonObject()) {
					String typeName = JsonHelper
							.getString(je.getAsJsonObject(), "className", null); //$NON-NLS-1$
					if (typeName != null) {
						// Loading with initialize false means the named class's static
						// initializers do not run before the NMLObject check below.
						Class<?> cls = Class.forName(typeName, false,
								NMLTypeFactory.class.getClassLoader());
						if (!NMLObject.class.isAssignableFrom(cls)) {
							throw new JsonParseException("Unexpected className: " + typeName); //$NON-NLS-1$
						}
						// getDelegateAdapter skips this factory, so the concrete class's adapter
						// is not wrapped again; a fresh wrapper would check className once more on
						// every read.
						return fGson.getDelegateAdapter(NMLTypeFactory.this,
								TypeToken.get(cls))
								.fromJsonTree(je);
					}
				}
				return fDelegate.fromJsonTree(je);
			} catch (ClassNotFoundException e) {
				throw new JsonParseException(e);
			}
		}
	}

	@Override
	public <A> TypeAdapter<A> create(Gson gson, TypeToken<A> type) {
		// Gson calls this for every type it needs an adapter for, and no type is turned away.
		return new InternalTypeAdapter(gson, gson.getDelegateAdapter(this, type));
	}

}
