/*
 * Holds one promotion's fields as the server sends them and turns them into an SDK offer through
 * adapt. adapt creates an offer of the requested class by reflection and copies the display fields
 * into a DigitalOfferLight that it attaches to the offer. It then sets the redemption, deletion,
 * code, wallet-date and media fields on the offer itself. MediaObject holds one media entry's type
 * and image, video and thumbnail values. The instances list is only stored here and read back;
 * adapt does not copy it.
 */
package module.session.objects;

import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;

/**
 * A promotion as the server sends it: in a catch answer, a wallet or the catch history.
 * Each instance is another copy of the same promotion in the wallet.
 */
public class PromotionObject extends JSONObjectBased {

	public String offerId;
	public String title;
	public String subTitle;
	public String promoFrom;
	public String brand;
	public String thumbnailUrl;
	public String fromImg;
	public String networkImg;
	public String expiredDate;
	public long expiredTime;
	public long issuedTime;
	public boolean seen;
	public boolean redeemed;
	public boolean deleted;
	public String upc;
	public String oneTimeRedeemCode;
	public String promotionWalletAddedDate;
	/**
	 * Passed to the offer's light part as it is; its entries are the promotion's named header
	 * texts.
	 */
	public PromotionHeader headers;
	public MainMedia mainMedia;
	public List<PromotionObject> instances;

	/**
	 * One media item of a promotion.
	 */
	public static class MediaObject {
		private String type;
		private String image;
		private String video;
		private String thumbnail;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getVideo() {
			return video;
		}

		public void setVideo(String video) {
			this.video = video;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}
	}

	public List<PromotionObject> getInstances() {
		return instances;
	}

	public String getPromotionWalletAddedDate() {
		return promotionWalletAddedDate;
	}

	public String getOneTimeRedeemCode() {
		return oneTimeRedeemCode;
	}

	/**
	 * Builds an offer of the given DigitalOffer class from this promotion.
	 */
	public DigitalOffer adapt(Class<?> classType) {
		// The class needs a no-argument constructor. Any failure here is rethrown as an
		// IllegalArgumentException that names the class, including a class that is not a
		// DigitalOffer, because the cast is inside the try.
		DigitalOffer offer;
		try {
			offer = (DigitalOffer) classType.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(classType.getName(), e);
		}
		DigitalOfferLight light = new DigitalOfferLight();
		light.setOfferId(offerId);
		light.setTitle(title);
		light.setSubTitle(subTitle);
		light.setPromoFrom(promoFrom);
		light.setBrand(brand);
		light.setThumbnailUrl(thumbnailUrl);
		light.setFromImg(fromImg);
		light.setNetworkImg(networkImg);
		light.setExpiredDate(expiredDate);
		light.setExpiredTime(expiredTime);
		light.setIssuedTime(issuedTime);
		light.setSeen(seen);
		// The light part keeps redemption as a number: 1 when redeemed, 0 otherwise. The boolean
		// itself is also set on the offer below.
		light.setStatus(redeemed ? 1 : 0);
		light.setHeaders(headers);
		light.setPromoWalletAddedDate(promotionWalletAddedDate);
		offer.setOfferInfoLight(light);
		offer.setRedeemed(redeemed);
		offer.setDeleted(deleted);
		// A one-time redeem code takes the place of the UPC whenever it is present. For example,
		// upc "123" with oneTimeRedeemCode "A9" gives "A9", and with a null code gives "123".
		offer.setUpc(oneTimeRedeemCode != null ? oneTimeRedeemCode : upc);
		offer.setPromoWalletAddedDate(promotionWalletAddedDate);
		offer.setMainMedia(mainMedia);
		return offer;
	}
}
