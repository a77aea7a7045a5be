package io.realm;

/**
 * Accessor contract for the Realm-managed fields of a challenge record, one getter and one setter
 * per field. The videos list is @Ignore and has no pair here.
 */
public interface ChallengeModelRealmProxyInterface {
    /**
     * Each name after the $ must match a managed field of the challenge model; a field added or
     * renamed needs its pair here.
     */
    public int realmGet$awardType();
    public int realmGet$bombCount();
    public String realmGet$coverUrl();
    public String realmGet$desc();
    public long realmGet$endDate();
    public String realmGet$id();
    public int realmGet$index();
    public long realmGet$startDate();
    public String realmGet$title();
    public double realmGet$totalBonus();
    public int realmGet$videoCount();
    /**
     * The setter types mirror the getters exactly.
     */
    public void realmSet$awardType(int value);
    public void realmSet$bombCount(int value);
    public void realmSet$coverUrl(String value);
    public void realmSet$desc(String value);
    public void realmSet$endDate(long value);
    public void realmSet$id(String value);
    public void realmSet$index(int value);
    public void realmSet$startDate(long value);
    public void realmSet$title(String value);
    public void realmSet$totalBonus(double value);
    public void realmSet$videoCount(int value);
}
