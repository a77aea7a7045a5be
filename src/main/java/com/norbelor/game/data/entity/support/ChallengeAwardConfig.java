/*
 * Holds award settings for a challenge: integer values for first, second, third and other places,
 * a current-list value, and a per-bomb reward stored as a double, with getters, setters and a
 * toString that prints every field. Unlike VideoModel, these fields are package-private, so code
 * outside this package reaches them only through the accessors.
 */
package com.norbelor.game.data.entity.support;

import com.norbelor.game.data.BaseModel;

public class ChallengeAwardConfig extends BaseModel {
	int current;//当前榜
	int first;//第一
	int second;//第二
	int third;//第三
	int others;//其他
	double everyBomb;//每一个炸弹的奖赏
	

	public int getCurrent() {
		return current;
	}

	public double getEveryBomb() {
		return everyBomb;
	}

	public int getFirst() {
		return first;
	}

	public int getOthers() {
		return others;
	}

	public int getSecond() {
		return second;
	}

	public int getThird() {
		return third;
	}
    
	public void setCurrent(int current) {
		this.current = current;
	}
    
	public void setEveryBomb(double everyBomb) {
		this.everyBomb = everyBomb;
	}

	public void setFirst(int first) {
		this.first = first;
	}
    
	public void setOthers(int others) {
		this.others = others;
	}
    
	public void setSecond(int second) {
		this.second = second;
	}
    
	public void setThird(int third) {
		this.third = third;
	}

	@Override
	public String toString () {
		return "ChallengeAwardConfig{" +
				"current=" + current +
				", first=" + first +
				", second=" + second +
				", third=" + third +
				", others=" + others +
				", everyBomb=" + everyBomb +
				'}';
	}
}
