/*
 * Holds a profile reply: the shared RestObjectRequest fields plus one nested object of user
 * details filled from the JSON.
 */
package module.session.objects;

public class GetProfileObjectRequest extends RestObjectRequest {

    public static class AllUserDetails {
        public String userEmail;
        public String userBirthDate;
        public int userIsActive;
        public int status;
        public String loginMethod;
        public String userGender;
        public String userBirthYear;
    }

    public AllUserDetails allUserDetails;

}
