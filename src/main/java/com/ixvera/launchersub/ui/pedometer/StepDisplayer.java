/*
 * Counts pedometer steps and pushes the running total to registered listeners. The count starts
 * from WalkManager's record for the current time. Each onStep raises the count and adds the steps
 * not yet reported to WalkManager in batches of ten. updateStatisStep reports any leftover steps.
 */
package com.ixvera.launchersub.ui.pedometer;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.health.WalkModel;
import com.ixvera.launchersub.framework.manager.WalkManager;

import java.util.ArrayList;

/**
 * Displays the pedometer step count.
 */
public class StepDisplayer implements StepListener{

	public StepDisplayer(){
		WalkModel walkModel = mWalkManager.queryWalkByHour(System.currentTimeMillis());
		if(walkModel!=null) {
			mCount = walkModel.step;
		}
		
		// No listener can be registered yet, so this call reaches nobody.
		notifyListener();
		
	}

	public void setSteps(int steps){
		// Adds the steps not yet reported to the given base.
		mCount = mGrandTotal+steps;
		notifyListener();
	}

	public void onStep(){
		mCount++;
		mGrandTotal++;
		
		// The tenth unreported step reports 10 and resets the counter, so it stays between 0 and 9
		// between calls.
		if(mGrandTotal%10==0) {
			//每10步统计一次
			mWalkManager.statisStep(10);
			mGrandTotal = 0;
		}
		notifyListener();
	}

	public void updateStatisStep() {
		// Reports a partial batch, such as 7 steps, that onStep has not yet reported.
		mWalkManager.statisStep(mGrandTotal);
		mGrandTotal = 0;
	}
	
	public void passValue(){
		
	}

	public void reloadSettings(){
		notifyListener();
	}

	public void addListener(Listener l){
		mListeners.add(l);
	}

	public void notifyListener(){
		for (Listener listener : mListeners){
			listener.stepsChanged(mCount);
		}
	}

	public interface Listener{
		public void stepsChanged(int value);

		public void passValue();
	}

	private int mCount = 0;
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();
	
	private int mGrandTotal = 0;
	
	private WalkManager mWalkManager = new WalkManager(KnowApp.getContext());
}
