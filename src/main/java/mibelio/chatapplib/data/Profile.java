/*
 * Plain holder for one user's profile with a no-argument constructor and a getter and setter for
 * each field, so a snapshot of profiles/<user> can be mapped onto it by property name and written
 * back the same way. The full constructor sets all ten fields at once, as PreferencesTest does
 * before handing a profile to Preferences.setProfile.
 */
package mibelio.chatapplib.data;

/**
 * A user's profile as stored under profiles/<user>; the children carry these property names.
 */
public class Profile {

    private String id;
    private String name;
    private String profileID;
    /**
     * Sex is kept as a string code; ProfileFragmentTest expects "1" to show as Woman and "2" as
     * Man.
     */
    private String sex;
    /**
     * Age is a string as stored, for example "25", not a number.
     */
    private String age;
    private String place;
    private String profile;
    private int point;
    private double lat;
    private double lng;

    /**
     * Needed when a mapper builds the object first and fills it through the setters; until then
     * strings are null, point is 0 and both coordinates are 0.0.
     */
    public Profile() {
    }

    public Profile(String id, String name, String profileID, String sex, String age, String place, String profile,
                   int point, double lat, double lng) {
        this.id = id;
        this.name = name;
        this.profileID = profileID;
        this.sex = sex;
        this.age = age;
        this.place = place;
        this.profile = profile;
        this.point = point;
        this.lat = lat;
        this.lng = lng;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
