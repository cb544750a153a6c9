/*
 * Accumulates one metered trip: start and end points and addresses, times, the list of track
 * points, the distance covered and a fare kept in step with that distance. addPoint is the main
 * input. Each point that differs from the last adds its straight-line distance through
 * addDistance, which recomputes mMoney from the rule bean held by SKApplication. The constructor
 * and addDistance both read that rule bean, so it must be set before a record is made or a point
 * is added.
 */
package com.hg.shuke.record;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.hg.shuke.SKApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PathRecord {

	private LatLng mStartPoint;
	private LatLng mEndPoint;
	private Long mId;
	private List<LatLng> mPathLinePoints = new ArrayList<LatLng>();
	/**
	 * Metres, as returned by AMapUtils.calculateLineDistance; pricing divides by 1000 to compare
	 * with the starting length in kilometres.
	 */
	private float mDistance = 0;
	private long mDuration = 0;
	private long mPassMoney = 0;

	public String getmStartAddress() {
		return mStartAddress;
	}

	public void setmStartAddress(String mStartAddress) {
		this.mStartAddress = mStartAddress;
	}

	public String getmEndAddress() {
		return mEndAddress;
	}

	public void setmEndAddress(String mEndAddress) {
		this.mEndAddress = mEndAddress;
	}

	private String mStartAddress;
	private String mEndAddress;

	private String mAveragespeed;
	private Date startTime;
	private Date endTime;

	private Long mMoney;

	public PathRecord(LatLng mPathLinePoint,String mStartAddress) {
		super();
		mStartPoint = mPathLinePoint;
		this.mStartAddress = mStartAddress;
		startTime = new Date();
		// A new trip is priced at the starting price before any distance is added.
		mMoney = SKApplication.skApplication.getRuleBean().getStartingPrice();
	}

	public Long getId() {
		return mId;
	}


	public void setId(Long id) {
		mId = id;
	}


	public LatLng getStartpoint() {
		return mStartPoint;
	}


	public void setStartpoint(LatLng mPathLinePoint) {
		this.mStartPoint = mPathLinePoint;
	}


	public LatLng getEndpoint() {
		return mEndPoint;
	}


	public void setEndpoint(LatLng mPathLinePoint) {
		this.mEndPoint = mPathLinePoint;
	}


	public List<LatLng> getmPathLinePoints() {
		return mPathLinePoints;
	}


	public void setmPathLinePoints(List<LatLng> mPathLinePoints) {
		this.mPathLinePoints = mPathLinePoints;
	}


	public float getDistance() {
		return mDistance;
	}


	/**
	 * Stores the value only; mMoney is recomputed just by addDistance, so the fare does not follow
	 * this setter.
	 */
	public void setDistance(long mDistance) {
		this.mDistance = mDistance;
	}


	public long getDuration() {
		return mDuration;
	}


	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}


	public String getAveragespeed() {
		return mAveragespeed;
	}


	public void setAveragespeed(String mAveragespeed) {
		this.mAveragespeed = mAveragespeed;
	}


	public Date getStartTime() {
		return startTime;
	}


	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}


	public Date getEndTime() {
		return endTime;
	}


	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	

	
	public Long getmMoney() {
		return mMoney;
	}


	public void setmMoney(Long mMoney) {
		this.mMoney = mMoney;
	}

	public void addPoint(LatLng latlng) {
		// The first point only seeds the list, since there is no earlier point to measure from.
		if(mPathLinePoints.size() == 0){
			mPathLinePoints.add(latlng);
			return;
		}
		LatLng lastPoint = mPathLinePoints.get(mPathLinePoints.size() - 1);
		// A point with exactly the same coordinates as the last one is dropped and adds no
		// distance.
		if (latlng.latitude != lastPoint.latitude || latlng.longitude != lastPoint.longitude) {
			float interVal = AMapUtils.calculateLineDistance(lastPoint, latlng);
			addDistance(interVal);
			mPathLinePoints.add(latlng);
		}
	}


	public long getmPassMoney() {
		return mPassMoney;
	}

	public void setmPassMoney(long mPassMoney) {
		this.mPassMoney = mPassMoney;
	}

	public void addDistance(float interval) {
		mDistance += interval;
		double startingLength = SKApplication.skApplication.getRuleBean().getStartingLength();
		if(mDistance / 1000 > startingLength){
			long extraMoney = (long)((mDistance / 1000 - startingLength) * SKApplication.skApplication.getRuleBean().getPrice());
			// Example with starting length 3, price 2 and starting price 10: 4500 m is 4.5 km, 1.5
			// km over, so extra is 3 and the fare is 13. The cast truncates, so 1.4 km over gives
			// 2, not 2.8.
			mMoney = SKApplication.skApplication.getRuleBean().getStartingPrice() + extraMoney;
		}else{
			// At or under the starting length, including exactly 3 km in that example, the fare
			// stays at the starting price.
			mMoney = SKApplication.skApplication.getRuleBean().getStartingPrice();
		}
	}
}
