/*
 * Converts filter expressions to and from JSON strings with SQLHelper, encoding on the way out and
 * parsing on the way in.
 */
package com.naver.maroon.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.naver.maroon.filter.expr.Expression;

import java.lang.reflect.Type;

/**
 * Gson adapter that stores an expression as its text in the SQL expression syntax of SQLHelper,
 * with quoted literals and property names: '12px', CONCAT("name", ' ', "floor"), ("height" / 10), 0.5.
 */
public class ExpressionAdapter implements JsonSerializer<Expression>, JsonDeserializer<Expression> {

	@Override
	public Expression deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// Any failure, including a non-string element rejected by getAsString, becomes a
			// JsonParseException that names the element and keeps the cause.
			return SQLHelper.parseExpression(json.getAsString());
		} catch (Exception e) {
			throw new JsonParseException("not an expression: " + json, e);
		}
	}

	@Override
	public JsonElement serialize(Expression src, Type typeOfSrc, JsonSerializationContext context) {
		// The expression is written as one JSON string so deserialize can read it back with
		// getAsString.
		return new JsonPrimitive(SQLHelper.encodeExpression(src));
	}
}
