/*
 * Gson deserializer that reads any JSON as a single String. A primitive gives its text, and an
 * object gives the concatenation of its entry values in order. Arrays and nulls give an empty
 * string.
 */
package module.session.objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class StringDeserializer implements JsonDeserializer<String> {

	@Override
	public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		StringBuilder strBuilder = new StringBuilder();

		if(json.isJsonObject()) {
			for(Map.Entry<String, JsonElement> jsEntry: json.getAsJsonObject().entrySet()) {
				// The entry under the key from GetWalletObjectRequest.setWallet is left out of the
				// result.
				if(GetWalletObjectRequest.setWallet("").equals(jsEntry.getKey())) {
					continue;
				}

				if(jsEntry.getValue().isJsonNull()) {
					continue;
				}

				if(jsEntry.getValue().isJsonPrimitive()) {
					strBuilder.append(jsEntry.getValue().getAsString());
				}
				else {
					// Nested objects and arrays are deserialized again as typeOfT. When this
					// deserializer is registered for that type, the call reaches it again and
					// flattens them recursively.
					strBuilder.append((Object) context.deserialize(jsEntry.getValue(), typeOfT));
				}
			}
		}
		else if(json.isJsonPrimitive()) {
			strBuilder.append(json.getAsString());
		}

		return strBuilder.toString();
	}
}
