/*
 * Realm-stored user record keyed by an int id, holding profile strings, the session token, a
 * balance, several counters, level and experience values, and an in-memory account list. Accessors
 * route through the realmGet$/realmSet$ methods of the proxy interface, which here read and write
 * the public fields directly. Each instance asks RealmManager for a Realm when it is constructed.
 * Only setVideoCount uses that Realm, wrapping its write in its own transaction; every other
 * setter writes without opening one and leaves transactions to the caller. The account list and
 * the Realm handle are both @Ignore, so neither is persisted.
 */
package com.norbelor.game.data.entity;

import com.norbelor.sdk.realm.RealmManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.UserModelRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.List;

/**
 * 用户实体
 *
 */
public class UserModel extends RealmObject implements UserModelRealmProxyInterface, Serializable {
    /**
     * Primary key, so Realm keeps at most one stored UserModel per id value. As an int it is 0
     * until set.
     */
    @PrimaryKey
    public int id;

    /**
     * These profile strings accept null and store it as is.
     */
    public String email;

    public String name;

    public String pictureUrl;

    /**
     *  用户从哪个第三方渠道登录的
     */
    public String source;

    /** token验证 */
    public String token;

    /** 手机号码 */
    public String phone;
    /** 时区对应差的毫秒数 */
    public String timeZone;

    /**
     * 当前用户拥有的浏览币
     */
    public double balance;

    public int videoCount;//当前已观看视频总集数

    public int bombCount;//当前拥有的红包总数

    public int followingCount;//当前关注用户数

    public boolean followed;//是否被当前用户关注

    public double currentTotalBonus;//当前用户所领取的代金券总额

    public int totalVideoCount;//挑战总视频集数

    public int bombValue; //当前红包值数值

    /**
     * 用户等级
     */
    public int userLevel ;
    @Ignore
    private transient Realm mRealm = RealmManager.getRealm();
    /**
     * Not persisted by Realm. setAccount and getAccount store and return the list reference
     * exactly as given.
     */
    @Ignore
    public List<AccountModel> account;

    /** 网络取回来的没有thirdId，在混合登陆时使用来标记过去的token**/
    public String thirdId;
    /**
     * Both experience values are plain ints with no range check. Nothing in this class derives
     * xpPercent from xpValue.
     */
    public int xpValue;//经验
    public int xpPercent;//经验百分比

    /**
     * 粉丝
     * */
    public int fansCount;

    /**
     * 成为用户后再操作这个方法
     * @param value
     */
    public void setVideoCount(int value){
        // Opens a write transaction on this instance's Realm, so the caller must not already be
        // inside one on that Realm, because Realm does not allow nested transactions.
        mRealm.beginTransaction();
        realmSet$videoCount(value);
        // Committing makes the new count visible to other readers of the same Realm.
        mRealm.commitTransaction();
    }

    /**
     * @see UserModel#setBalance(double)
     */
    public double getBalance() {
        return realmGet$balance();
    }

    /**
     * @param balance 需要在事务中调用
     */
    public void setBalance(double balance) {
        realmSet$balance(balance);
    }
    /**
     * @see UserModel#setFollowed(boolean)
     */
    public boolean getFollowed() {
        return realmGet$followed();
    }
    /**
     * Gives the same result as getFollowed; both read realmGet$followed.
     */
    public boolean isFollowed() {
        return realmGet$followed();
    }
    /**
     * @param followed 是否关注
     */
    public void setFollowed(boolean followed) {
        realmSet$followed(followed);
    }

    /**
     * Changes the primary key value itself. There is no check here for a clash with another stored
     * user.
     */
    public void setId(int id) {
        realmSet$id(id);
    }



    public void setName(String name) {
        realmSet$name(name);
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public void setSource(String source) {
        realmSet$source(source);
    }

    public void setToken(String token) {
        realmSet$token(token);
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    /**
     * Getters read through realmGet$, so they share one access path with the setters.
     */
    public int getId() {
        return realmGet$id();
    }

    public String getPictureUrl() {
        return realmGet$pictureUrl();
    }

    public void setPictureUrl(String pictureUrl) {
        realmSet$pictureUrl(pictureUrl);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getSource() {
        return realmGet$source();
    }

    public String getToken() {
        return realmGet$token();
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public int getVideoCount() {
        return realmGet$videoCount();
    }

    /**
     * timeZone stays text here; anything that needs a numeric offset must parse it itself.
     */
    public void setTimeZone(String timeZone) {
        realmSet$timeZone(timeZone);
    }

    public String getTimeZone() {
        return realmGet$timeZone();
    }

    public int getBombCount() {
        return realmGet$bombCount();
    }

    /**
     * Counter setters like this one store any int, including negatives; no bounds are enforced.
     */
    public void setBombCount(int bombCount) {
        realmSet$bombCount(bombCount);
    }

    public int getFollowingCount() {
        return realmGet$followingCount();
    }

    public void setFollowingCount(int followingCount) {
        realmSet$followingCount(followingCount);
    }



    /**
     * Stored as a double, so a sum such as 0.1 plus 0.2 becomes 0.30000000000000004 rather than
     * 0.3.
     */
    public void setCurrentTotalBonus(double currentTotalBonus) {
        realmSet$currentTotalBonus(currentTotalBonus);
    }

    public double getCurrentTotalBonus() {
        return realmGet$currentTotalBonus();
    }

    public void setTotalVideoCount(int totalVideoCount) {
        realmSet$totalVideoCount(totalVideoCount);
    }

    public int getTotalVideoCount() {
        return realmGet$totalVideoCount();
    }

    public void setAccount(List<AccountModel> account) {
        this.account = account;
    }

    /**
     * Returns null until setAccount is called, since the field has no initializer.
     */
    public List<AccountModel> getAccount() {
        return account;
    }

    public void setThirdId(String thirdId) {
        realmSet$thirdId(thirdId);
    }

    public String getThirdId() {
        return realmGet$thirdId();
    }


    public int getBombValue() {
        return realmGet$bombValue();
    }

    public void setBombValue(int bombValue) {
        realmSet$bombValue(bombValue);
    }

    public int getUserLevel() {
        return realmGet$userLevel();
    }

    /**
     * userLevel has no link to xpValue or xpPercent in this class; each one is set independently.
     */
    public void setUserLevel(int userLevel) {
        realmSet$userLevel(userLevel);
    }

    public int getXpPercent() {
        return realmGet$xpPercent();
    }

    public void setXpPercent(int xpPercent) {
        realmSet$xpPercent(xpPercent);
    }

    public int getXpValue() {
        return realmGet$xpValue();
    }

    public void setXpValue(int xpValue) {
        realmSet$xpValue(xpValue);
    }

    public int getFansCount() {
        return realmGet$fansCount();
    }

    public void setFansCount(int fansCount) {
        realmSet$fansCount(fansCount);
    }

    /**
     * Lists every persisted field except currentTotalBonus, totalVideoCount, bombValue and
     * xpValue. fansCount and xpPercent are wrapped in quotes even though they are ints, for
     * example fansCount='3', and null strings print as 'null'.
     */
    @Override
    public String toString() {
        return "UserModel{" +
                "id=" + realmGet$id() +
                ", thirdId='" + realmGet$thirdId() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", email='" + realmGet$email() + '\'' +
                ", phone='" + realmGet$phone() + '\'' +
                ", source='" + realmGet$source() + '\'' +
                ", userLevel=" + realmGet$userLevel() +
                ", pictureUrl='" + realmGet$pictureUrl() + '\'' +
                ", balance=" + realmGet$balance() +
                ", videoCount=" + realmGet$videoCount() +
                ", bombCount=" + realmGet$bombCount() +
                ", followingCount=" + realmGet$followingCount() +
                ", followed=" + realmGet$followed() +
                ", token='" + realmGet$token() + '\'' +
                ", timeZone='" + realmGet$timeZone() + '\'' +
                ", fansCount='" + realmGet$fansCount() + '\'' +
                ", xpPercent='" + realmGet$xpPercent() + '\'' +
                '}';
    }

    /**
     * The realmGet$/realmSet$ pairs below read and write the public fields directly, with no null
     * or range checks and no transaction handling of their own.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String value) {
        email = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public String realmGet$pictureUrl() {
        return pictureUrl;
    }

    @Override
    public void realmSet$pictureUrl(String value) {
        pictureUrl = value;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public void realmSet$source(String value) {
        source = value;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public void realmSet$token(String value) {
        token = value;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public void realmSet$phone(String value) {
        phone = value;
    }

    @Override
    public String realmGet$timeZone() {
        return timeZone;
    }

    @Override
    public void realmSet$timeZone(String value) {
        timeZone = value;
    }

    @Override
    public double realmGet$balance() {
        return balance;
    }

    /**
     * setBalance delegates here with no transaction and no validation, so a negative amount is
     * stored as given.
     */
    @Override
    public void realmSet$balance(double value) {
        balance = value;
    }

    @Override
    public int realmGet$videoCount() {
        return videoCount;
    }

    @Override
    public void realmSet$videoCount(int value) {
        videoCount = value;
    }

    @Override
    public int realmGet$bombCount() {
        return bombCount;
    }

    @Override
    public void realmSet$bombCount(int value) {
        bombCount = value;
    }

    @Override
    public int realmGet$followingCount() {
        return followingCount;
    }

    @Override
    public void realmSet$followingCount(int value) {
        followingCount = value;
    }

    @Override
    public boolean realmGet$followed() {
        return followed;
    }

    @Override
    public void realmSet$followed(boolean value) {
        followed = value;
    }

    @Override
    public double realmGet$currentTotalBonus() {
        return currentTotalBonus;
    }

    @Override
    public void realmSet$currentTotalBonus(double value) {
        currentTotalBonus = value;
    }

    @Override
    public int realmGet$totalVideoCount() {
        return totalVideoCount;
    }

    @Override
    public void realmSet$totalVideoCount(int value) {
        totalVideoCount = value;
    }

    @Override
    public int realmGet$bombValue() {
        return bombValue;
    }

    @Override
    public void realmSet$bombValue(int value) {
        bombValue = value;
    }

    @Override
    public int realmGet$userLevel() {
        return userLevel;
    }

    @Override
    public void realmSet$userLevel(int value) {
        userLevel = value;
    }

    @Override
    public String realmGet$thirdId() {
        return thirdId;
    }

    @Override
    public void realmSet$thirdId(String value) {
        thirdId = value;
    }

    @Override
    public int realmGet$xpValue() {
        return xpValue;
    }
    @Override
    public void realmSet$xpValue(int value) {
        xpValue = value;
    }
    @Override
    public int realmGet$xpPercent() {
        return xpPercent;
    }
    @Override
    public void realmSet$xpPercent(int value) {
        xpPercent = value;
    }
    @Override
    public int realmGet$fansCount() {
        return fansCount;
    }
    @Override
    public void realmSet$fansCount(int value) {
        fansCount = value;
    }
}
