package me.actv8.core.classes;

import module.session.objects.MainMedia;

/**
 * An offer caught by the user or kept in a wallet, with its light form for lists.
 */
public class DigitalOffer {

	private DigitalOfferLight offerInfoLight;
	private boolean redeemed;
	private boolean deleted;
	private String upc;
	private String promoWalletAddedDate;
	private MainMedia mainMedia;

	public DigitalOfferLight getOfferInfoLight() {
		return offerInfoLight;
	}

	public void setOfferInfoLight(DigitalOfferLight offerInfoLight) {
		this.offerInfoLight = offerInfoLight;
	}

	public boolean isRedeemed() {
		return redeemed;
	}

	public void setRedeemed(boolean redeemed) {
		this.redeemed = redeemed;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getPromoWalletAddedDate() {
		return promoWalletAddedDate;
	}

	public void setPromoWalletAddedDate(String promoWalletAddedDate) {
		this.promoWalletAddedDate = promoWalletAddedDate;
	}

	public MainMedia getMainMedia() {
		return mainMedia;
	}

	public void setMainMedia(MainMedia mainMedia) {
		this.mainMedia = mainMedia;
	}

	/**
	 * Copies the other offer's own values into this one; the light form stays this offer's.
	 */
	public void copyOffer(DigitalOffer other) {
		redeemed = other.redeemed;
		deleted = other.deleted;
		upc = other.upc;
		promoWalletAddedDate = other.promoWalletAddedDate;
		mainMedia = other.mainMedia;
	}
}
