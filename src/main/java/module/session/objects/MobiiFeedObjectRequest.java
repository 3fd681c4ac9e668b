/*
 * Gson response model whose exposed mobiiFeed holds a list of StoryObject entries and a
 * lastUpdated value.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MobiiFeedObjectRequest extends RestObjectRequest {

    @Expose
    public MobiiFeed mobiiFeed;

    public class MobiiFeed {
        public List<StoryObject> feedData;
        public long lastUpdated;
    }
}
