/*
 * Declares paired read and write accessors for a user record's twenty-one fields, one realmGet$
 * and one realmSet$ method per field. The realmGet$/realmSet$ naming is the convention the Realm
 * Java library uses for field accessors on a model object, so callers read and write each field
 * through these methods.
 */
package io.realm;

/**
 * Any implementer must supply all forty-two methods, and each setter's parameter type matches its
 * getter's return type; for example, balance is read and written as a double.
 */
public interface UserModelRealmProxyInterface {
    public double realmGet$balance();
    public double realmGet$currentTotalBonus();
    public String realmGet$email();
    public int realmGet$fansCount();
    public boolean realmGet$followed();
    public int realmGet$followingCount();
    public int realmGet$id();
    public String realmGet$name();
    public String realmGet$phone();
    public String realmGet$pictureUrl();
    public String realmGet$source();
    public String realmGet$thirdId();
    public String realmGet$timeZone();
    public String realmGet$token();
    public int realmGet$totalVideoCount();
    public int realmGet$bombCount();
    public int realmGet$bombValue();
    public int realmGet$xpPercent();
    public int realmGet$xpValue();
    public int realmGet$userLevel();
    public int realmGet$videoCount();
    /**
     * The setters list the same fields in the same order as the getters above, so a field added to
     * one group needs its partner added to the other.
     */
    public void realmSet$balance(double value);
    public void realmSet$currentTotalBonus(double value);
    public void realmSet$email(String value);
    public void realmSet$fansCount(int value);
    public void realmSet$followed(boolean value);
    public void realmSet$followingCount(int value);
    public void realmSet$id(int value);
    public void realmSet$name(String value);
    public void realmSet$phone(String value);
    public void realmSet$pictureUrl(String value);
    public void realmSet$source(String value);
    public void realmSet$thirdId(String value);
    public void realmSet$timeZone(String value);
    public void realmSet$token(String value);
    public void realmSet$totalVideoCount(int value);
    public void realmSet$bombCount(int value);
    public void realmSet$bombValue(int value);
    public void realmSet$xpPercent(int value);
    public void realmSet$xpValue(int value);
    public void realmSet$userLevel(int value);
    public void realmSet$videoCount(int value);
}
