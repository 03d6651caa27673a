/*
 * Stores one walk record: row id, walk id, distance, walk, speed, weights and walking time. Each
 * value passes unchanged through its getter and setter, and no units are set here.
 */
package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

public class WalkRecordModel implements Serializable {


	private static final long serialVersionUID = 3861374748350575088L;
	private int id ;
	private int walk_id ;
	private int distance ;
	private int walk ;
	/**
	 * speed is the only float field; every other measure is a whole int, so callers must round
	 * those values before setting them.
	 */
	private float speed ;
	private int  weights ;
	private int  walkingTime;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getWalk_id() {
		return walk_id;
	}
	public void setWalk_id(int walk_id) {
		this.walk_id = walk_id;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getWalk() {
		return walk;
	}
	public void setWalk(int walk) {
		this.walk = walk;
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
	public int getWalkingTime() {
		return walkingTime;
	}
	public void setWalkingTime(int walkingTime) {
		this.walkingTime = walkingTime;
	}

}
