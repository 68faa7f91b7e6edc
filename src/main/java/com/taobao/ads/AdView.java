/*
 * Requests, renders and periodically refreshes ads inside a RelativeLayout. requestAds starts an
 * AdRequestTask on a pool thread; its response goes to parseAds, which builds an AdInfo and posts
 * renderAd to the static handler. renderAd builds a new AdContainer from the AdInfo, swaps it in
 * with a slide animation and calls scheduleNextRequest, whose static Timer calls requestAds again
 * after refreshInterval seconds or is cancelled when the interval is 0. Attach, detach, focus and
 * visibility callbacks toggle the visible flag that requestAds checks.
 */
package com.taobao.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.ads.loader.AdImageView;
import com.taobao.ads.loader.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class AdView extends RelativeLayout {

	/**
	 * Image loader for all AdView instances
	 */
	protected static final ImageLoader imageLoader = new ImageLoader();
	/**
	 * renderAd is posted here because parseAds runs on a pool thread; the handler is bound to the
	 * looper of the thread that loaded the class.
	 */
	protected static final Handler handler = new Handler();
	
	private Context context;
	/**
	 * Static, so every AdView shares one timer; constructing a new AdView cancels any pending
	 * refresh of earlier ones.
	 */
	private static Timer refreshTimer = null;
	AdInfo adInfo;

	/**
	 * Stays 0x0 until renderAd copies the ad size; createCenterParams sizes the centred container
	 * and banner from it.
	 */
	private int[] size = { 0, 0 };
	RelativeLayout container;
	/**
	 * The container currently attached; null before the first render, which therefore adds its
	 * container without animation.
	 */
	RelativeLayout displayedView;
	Animation slideInAnimation;
	Animation slideOutAnimation;

	private ImageView adImage;
	private TextView titleView;
	private TextView descriptionView;
	private ImageView logoImage;

	private int refreshInterval = 0;
	private boolean visible = true;
	private int requestWidth = 320;
	/**
	 * Once setRefreshInterval has been called, the server's refresh_interval no longer overrides
	 * refreshInterval.
	 */
	private boolean intervalSet = false;

	AdRequestTask requestTask = null;
	private String publisherId = null;
	
	public AdView(Context context) {
		super(context);
		this.context = context;
		// Cancel the request timer
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Opens url through a chooser around ACTION_VIEW; any failure, such as no activity to handle
	 * it, is logged and swallowed.
	 */
	private OnClickListener createClickListener(final String url) {
		return new OnClickListener() {

			public void onClick(View v) {
				try {
					Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e("ads click failed:", url + " " + e.getMessage());
				}
			}
		};
	}

	private LayoutParams createCenterParams() {
		LayoutParams layoutParams = new LayoutParams(size[0], size[1]);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}

	private void renderAd() {
		Log.d("AdView", "get view");
		container = new AdContainer(context);
		container.setClickable(true);

		// An invalid ad still produces an empty container that is swapped in, and still leads to
		// the next scheduled request.
		if (adInfo != null && adInfo.isValid()) {
			if (!intervalSet) {
				refreshInterval = adInfo.getRefreshInterval();
			}
			// Set ad view size at first so we can render properly
			size = adInfo.getSize();

			Log.d("AdView", "Got valid ads, start rending ad view");
			
			// Any type other than IMAGE_AD, including null, takes the text path, which reads both
			// background colours, the title and description colours and all four bounds arrays
			// from AdInfo.
			if(adInfo.getAdType() == AdInfo.AdType.IMAGE_AD){
				// Get ad image
				Log.d("AdView", "Image Ad: " + adInfo.getBannerUrl() );
				adImage = new ImageView(context);
				adImage.setDrawingCacheEnabled(true);
				imageLoader.displayImage(adInfo.getBannerUrl(), adImage);
				adImage.setOnClickListener(createClickListener(adInfo.getClickUrl()));
				container.addView(adImage, createCenterParams());
			}else{
				Log.d("AdView", "Text Ad: " + adInfo.getTextUrl() );
				GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor(adInfo.getBackgroundColor1()), Color.parseColor(adInfo.getBackgroundColor2())});
				TextView backgroundView =  new TextView(context);
				backgroundView.setBackgroundDrawable(gradient);				
				container.addView(backgroundView, createCenterParams());
				backgroundView.setOnClickListener(createClickListener(adInfo.getClickUrl()));
				
				adImage = new AdImageView(context);
				adImage.setDrawingCacheEnabled(true);
				imageLoader.displayImage(adInfo.getTextUrl(), adImage);
				// The text image opens the image URL, which AdInfo falls back to the click URL
				// when "image_url" is absent.
				adImage.setOnClickListener(createClickListener(adInfo.getImageUrl()));
				// Bounds become size and top-left margins in the container, e.g. {10,4,60,40}
				// places a 60x40 view 10 px from the left and 4 px from the top.
				LayoutParams adParm = new LayoutParams(adInfo.getTextBounds()[2], adInfo.getTextBounds()[3]);
				adParm.setMargins(adInfo.getTextBounds()[0], adInfo.getTextBounds()[1], 0, 0);
				container.addView(adImage, adParm);

				titleView = new TextView(context);
				titleView.setText(adInfo.getTitle());
				titleView.setTextSize(adInfo.getTitleSize());
				titleView.setTextColor(Color.parseColor(adInfo.getTitleColor()));
				// The bold value is used directly as the typeface style, so 0 gives normal and 1
				// bold.
				titleView.setTypeface(null, adInfo.getTitleBold());
				
				LayoutParams titleParm = new LayoutParams(adInfo.getTitleBounds()[2], adInfo.getTitleBounds()[3]);
				titleParm.setMargins(adInfo.getTitleBounds()[0], adInfo.getTitleBounds()[1], 0, 0);
				container.addView(titleView, titleParm);

				descriptionView = new TextView(context);
				descriptionView.setText(adInfo.getDescription());
				descriptionView.setTextSize(adInfo.getDescriptionSize());
				descriptionView.setTextColor(Color.parseColor(adInfo.getDescriptionColor()));
				descriptionView.setTypeface(null, adInfo.getDescriptionBold());
				
				LayoutParams descParm = new LayoutParams(adInfo.getDescriptionBounds()[2], adInfo.getDescriptionBounds()[3]);
				descParm.setMargins(adInfo.getDescriptionBounds()[0], adInfo.getDescriptionBounds()[1], 0, 0);
				container.addView(descriptionView, descParm);
				
				logoImage = new ImageView(context);
				logoImage.setDrawingCacheEnabled(true);
				imageLoader.displayImage(adInfo.getActionUrl(), logoImage);
				// Unlike the other views, the logo opens the jsonp URL.
				logoImage.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						Intent intent = Intent
								.createChooser(
										new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getJsonpUrl()))
										, null);
						context.startActivity(intent);
					}
					
				});

				LayoutParams logoParm = new LayoutParams(adInfo.getLogoBounds()[2], adInfo.getLogoBounds()[3]);
				logoParm.setMargins(adInfo.getLogoBounds()[0], adInfo.getLogoBounds()[1], 0, 0);
				container.addView(logoImage, logoParm);
			}
			
			container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("AdView", "Ads Container is clicked");
					Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getClickUrl())), null);
					context.startActivity(intent);					
				}
			});
			// Returning true consumes touches that reach the container itself before its
			// onTouchEvent runs; child views are offered touches first.
			container.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("AdView", "Ads Container is touched " + event.getAction());
					return true;
				}
			});
		}else{
			Log.d("AdView", "Invalid Ad");
		}

		// setup animation
		if (slideInAnimation == null) {
			// Created once and reused for every refresh; the old view slides down from Y offset 10
			// to 100 over 800 ms.
			slideInAnimation = new TranslateAnimation(0, 0, 10, 100);
			slideInAnimation.setDuration(800);
			slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
				// Reads container and displayedView when the animation ends, so it always swaps in
				// the newest container, then slides it up from 100 to 10.
				public void onAnimationEnd(Animation animation) {
					displayedView.removeAllViews();
					removeView(displayedView);
					addView(container, createCenterParams());
					container.startAnimation(slideOutAnimation);
					displayedView = container;
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}

			});
		}
		if (slideOutAnimation == null) {
			slideOutAnimation = new TranslateAnimation(0, 0, 100, 10);
			slideOutAnimation.setDuration(800);
		}

		// Play the transition
		if (displayedView != null) {
			displayedView.startAnimation(slideInAnimation);
		} else {
			addView(container, createCenterParams());
			displayedView = container;
		}

		// Every render, valid or not, schedules the next request, which keeps the refresh cycle
		// going.
		scheduleNextRequest();
	}

	protected void enableAdView(boolean visible) {
		if (visible) {
			this.visible = true;
		} else {
			this.visible = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// After onAttachedToWindow called, the window is visible. Set the flag here.
		enableAdView(true);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// After onDetachedFromWindow called, the window is not visible. Set the flag here.
		enableAdView(false);
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Log.d("AdView", "onDraw is fired");
		// Draws nothing itself; when pressed or focused it only clips the canvas 3 px in from each
		// edge.
		if (isPressed() || isFocused()) {
			canvas.clipRect(3, 3, getWidth() - 3, getHeight() - 3);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// When switch between the windows in the same app, the onWindowFocusChanged is called.
		enableAdView(hasWindowFocus);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		// When switch between the App, the onWindowVisibilityChanged will be called.
		enableAdView(visibility == View.VISIBLE);
	}

	/**
	 * Called on the request pool thread: AdInfo is parsed there, and only renderAd is posted to
	 * the handler.
	 */
	protected void parseAds(String adString) {
		adInfo = new AdInfo(adString);
		handler.post(new Runnable(){
			public void run() {
				renderAd();
			}			
		});
	}

	/**
	 * The first task is reused, so the publisher ID and width captured when it was created apply
	 * to every later request; while not visible the fetch is skipped but the next one is still
	 * scheduled.
	 */
	public final synchronized void requestAds() {
		if (!visible) {
			Log.d("AdView", "Cancel request due to invisible adview");
			scheduleNextRequest();
			return;
		}
		if (requestTask == null) {
			requestTask = new AdRequestTask(context, this, publisherId, requestWidth);
		}
		requestTask.start();
	}

	/**
	 * Schedules the next ad request if a refresh interval is set, otherwise cancels the refresh timer.
	 */
	protected void scheduleNextRequest() {
		Log.d("AdView", "Scheduled next ad request");
		// Interval 0 ends the refresh cycle by cancelling the shared timer, which also drops other
		// AdViews' pending refreshes.
		if ( refreshInterval == 0 ) {
			// Cancel the refresh timer
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		} else {
			if (refreshTimer == null) {
				refreshTimer = new Timer();
			}
			// Each call schedules a single one-shot task, e.g. an interval of 30 fires after 30000
			// ms; repetition comes from renderAd or a failed request calling back here.
			refreshTimer.schedule(new TimerTask() {
				public void run() {
					Log.d("AdView", "Requesting new ads with timer: " + refreshTimer);
					requestAds();
				}
			}, refreshInterval * 1000L);
		}
	}

	/**
	 * Null or empty IDs are ignored, keeping the previous one.
	 */
	public void setPublisherId(String publisherId) {
		if ( publisherId != null && publisherId.length() > 0)
		this.publisherId =  publisherId;
	}

	/**
	 * Allowed range is 0 to 120 seconds, where 0 stops refreshing; the flag is set before the
	 * check, so server intervals are ignored from the first call on.
	 */
	public synchronized void setRefreshInterval(int seconds) {
		intervalSet = true;
		if(seconds < 0 || seconds > 120) {
			throw new IllegalArgumentException("Invalid refresh interval argument, must between 0 to 120 seconds.");
		}
		this.refreshInterval = seconds;
	}
}
