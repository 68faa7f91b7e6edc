/*
 * Parses one JSON ad response in the constructor into URLs, colours, font settings and layout
 * rectangles that AdView reads through the getters to build an image banner or a text ad made of
 * several views. Top-level keys give the click, image and jsonp URLs, the refresh interval and the
 * size; the nested "markup" object gives part URLs under "$" and positioned elements under "v".
 * Any exception is caught and leaves the ad invalid, and valid becomes true only when "v" has at
 * least one element and the whole parse completes.
 */
package com.taobao.ads;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfo implements Serializable {

	/**
	 * IMAGE_AD when markup "$" holds a "b" object, TEXT_AD when "$" exists without one; adType
	 * stays null when there is no "$".
	 */
	public enum AdType{
		IMAGE_AD, TEXT_AD
	}
	
	
	private AdType adType = null;
	
	/**
	 * Set true after each "v" element is processed and reset to false by the catch, so one bad
	 * element invalidates the whole ad.
	 */
	private boolean valid = false;
	private String text = null;
	private String url = null;
	private String imageUrl = null;
	private String jsonpUrl = null;
	private String textUrl = null;
	private String actionUrl = null;
	private String bannerUrl = null;
	private String backgroundColor1 = null;
	private String backgroundColor2 = null;
	private String titleColor = null;
	private String descriptionColor = null;
	private float titleSize = 0;
	private float descriptionSize = 0;
	private int titleBold = 0;
	private int descriptionBold = 0;
	private String title = null;
	private String description = null;
	/**
	 * Replaced by 320x48 once the JSON parses, then overwritten from "d" if present; getSize
	 * returns this array itself.
	 */
	private int[] size = { 0, 0 };
	private int refreshInterval = 0;

	/**
	 * Each bounds array stays null unless its element appears in "v".
	 */
	private int[] textBounds; // x, y, width, height
	private int[] backgroundBounds; // x, y, width, height
	private int[] titleBounds;// left, top, width, height
	private int[] bannerBounds;// x, y, width, height
	private int[] descriptionBounds;// left, top, width, height
	private int[] logoBounds;// x, y, width, height

	/**
	 * A malformed adString makes the JSONObject constructor throw, leaving the ad invalid with
	 * every field at its initial value.
	 */
	public AdInfo(String adString) {
		try {
			JSONObject adinfoObject = new JSONObject(adString);

			this.text = adinfoObject.has("text") ? adinfoObject.getString("text") : "Sample Taobao Ad";
			// the click url of the ad.
			this.url = adinfoObject.has("url") ? adinfoObject.getString("url") : null;
			// image url, falls back to the click url
			this.imageUrl = adinfoObject.has("image_url") ? adinfoObject.getString("image_url") : this.url;
			// jsonp url, falls back to the click url
			this.jsonpUrl = adinfoObject.has("jsonp_url") ? adinfoObject.getString("jsonp_url") : this.url;
			//广告条不必轮询
			this.refreshInterval = adinfoObject.has("refresh_interval") ? adinfoObject.getInt("refresh_interval") : 0;

			// Ad window size
			this.size = new int[] { 320, 48 };
			// Only the first two entries are read as width and height, e.g. [468,60] gives size
			// {468,60}; an array shorter than two throws and invalidates the ad.
			if (adinfoObject.has("d")) {
				JSONArray sizes = adinfoObject.getJSONArray("d");
				for( int i = 0; i < 2; ++i ) {
					size[i] = sizes.getInt(i);
				}
			}

			JSONObject markupObject = adinfoObject.has("markup") ? adinfoObject.getJSONObject("markup") : null;
			// Without "markup" the constructor returns early: URLs, refresh interval and size are
			// set, but valid stays false and adType null.
			if (markupObject == null) {
				return;
			}

			// $ holds the urls of the ad parts.
			JSONObject attsObject = markupObject.has("$") ? markupObject.getJSONObject("$") : null;
			if (attsObject != null) {
				// Text ad url
				JSONObject taobaoObject = attsObject.has("t") ? attsObject.getJSONObject("t") : null;
				if (taobaoObject != null) {
					this.textUrl = taobaoObject.has("u") ? taobaoObject.getString("u") : null;
				}

				// Action url
				JSONObject adObject = attsObject.has("a") ? attsObject.getJSONObject("a") : null;
				if (adObject != null) {
					this.actionUrl = adObject.has("u") ? adObject.getString("u") : null;
				}

				// Image ad url
				JSONObject imageObject = attsObject.has("b") ? attsObject.getJSONObject("b") : null;
				// The presence of "b" alone decides the ad type, even when it has no "u".
				if (imageObject != null) {
					this.bannerUrl = imageObject.has("u") ? imageObject.getString("u") : null;
					this.adType = AdType.IMAGE_AD;
				} else {
					this.adType = AdType.TEXT_AD;
				}
			}

			// v's essential to layout
			JSONArray vsObject = markupObject.has("v") ? markupObject.getJSONArray("v") : null;
			// Without "v" the ad stays invalid even though the part URLs were read.
			if (vsObject == null) {
				return;
			}

			for (int i = 0, n = vsObject.length(); i < n; i++) {
				JSONObject object = vsObject.getJSONObject(i);
				if (object == null) {
					continue;
				}

				// getString throws when "t" is missing, which invalidates the whole ad; an unknown
				// type matches no branch but still counts toward valid.
				String type = object.getString("t");// element type, e.g. "bg" for the background
				String attr = object.has("$") ? object.getString("$") : null;

				if ("bg".equals(type)) {
					this.backgroundColor1 = object.has("c1") ? object.getString("c1") : null;
					if (this.backgroundColor1 != null) {
						this.backgroundColor1 = validateColor(this.backgroundColor1);
					}
					this.backgroundColor2 = object.has("c2") ? object.getString("c2") : null;
					if (this.backgroundColor2 != null) {
						this.backgroundColor2 = validateColor(this.backgroundColor2);
					}

					// x, y, width, height
					String background = object.has("p") ? object.getString("p") : null;
					if (background != null) {
						// Drops the first and last characters before splitting, so "[0,0,320,48]"
						// yields {0,0,320,48}; unlike the other elements, a part count other than
						// four falls back to all zeros instead of throwing.
						String[] backgroundBound = background.substring(1, background.length() - 1).split(",");
						this.backgroundBounds = new int[backgroundBound.length];
						if (this.backgroundBounds.length == 4) {
							this.backgroundBounds[0] = Integer.parseInt(backgroundBound[0]);// x
							this.backgroundBounds[1] = Integer.parseInt(backgroundBound[1]);// y
							this.backgroundBounds[2] = Integer.parseInt(backgroundBound[2]);// width
							this.backgroundBounds[3] = Integer.parseInt(backgroundBound[3]);// height
						} else {
							this.backgroundBounds = new int[] { 0, 0, 0, 0 };
						}
					}
				} else if ("i".equals(type) && "t".equals(attr)) {

					// text ad data
					String taobao = object.has("p") ? object.getString("p") : null;
					if (taobao != null) {
						// Fewer than four parts throws ArrayIndexOutOfBoundsException and
						// invalidates the ad; parts must be bare integers, since a space after a
						// comma makes parseInt throw.
						String[] textBound = taobao.substring(1, taobao.length() - 1).split(",");
						this.textBounds = new int[textBound.length];
						this.textBounds[0] = Integer.parseInt(textBound[0]);// x
						this.textBounds[1] = Integer.parseInt(textBound[1]);// y
						this.textBounds[2] = Integer.parseInt(textBound[2]);// width
						this.textBounds[3] = Integer.parseInt(textBound[3]);// height
					}

				} else if ("i".equals(type) && "b".equals(attr)) {// ("b" == attr ) -> banner
					// x, y, width, height
					String banner = object.has("p") ? object.getString("p") : null;
					if (banner != null) {
						String[] bannerBound = banner.substring(1, banner.length() - 1).split(",");
						this.bannerBounds = new int[bannerBound.length];
						this.bannerBounds[0] = Integer.parseInt(bannerBound[0]);// x
						this.bannerBounds[1] = Integer.parseInt(bannerBound[1]);// y
						this.bannerBounds[2] = Integer.parseInt(bannerBound[2]);// width
						this.bannerBounds[3] = Integer.parseInt(bannerBound[3]);// height
					}

				} else if ("i".equals(type) && "a".equals(attr)) {
					// x, y, width, height
					String action = object.has("p") ? object.getString("p") : null;
					// When "p" is absent the logo rectangle is read from "f" in the same format.
					if (action == null) {
						action = object.has("f") ? object.getString("f") : null;
					}
					if (action != null) {
						String[] logoBound = action.substring(1, action.length() - 1).split(",");
						this.logoBounds = new int[logoBound.length];
						this.logoBounds[0] = Integer.parseInt(logoBound[0]);// x
						this.logoBounds[1] = Integer.parseInt(logoBound[1]);// y
						this.logoBounds[2] = Integer.parseInt(logoBound[2]);// width
						this.logoBounds[3] = Integer.parseInt(logoBound[3]);// height
					}
				} else if ("l".equals(type)) {
					// Labels without "fw" fill the description and labels with "fw" fill the
					// title, a later one overwriting an earlier one; a non-numeric description
					// "fs" throws and invalidates the ad.
					if (!object.has("fw")) {
						// text content
						this.description = object.has("x") ? object.getString("x") : "";
	
						// Font size
						this.descriptionSize = object.has("fs") ? Float.parseFloat(object.getString("fs")) : 9;
	
						this.descriptionColor = object.has("fc") ? object.getString("fc") : null;
						if (this.descriptionColor != null) {
							this.descriptionColor = validateColor(this.descriptionColor);
						}
	
						this.descriptionBold = object.has("bold") ? object.getInt("bold") : 0;
	
						// A description without "p" throws below and makes the ad invalid.
						String description = object.has("p") ? object.getString("p") : null;
	
						String[] descriptionBound = description.substring(1, description.length() - 1).split(",");
	
						this.descriptionBounds = new int[descriptionBound.length];
						this.descriptionBounds[0] = Integer.parseInt(descriptionBound[0]);// x
						this.descriptionBounds[1] = Integer.parseInt(descriptionBound[1]);// y
						this.descriptionBounds[2] = Integer.parseInt(descriptionBound[2]);// width
						this.descriptionBounds[3] = Integer.parseInt(descriptionBound[3]);// height
					} else {
						// text content
						try {
							this.title = object.has("x") ? object.getString("x") : null;
						} catch (Exception e) {
							this.title = "Sample Ads";
						}
	
						// Font size
						try {
							this.titleSize = object.has("fs") ? Float.parseFloat(object.getString("fs")) : 13;
						} catch (Exception e) {
							Log.e("Ad", "Faild to parse adTextFontSize", e);
						}
	
						this.titleColor = object.has("fc") ? object.getString("fc") : null;
						if (this.titleColor != null) {
							this.titleColor = validateColor(this.titleColor);
						}
	
						this.titleBold = object.has("bold") ? object.getInt("bold") : 0;
	
						String title = object.has("p") ? object.getString("p") : null;
	
						// Unlike the description, a title without "p" is allowed and leaves
						// titleBounds null.
						if (title != null) {
							String[] titleBound = title.substring(1, title.length() - 1).split(",");
	
							this.titleBounds = new int[titleBound.length];
							this.titleBounds[0] = Integer.parseInt(titleBound[0]);// x
							this.titleBounds[1] = Integer.parseInt(titleBound[1]);// y
							this.titleBounds[2] = Integer.parseInt(titleBound[2]);// width
							this.titleBounds[3] = Integer.parseInt(titleBound[3]);// height
						}
					}
				}

				valid = true;
			}

		} catch (Exception ex) {
			// Parsing stops at the first failure, so fields read before it keep their values even
			// though the ad is invalid.
			Log.e( "AdView", "Failed to parse ads:" + adString, ex );
			valid = false;
		}
	}

	/**
	 * Accepts only strings that start with '#' and are exactly seven characters long, without
	 * checking the digits: "#ffd217" is kept, while "#fff" or "ffd217" becomes "#000000".
	 */
	private String validateColor(String color) {
		if ((color.indexOf("#") == 0 && color.length() == 7) == false) {// #ffd217
			return "#000000";
		}
		return color;
	}

	public String getClickUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getJsonpUrl() {
		return jsonpUrl;
	}

	public String getBackgroundColor1() {
		return backgroundColor1;
	}

	public String getBackgroundColor2() {
		return backgroundColor2;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public String getDescriptionColor() {
		return descriptionColor;
	}

	public float getTitleSize() {
		return titleSize;
	}

	public float getDescriptionSize() {
		return descriptionSize;
	}

	public int getTitleBold() {
		return titleBold;
	}

	public int getDescriptionBold() {
		return descriptionBold;
	}

	public String getTitle() {
		return title;
	}

	public int[] getTextBounds() {
		return textBounds;
	}

	public int[] getLogoBounds() {
		return logoBounds;
	}

	public int[] getTitleBounds() {
		return titleBounds;
	}

	public int[] getDescriptionBounds() {
		return descriptionBounds;
	}

	public int[] getSize() {
		return size;
	}

	/**
	 * Seconds between refreshes; 0, the value when the key is absent, stops refreshing unless
	 * AdView's own interval was set.
	 */
	public int getRefreshInterval() {
		return this.refreshInterval;
	}

	public String getTextUrl() {
		return textUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Should be checked before the getters are used, since an invalid ad may have nulls in any
	 * field.
	 */
	public boolean isValid() {
		return valid;
	}
	
	public AdType getAdType(){
		return this.adType;
	}
}
