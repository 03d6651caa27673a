/*
 * Counts down once per second on the thread that runs it, posting the seconds left as arg1 under
 * the given what to the current handler. It then always posts a final 0, and an interrupt ends the
 * countdown early with that same 0 message.
 */
package com.ixvera.launchersub.app.family.login;

import android.os.Handler;
import android.os.Message;

public class TickTask implements Runnable{
	
	private Handler mHandler;
	private int tickTime;
	private int what;
	
	public TickTask(Handler handler,
			int tickTime,int what) {
		super();
		this.mHandler = handler;
		this.tickTime = tickTime;
		this.what = what;
	}



	
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}




	@Override
	public void run() {
		while (tickTime > 0) {
			try {
				Thread.sleep(1000);
				tickTime--;
				if (tickTime <= 0) {
					break;
				}
				Message msg = mHandler.obtainMessage();
				msg.arg1 = tickTime;
				msg.what = what;
				mHandler.sendMessage(msg);

			} catch (InterruptedException e) {

				e.printStackTrace();
				tickTime = 0;
			}
		}

		Message msg = mHandler.obtainMessage();
		msg.arg1 = 0; 
		msg.what = what;
		mHandler.sendMessage(msg);

	}

}
