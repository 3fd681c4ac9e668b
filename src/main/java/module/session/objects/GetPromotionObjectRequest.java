/*
 * Holds a promotions reply with the daily reset time, the daily catches left, a share flag, a
 * per-day touch limit and a promotion list. adapt converts that list into DigitalOffer objects of
 * a chosen class. The accessors are plain getters and setters over these fields.
 */
package module.session.objects;

import java.util.ArrayList;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;

public class GetPromotionObjectRequest extends RestObjectRequest {

    private long daily_reset_time;
    private int daily_catch_left;
    private boolean scratcherShareEnabled;

    public int touchLimitPerDay;
    private List<PromotionObject> promotions;

    public boolean isScratcherShareEnabled() {
        return scratcherShareEnabled;
    }

    public void setScratcherShareEnabled(boolean scratcherShareEnabled) {
        this.scratcherShareEnabled = scratcherShareEnabled;
    }

    public long getDaily_reset_time() {
        return daily_reset_time;
    }

    public void setDaily_reset_time(long daily_reset_time) {
        this.daily_reset_time = daily_reset_time;
    }

    public int getDaily_catch_left() {
        return daily_catch_left;
    }

    public void setDaily_catch_left(int daily_catch_left) {
        this.daily_catch_left = daily_catch_left;
    }

    public List<PromotionObject> getPromotion() {
        return promotions;
    }

    public void setPromotion(List<PromotionObject> inPromotion) {
        promotions = inPromotion;
    }

    /**
     * Returns a new list with one offer per promotion, in the same order, and a null promotion
     * list yields an empty list. Unlike the catch-history adapter, nothing is caught here, so an
     * exception from PromotionObject.adapt reaches the caller.
     */
    public List<DigitalOffer> adapt( Class<?> classType ) {
        List<PromotionObject> value = getPromotion();
        ArrayList<DigitalOffer> results = new ArrayList<DigitalOffer>();

        if (value == null) {
            return results;
        }

        for ( int i = 0; i < value.size() ; i++) {
            results.add(value.get(i).adapt(classType));
        }

        return results;
    }

    /**
     * Package-private getter and setter holder for a gender, an age and a location.
     */
    static class UserDetails {
        private String user_gender;
        private int userAge;
        private String userLocation;

        public String getUser_gender() {
            return user_gender;
        }

        public void setUser_gender(String user_gender) {
            this.user_gender = user_gender;
        }

        public int getUserAge() {
            return userAge;
        }

        public void setUserAge(int userAge) {
            this.userAge = userAge;
        }

        public String getUserLocation() {
            return userLocation;
        }

        public void setUserLocation(String userLocation) {
            this.userLocation = userLocation;
        }
    }
}
