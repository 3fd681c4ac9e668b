/*
 * Gson deserializer that flattens JSON into a PromotionHeader through put with string keys and
 * values. An object adds each primitive-valued entry under its own key and drops nested objects,
 * arrays and nulls. A bare primitive, or a JSON null, is stored under a single fixed key from
 * GetWalletObjectRequest.setWallet. Any other shape gives an empty header.
 */
package module.session.objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class PromotionHeaderDeserializer implements JsonDeserializer<PromotionHeader> {

	@Override
	public PromotionHeader deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		PromotionHeader headerList = new PromotionHeader();

		if(json.isJsonObject()) {
			for(Map.Entry<String, JsonElement> jsEntry: json.getAsJsonObject().entrySet()) {
				if (jsEntry.getValue().isJsonPrimitive()) {
					// getAsString turns numbers and booleans into text, so a value of 5 is stored
					// as "5".
					headerList.put(jsEntry.getKey(), jsEntry.getValue().getAsString());
				}
			}
		}
		else if(json.isJsonPrimitive()) {
			headerList.put(GetWalletObjectRequest.setWallet(""), json.getAsString());
		}
        else if (json.isJsonNull()) {
            headerList.put(GetWalletObjectRequest.setWallet(""), GetWalletObjectRequest.setWallet(""));
        }

		return headerList;
	}
}
