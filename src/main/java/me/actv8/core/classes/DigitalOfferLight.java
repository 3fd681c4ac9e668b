/*
 * A plain holder for the fields of an offer's list form, with a getter and setter for each field.
 * No setter checks or converts its value.
 */
package me.actv8.core.classes;

import java.util.HashMap;

/**
 * The light form of an offer that wallet lists show.
 */
public class DigitalOfferLight {

	/**
	 * DigitalWallet.updateWallet matches old and new offers by this id, counting duplicates. A
	 * null id is still a valid key there.
	 */
	private String offerId;
	private String title;
	private String subTitle;
	private String promoFrom;
	private String brand;
	private String thumbnailUrl;
	private String fromImg;
	private String networkImg;
	/**
	 * Kept apart from expiredTime; no code here keeps the string and the number in step.
	 */
	private String expiredDate;
	/**
	 * A long, like issuedTime. Its unit is set by whoever fills it.
	 */
	private long expiredTime;
	private long issuedTime;
	private boolean seen;
	/**
	 * Stored as given, with no range check.
	 */
	private int status;
	/**
	 * setHeaders keeps the caller's map and getHeaders returns that same map, so a change through
	 * either is seen by both.
	 */
	private HashMap<String, String> headers;
	private String promotionDateAdded;
	/**
	 * The long field is independent of the string promoWalletAddedDate below, despite the similar
	 * names. DigitalOffer has its own promoWalletAddedDate, and copyOffer copies that one, not
	 * this.
	 */
	private long promotionWalletAddedDate;
	private String promoWalletAddedDate;

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getPromoFrom() {
		return promoFrom;
	}

	public void setPromoFrom(String promoFrom) {
		this.promoFrom = promoFrom;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getFromImg() {
		return fromImg;
	}

	public void setFromImg(String fromImg) {
		this.fromImg = fromImg;
	}

	public String getNetworkImg() {
		return networkImg;
	}

	public void setNetworkImg(String networkImg) {
		this.networkImg = networkImg;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public long getIssuedTime() {
		return issuedTime;
	}

	public void setIssuedTime(long issuedTime) {
		this.issuedTime = issuedTime;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public String getPromotionDateAdded() {
		return promotionDateAdded;
	}

	public void setPromotionDateAdded(String promotionDateAdded) {
		this.promotionDateAdded = promotionDateAdded;
	}

	public long getPromotionWalletAddedDate() {
		return promotionWalletAddedDate;
	}

	public void setPromotionWalletAddedDate(long promotionWalletAddedDate) {
		this.promotionWalletAddedDate = promotionWalletAddedDate;
	}

	public String getPromoWalletAddedDate() {
		return promoWalletAddedDate;
	}

	public void setPromoWalletAddedDate(String promoWalletAddedDate) {
		this.promoWalletAddedDate = promoWalletAddedDate;
	}
}
