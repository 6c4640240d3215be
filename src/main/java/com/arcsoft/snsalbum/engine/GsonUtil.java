/*
 * Builds the Gson instance the engine shares. The hierarchy adapter replaces only the writing of
 * CommonParam and its subclasses; reading, and every other type, use Gson's defaults.
 */
package com.arcsoft.snsalbum.engine;

import com.arcsoft.snsalbum.engine.param.CommonParam;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * The Gson that the engine reads responses and writes requests with.
 */
public class GsonUtil {

	/**
	 * Some request params redeclare a field of their parent (ForgetPasswordParam and the music,
	 * template and theme params hide CommentParam's userid, clientversion, gmid), which plain Gson
	 * refuses. Params are written field by field instead: the class's own fields first, then its
	 * parents', each name once from the most derived class that declares it, nulls left out.
	 */
	public static Gson createGson() {
		return new GsonBuilder().registerTypeHierarchyAdapter(CommonParam.class,
				new ParamSerializer()).create();
	}

	private static class ParamSerializer implements JsonSerializer<CommonParam> {
		@Override
		public JsonElement serialize(CommonParam src, Type typeOfSrc,
				JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			Set<String> names = new HashSet<String>();
			// Walking from the runtime class up to Object visits the most derived declaration of a
			// name first, so its value is the one written.
			for (Class<?> c = src.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					// Static, transient and compiler-made fields, such as an inner class's outer
					// reference, are never written; names.add returning false means a subclass
					// already claimed this name.
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
							|| !names.add(field.getName())) {
						continue;
					}
					try {
						field.setAccessible(true);
						// Because the name is claimed before this null check, a null in the
						// subclass's field leaves the key out even when the parent's hidden field
						// holds a value.
						Object value = field.get(src);
						if (value != null) {
							json.add(field.getName(), context.serialize(value, field.getGenericType()));
						}
					} catch (IllegalAccessException e) {
						// An access failure becomes an unchecked Gson exception, which stops the
						// whole serialization.
						throw new JsonParseException(e);
					}
				}
			}
			return json;
		}
	}
}
