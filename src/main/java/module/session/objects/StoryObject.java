package module.session.objects;

/**
 * One story of the feed.
 */
public class StoryObject extends JSONObjectBased {
	public String title;
	public String image;
	public String link;
	public long timestamp;
}
