/*
 * Runs one ad fetch on a lazily created cached thread pool shared by all tasks and hands the
 * outcome to its AdView: a null response only schedules the next attempt, otherwise the string
 * goes to parseAds, both on the pool thread.
 */
package com.taobao.ads;

import android.content.Context;

import com.taobao.ads.loader.AdRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AdRequestTask implements Runnable {
	private static Executor executor = null;

	private Context context;
	private AdView adView;
	private String publisherId;
	private int requestWidth;
	private boolean succeeded = false;
	
	public AdRequestTask(Context context, AdView adView, String publisherId, int requestWidth){
		this.context = context;
		this.adView = adView;
		this.publisherId = publisherId;
		this.requestWidth = requestWidth;
	}
	
	public final void start() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(this);
	}

	public void run() {
		String adInfo = AdRequest.requestAds(context, this.publisherId, requestWidth);
		
		if (adInfo == null) {
			this.succeeded = false;
			adView.scheduleNextRequest();
			return;
		}
		this.succeeded = true;
		adView.parseAds(adInfo);
	}
	
}
