/*
 * Holds a catch-history reply and converts it into a DigitalWallet. The reply's catchHistory wraps
 * a page of PromotionObject items along with an offset and a total, both kept as strings.
 * pendingItems is a second list that is set from outside. adapt picks one of the two lists by
 * wallet type and turns each promotion into a DigitalOffer of the requested class. It also adds
 * one extra offer per instance entry, copied from the base offer but carrying that instance's
 * added date and one-time redeem code.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;

import module.session.adapter.DigitalWalletAdapter;

public class GetCatchHistoryObjectRequest extends RestObjectRequest implements DigitalWalletAdapter {

    @Expose
    public CatchHistory catchHistory;

    private List<PromotionObject> pendingItems;

    public class CatchHistory {
        private List<PromotionObject> items;
        private String currentOffset;
        private String totalNumberOfItems;
    }

    /**
     * Throws NullPointerException when the reply had no catchHistory object; the same holds for
     * the other catchHistory getters and for setCatchHistory.
     */
    public List<PromotionObject> getCatchHistory() {
        return catchHistory.items;
    }

    public String getCurrentOffset() {
        return catchHistory.currentOffset;
    }

    public String getTotalNumberOfItems() {
        return catchHistory.totalNumberOfItems;
    }


    public void setCatchHistory(ArrayList<PromotionObject> inCatchHistory) {
        catchHistory.items = inCatchHistory;
    }

    public List<PromotionObject> getPendingItems() {
        return pendingItems;
    }

    public void setPendingItems(ArrayList<PromotionObject> inPendingItems) {
        pendingItems = inPendingItems;
    }

    @Override
    public DigitalWallet adapt(String walletType, User user, Class<?> classType) {
        List<PromotionObject> catchHistory = new ArrayList<>();
        DigitalWallet result = new DigitalWallet(walletType, user);

        // A wallet type equal, ignoring case, to the setWallet value reads the catch history, and
        // any other type reads pendingItems.
        if (GetWalletObjectRequest.setWallet("").equalsIgnoreCase(walletType)) {
            catchHistory = getCatchHistory();
        } else {
            catchHistory =  getPendingItems();
        }

        // A missing list yields an empty wallet rather than an error.
        if ( catchHistory == null )
        {
            return result;
        }

        for ( PromotionObject promotion : catchHistory ) {
            // Exceptions inside one promotion are caught at the bottom of the loop, so that
            // promotion is skipped or left partial while later ones still convert.
            try {
                DigitalOffer newOffer = promotion.adapt(classType);
                result.offers.add(newOffer);
                result.offersLight.add(newOffer.getOfferInfoLight());
                //Map the Instance PromotionObject to the copied PromotionObject
                if(!(promotion.getInstances() == null) && !(promotion.getInstances().isEmpty())) {
                    // Each instance entry becomes its own offer: a fresh classType instance, which
                    // needs a no-argument constructor and must be a DigitalOffer, copied from the
                    // base offer.
                    List<PromotionObject> duplicateEntries = promotion.getInstances();
                    for (PromotionObject duplicate: duplicateEntries){

                        DigitalOffer value = (DigitalOffer) classType.newInstance();
                        value.setOfferInfoLight(new DigitalOfferLight());
                        //Copy
                        value.copyOffer(newOffer);

                        //Real New Values
                        value.getOfferInfoLight().setHeaders(newOffer.getOfferInfoLight().getHeaders());
                        value.getOfferInfoLight().setTitle(newOffer.getOfferInfoLight().getTitle());
                        value.getOfferInfoLight().setOfferId(newOffer.getOfferInfoLight().getOfferId());
                        value.getOfferInfoLight().setSubTitle(newOffer.getOfferInfoLight().getPromoFrom());
                        value.getOfferInfoLight().setThumbnailUrl(newOffer.getOfferInfoLight().getThumbnailUrl());
                        value.getOfferInfoLight().setExpiredDate(newOffer.getOfferInfoLight().getExpiredDate());
                        value.getOfferInfoLight().setExpiredTime(newOffer.getOfferInfoLight().getExpiredTime());
                        value.getOfferInfoLight().setIssuedTime(newOffer.getOfferInfoLight().getIssuedTime());
                        value.getOfferInfoLight().setPromoFrom(newOffer.getOfferInfoLight().getPromoFrom());
                        value.getOfferInfoLight().setFromImg(newOffer.getOfferInfoLight().getFromImg());
                        value.getOfferInfoLight().setNetworkImg(newOffer.getOfferInfoLight().getNetworkImg());
                        value.getOfferInfoLight().setBrand(newOffer.getOfferInfoLight().getBrand());
                        value.getOfferInfoLight().setSeen(newOffer.getOfferInfoLight().isSeen());
                        // Status is 1 when the base offer is redeemed and 0 otherwise.
                        if (newOffer.isRedeemed()) {
                            value.getOfferInfoLight().setStatus(1);
                        } else {
                            value.getOfferInfoLight().setStatus(0);
                        }

                        // Both patterns come from setWallet: readPattern parses text dates and
                        // printPattern formats the display date.
                        SimpleDateFormat readPattern = new SimpleDateFormat(GetWalletObjectRequest.setWallet(""));
                        SimpleDateFormat printPattern = new SimpleDateFormat(GetWalletObjectRequest.setWallet(""));
                        Date date;
                        try {
                            // A null or empty added date skips the date fields for this copy.
                            if ((duplicate.getPromotionWalletAddedDate() != null) && !(duplicate.getPromotionWalletAddedDate().isEmpty())) {
                                // Text matching the setWallet pattern is read as epoch
                                // milliseconds, so a value of 1000 gives a Date one second after
                                // the epoch; other text goes through readPattern.
                                if ((duplicate.getPromotionWalletAddedDate()).matches(GetWalletObjectRequest.setWallet(""))) {
                                    long timeLong = Long.parseLong(duplicate.getPromotionWalletAddedDate());
                                    date = new Date(timeLong);
                                } else {
                                    date = readPattern.parse(duplicate.getPromotionWalletAddedDate());
                                }


                                value.setPromoWalletAddedDate(duplicate.getPromotionWalletAddedDate());
                                value.getOfferInfoLight().setPromotionDateAdded(printPattern.format(date));
                                value.getOfferInfoLight().setPromotionWalletAddedDate(date.getTime());
                                value.getOfferInfoLight().setPromoWalletAddedDate(duplicate.getPromotionWalletAddedDate());
                            }
                        } catch (ParseException pe) {
                            // A date that readPattern cannot parse sets the wallet-added time to
                            // 0. A NumberFormatException from parseLong is not a ParseException,
                            // so it falls to the outer catch and stops this promotion's remaining
                            // copies.
                            pe.printStackTrace();
                            //Default
                            value.getOfferInfoLight().setPromotionWalletAddedDate(0L);
                        }
                        // Each copy carries its own instance's one-time redeem code as its UPC.
                        value.setUpc(duplicate.getOneTimeRedeemCode());
                        //Add the copy to the wallet
                        result.offers.add(value);
                        result.offersLight.add(value.getOfferInfoLight());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
