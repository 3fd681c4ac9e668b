package me.actv8.core.classes.impl;

import me.actv8.core.classes.DigitalOffer;

/**
 * The offer class the session tasks build and the host receives.
 */
public class DigitalOfferXT extends DigitalOffer {

	/**
	 * The offer as a DigitalOfferXT: itself when it is one, else a copy sharing its light form.
	 */
	public static DigitalOfferXT adapt(DigitalOffer offer) {
		if (offer instanceof DigitalOfferXT) {
			return (DigitalOfferXT) offer;
		}
		DigitalOfferXT result = new DigitalOfferXT();
		result.setOfferInfoLight(offer.getOfferInfoLight());
		result.copyOffer(offer);
		return result;
	}
}
