/*
 * Upload request for walking statistics, protocol 46. obtainEntity parses five positional strings
 * into distance, steps, speed, weight and duration, and the setters can change the same values
 * afterwards.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqUploadWalk extends ReqTokenBase {

	private static final long serialVersionUID = 831640512416526641L;
	/**
	 * 里程数（km）
	 */
	private int distance;
	/**
	 * 步行数
	 */
	private int walks;
	/**
	 * 速度（km/h）
	 */
	private float speed;
	/**
	 * 体重
	 */
	private int weights;
	/**
	 * 运动时长（min）
	 */
	private int walkingTime;

	public ReqUploadWalk(Context context) {
		super(context);
		this.pNo = 46;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		distance = Integer.valueOf(params[0]);
		walks = Integer.valueOf(params[1]);
		speed = Float.valueOf(params[2]);
		weights = Integer.valueOf(params[3]);
		walkingTime = Integer.valueOf(params[4]);
		return this;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getWalk() {
		return walks;
	}

	public void setWalk(int walk) {
		this.walks = walk;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getWeights() {
		return weights;
	}

	public void setWeights(int weights) {
		this.weights = weights;
	}

	public int getWalkTime() {
		return walkingTime;
	}

	public void setWalkTime(int walkTime) {
		this.walkingTime = walkTime;
	}
}
