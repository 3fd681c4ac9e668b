/*
 * Gson deserializer that builds a MainMedia from either a JSON object of entries or a JSON array,
 * collecting PromotionObject.MediaObject items into its list. deserialize walks the container and
 * passes each nested object to getObject. getObject reads a required type key and optional image,
 * video and thumbnail keys. Entries that getObject rejects are dropped. Any other JSON shape gives
 * a MainMedia with an empty list.
 */
package module.session.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class MainMediaDeserializer implements JsonDeserializer<MainMedia> {

	private PromotionObject.MediaObject getObject(JsonObject jsobject) {
		PromotionObject.MediaObject mObject = new PromotionObject.MediaObject();

		// The type key is required. If it is missing or JSON null, the entry yields null and the
		// caller skips it.
		if (!jsobject.has(GetWalletObjectRequest.setWallet("")) || jsobject.get(GetWalletObjectRequest.setWallet("")).isJsonNull()) {
			return null;
		}

		JsonElement type = jsobject.get(GetWalletObjectRequest.setWallet(""));
		// getAsString throws if the type value is an object or an array, which fails the whole
		// deserialization.
		String typeStr = type.getAsString();
		mObject.setType(typeStr);

		JsonElement image = jsobject.get(GetWalletObjectRequest.setWallet(""));
		// Optional keys that are absent or JSON null leave the matching MediaObject property
		// unset.
		if (image != null && !image.isJsonNull()) {
			mObject.setImage(image.getAsString());
		}

		JsonElement video = jsobject.get(GetWalletObjectRequest.setWallet(""));
		if (video != null && !video.isJsonNull()) {
			mObject.setVideo(video.getAsString());
		}

		JsonElement thumbnail = jsobject.get(GetWalletObjectRequest.setWallet(""));
		if (thumbnail != null && !thumbnail.isJsonNull()) {
			mObject.setThumbnail(thumbnail.getAsString());
		}

		return mObject;
	}

	@Override
	public MainMedia deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		MainMedia mainMedia = new MainMedia();
		ArrayList<PromotionObject.MediaObject> mediaList = new ArrayList<PromotionObject.MediaObject>();

		if (json.isJsonObject()) {
			// In the object form the entry keys are ignored and only the values are used, in entry
			// order. A non-null value that is not an object makes getAsJsonObject throw.
			for (Map.Entry<String, JsonElement> jsEntry : json.getAsJsonObject().entrySet()) {
				if (jsEntry.getValue().isJsonNull()) {
					continue;
				}

				PromotionObject.MediaObject mediaObject = getObject(jsEntry.getValue().getAsJsonObject());

				if (mediaObject != null) {
					mediaList.add(mediaObject);
				}
			}
		} else if (json.isJsonArray()) {
			JsonArray jsonArray = json.getAsJsonArray();
			for (JsonElement jselement : jsonArray) {
				// Array elements that are not objects, such as strings or numbers, are skipped
				// rather than rejected.
				if (!jselement.isJsonObject()) {
					continue;
				}

				if (jselement.isJsonNull()) {
					continue;
				}

				JsonObject jsobject = jselement.getAsJsonObject();
				PromotionObject.MediaObject mediaObject = getObject(jsobject);

				if (mediaObject != null) {
					mediaList.add(mediaObject);
				}

			}

		}

		mainMedia.setMediaList(mediaList);
		return mainMedia;
	}
}
