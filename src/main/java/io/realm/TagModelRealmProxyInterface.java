package io.realm;

/**
 * Accessor contract for the Realm-managed fields of a video tag, one getter and one setter per
 * field.
 */
public interface TagModelRealmProxyInterface {
    /**
     * The tag's id is an int, while the challenge's id is a String.
     */
    public int realmGet$id();
    public String realmGet$title();
    public int realmGet$videoCount();
    /**
     * The setter types mirror the getters exactly.
     */
    public void realmSet$id(int value);
    public void realmSet$title(String value);
    public void realmSet$videoCount(int value);
}
