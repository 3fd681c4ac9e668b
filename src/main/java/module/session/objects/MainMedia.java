package module.session.objects;

import java.util.ArrayList;

/**
 * The media of a promotion; filled by the MainMediaDeserializer.
 */
public class MainMedia {

	private ArrayList<PromotionObject.MediaObject> mediaList = new ArrayList<PromotionObject.MediaObject>();

	public ArrayList<PromotionObject.MediaObject> getMediaList() {
		return mediaList;
	}

	public void setMediaList(ArrayList<PromotionObject.MediaObject> mediaList) {
		this.mediaList = mediaList;
	}
}
