/*
 * Holds one video's data as public fields with matching getters and setters, linking it to its
 * author, its challenge and its tags. Identity rests only on the string id: hashCode and equals
 * both use it, so two instances with the same id count as one in hash sets and maps even when
 * other fields differ. toString builds a one-line bracketed dump of most fields, followed by each
 * tag's id and title.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

import java.util.ArrayList;

public class VideoModel extends BaseModel {

	public int videoId;//视频id
	public String id;//视频序列号，唯一
	public String title;//视频标题
	public String cover;//视频封面地址
	public String previewUrl;;//视频预览地址
	public String downloadUrl;//视频下载地址
	public String description;//视频描述
	public String userId;//视频作者id
	/**
	 * The challenge object and challengeId are set separately, and nothing here keeps them in
	 * step.
	 */
	public ChallengeModel challenge;
    public String challengeId;
	public long createDate;//视频上传时间
	public long size;//视频大小
	public double bonus;//炸弹奖励
	public int bombCount;//炸弹人数
	public int isBombed = 0;//我有没有炸过，默认没有
	public double duration;//视频时长
	/**
	 * Like challenge and challengeId, user and userId have independent setters and may disagree.
	 */
	public UserModel user;
	public int status;//视频状态
    public ArrayList<TagModel> tags;
    public int rankNum;


    public int getBombCount() {
		return bombCount;
	}

	public double getBonus() {
		return bonus;
	}

	public ChallengeModel getChallenge() {
		return challenge;
	}

	public String getChallengeId() {
		return challengeId;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * 视频上传时间
	 * @return
	 */
	public long getCreateDate() {
		return createDate;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public double getDuration() {
		return duration;
	}

	public String getId() {
		return id;
	}

	public int getIsBombed() {
		return isBombed;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public int getRankNum() {
		return rankNum;
	}

	public long getSize() {
		return size;
	}

	/**
	 * 视频状态
	 * @return
	 */
	public int getStatus() {
		return status;
	}

	public ArrayList<TagModel> getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}

	public UserModel getUser() {
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public int getVideoId() {
		return videoId;
	}

	/**
	 * Uses only id, matching equals, so equal videos hash alike; id must be non-null before the
	 * object is hashed, or id.hashCode() throws a NullPointerException.
	 */
	@Override
	public int hashCode() {
	    return id.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		boolean isEquals = false;
		// Because && binds tighter than ||, this reads as (same instance) or (a VideoModel whose
		// id equals ours). The other object's id must be non-null, since its equals is called on
		// it; a null id on this side simply gives false.
		if (null != object && object == this ||
				object instanceof VideoModel && ((VideoModel) object).getId().equals(getId())) {
			isEquals = true;
		}
		return isEquals;
	}
    
	public void setBombCount(int bombCount) {
		this.bombCount = bombCount;
	}
    
	public void setBonus(double bonus) {
		this.bonus = bonus;
	}
    
	public void setChallenge(ChallengeModel challenge) {
		this.challenge = challenge;
	}
    
	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}
    
	public void setCover(String cover) {
		this.cover = cover;
	}
    
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
    
	public void setDescription(String description) {
		this.description = description;
	}
    
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
    
	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsBombed(int isBombed) {
		this.isBombed = isBombed;
	}
    
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
    
	public void setRankNum(int rankNum) {
		this.rankNum = rankNum;
	}
    
	public void setSize(long size) {
		this.size = size;
	}
    
	public void setStatus(int status) {
		this.status = status;
	}

	public void setTags(ArrayList<TagModel> tags) {
		this.tags = tags;
	}
    
	public void setTitle(String title) {
		this.title = title;
	}
    
	public void setUser(UserModel user) {
		this.user = user;
	}
    
	public void setUserId(String userId) {
		this.userId = userId;
	}
    
    public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	@Override
    public String toString () {
    	// bonus, bombCount, duration, rankNum, challengeId, challenge and user are not written
    	// out.
    	StringBuilder sb = new StringBuilder ();
    	sb.append("[ ");
    	sb.append("videoId : ").append(getVideoId()).append(" , ");
    	sb.append("id : ").append(getId()).append(" , ");
    	sb.append("title : ").append(getTitle()).append(" , ");
    	sb.append("cover : ").append(getCover()).append(" , ");
    	sb.append("previewUrl : ").append(getPreviewUrl()).append(" , ");
    	sb.append("downloadUrl : ").append(getDownloadUrl()).append(" , ");
    	sb.append("previewUrl : ").append(getPreviewUrl()).append(" , ");
    	sb.append("description : ").append(getDescription()).append(" , ");
    	sb.append("userId : ").append(getUserId()).append(" , ");
    	sb.append("createDate : ").append(getCreateDate()).append(" , ");
    	sb.append("size : ").append(getSize()).append(" , ");
    	sb.append("isBombed : ").append(getIsBombed()).append(" , ");
    	sb.append("status : ").append(getStatus());


		// Both a null list and an empty list leave the tags section out entirely.
		if (null != tags && tags.size() > 0) {
			sb.append(" , tags : [ ");
			for(TagModel model : tags) {
				// Tag fields are read through the tag's own accessors rather than through fields.
				sb.append("id : ").append(model.realmGet$id()).append(" , ");
				sb.append("title : ").append(model.realmGet$title()).append(" , ");
			}
			// 去掉最后一个分隔符的 ", "
			sb.delete(sb.length() - 2, sb.length());
			// One tag with id 1 and title a gives " , tags : [ id : 1 , title : a  ]", because the
			// delete above keeps the space before the removed ", ".
			sb.append(" ]");
		}



        // Closes the bracket opened at the start, after the optional tags block, so the tags sit
        // inside it.
        sb.append(" ]");

    	return sb.toString();
    }
}
