package unnamed;

/**
 * One named field of a user profile (the field type is not kept).
 */
public final class ProfileField {
    public String name;
    public String value;

    public ProfileField(String name, String value, String type) {
        this.name = name;
        this.value = value;
    }

    public ProfileField(String name, String value, int type) {
        this(name, value, String.valueOf(type));
    }
}
