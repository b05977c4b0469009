/*
 * Wraps Gson's regular adapter for every type so that values implementing JsonAdapter are written
 * with a "className" member naming their runtime class, and are read back as that class. After any
 * read, a JsonAdapter result gets its initialized callback.
 */
package com.naver.maroon.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class JsonAdapterFactory implements TypeAdapterFactory {
	
	@Override
	public <A> TypeAdapter<A> create(Gson gson, TypeToken<A> type) {		
		// getDelegateAdapter skips this factory, so the wrapper calls the next adapter in the
		// chain instead of itself.
		return new InternalTypeAdapter(gson, gson.getDelegateAdapter(this, type));
	}
	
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
			// Adding the member needs the delegate's output to be a JSON object; it is appended
			// after the delegate's own fields.
			if(value instanceof JsonAdapter) {
				je.getAsJsonObject().addProperty("className", 
						value.getClass().getName());
			}
			Streams.write(je, out);
		}

		@Override
		public Object read(JsonReader in) throws IOException {
			JsonElement je = Streams.parse(in);
			Object obj;
			if (je.isJsonObject()) {
				String typeName = JsonHelper.getString(je.getAsJsonObject(), 
						"className", null);
				if (typeName != null) {
					try {
						ClassLoader cl = 
								Thread.currentThread().getContextClassLoader();
						Class<?> cls;
						if (cl != null) {
							cls = cl.loadClass(typeName);
						} else {
							cls = Class.forName(typeName, false, 
									JsonAdapterFactory.class.getClassLoader());
						}
						// Only JsonAdapter types may be named; a className naming any other class
						// is rejected before an instance is built.
						if (! JsonAdapter.class.isAssignableFrom(cls)) {
							throw new IllegalArgumentException(
									"Not a JsonAdapter type: " + typeName);
						}
						obj = fGson.getDelegateAdapter(JsonAdapterFactory.this, 
								TypeToken.get(cls))
								.fromJsonTree(je);
					} catch(Exception e) {
						// Load, type and parse errors all surface as one unchecked exception
						// wrapping the cause.
						throw new RuntimeException(e);
					}
				} else {
					obj = fDelegate.fromJsonTree(je);
				}
			} else {
				obj = fDelegate.fromJsonTree(je);
			}
			if (obj instanceof JsonAdapter) {
				((JsonAdapter) obj).initialized();
			}
			return obj;
		}
	}
}
