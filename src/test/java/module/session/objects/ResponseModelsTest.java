/*
 * Checks the session response models by parsing JSON through the shared SessionManager Gson, then
 * asserting on the parsed fields and on the offers and wallets the models adapt into. Each test
 * writes its JSON with single quotes, which parse turns into double quotes before Gson reads it.
 * PROMO is one promotion reused across tests. HIDDEN is computed by a static call when the class
 * loads and is used wherever the code reads that name, so expected strings are built from it
 * rather than written out. Tests share only these final strings, so they need no order.
 */
package module.session.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.impl.DigitalOfferXT;

import module.session.impl.SessionManager;
import module.session.postdata.AppIdentityPostData;

import org.apache.http.NameValuePair;
import org.junit.Test;

/** The response models parsed as the tasks parse them, and what the SDK builds from them. */
public class ResponseModelsTest {

    /** The hidden name under which the code reads a media item's values and a lone header. */
    private static final String HIDDEN = GetWalletObjectRequest.setWallet("");

    /**
     * Every single quote becomes a double quote, so the JSON here can sit in Java strings without
     * escapes; a value holding an apostrophe would be altered too, so none is used.
     */
    private static <T> T parse(String json, Class<T> type) {
        return SessionManager.GSON.fromJson(json.replace('\'', '"'), type);
    }

    /**
     * A redeemed promotion with both a UPC and a one-time code, so tests can see which code wins;
     * its wallet-added date is millis as text.
     */
    private static final String PROMO = "{'offerId':'o1','title':'Coffee','promoFrom':'Cafe','brand':'Cafe','redeemed':true,"
            + "'upc':'111','oneTimeRedeemCode':'222','promotionWalletAddedDate':'1700000000000','headers':{'title':'Coffee'}}";

    /**
     * Parses a minimal body for each response class and reads the fields back; comparing
     * Arrays.asList lists checks several fields per assertion, with boxed numbers and booleans
     * compared by equals.
     */
    @Test
    public void eachResponseModelParsesThroughTheSessionGson() {
        RestObjectRequest rest = parse("{'error':9003,'errorMessage':'unknown token','requestFromServer':true}", RestObjectRequest.class);
        assertEquals(Arrays.asList(9003, "unknown token", true), Arrays.asList(rest.error, rest.errorMessage, rest.requestFromServer));
        UserLoginObjectRequest login = parse("{'userToken':'t','userSecrKey':'k','newUserRegistration':true,'daily_catch_left':3}",
                UserLoginObjectRequest.class);
        assertEquals(Arrays.asList("t", "k", true, 3), Arrays.asList(login.userToken, login.userSecrKey, login.newUserRegistration, login.daily_catch_left));
        assertEquals("t", parse("{'userToken':'t'}", UserLogoutObjectRequest.class).userToken);
        assertEquals(9005, parse("{'error':9005}", WalletDeleteObjectRequest.class).error);
        assertEquals(9006, parse("{'error':9006}", LogActionObjectRequest.class).error);
        assertTrue(parse("{'accountDisabled':true}", UpdateProfileObjectRequest.class).accountDisabled);
        // the StringDeserializer joins a text sent in parts, and takes a plain one as it is
        assertEquals("Part one. Part two.", parse("{'terms':{'1':'Part one. ','2':'Part two.'}}", GetTermsObjectRequest.class).terms);
        assertEquals("All of it.", parse("{'terms':'All of it.'}", GetTermsObjectRequest.class).terms);
        // Gson binds each key to the field of the same name, so these keys must match the
        // Requirements fields letter for letter.
        RequestFromServerObjectRequest.Requirements req = parse("{'requirements':{'reqFieldMessage':'m','reqFieldType':'email',"
                + "'reqFieldName':'userEmail','onUserAppoveMessage':'y','onUserRejectMessage':'n'}}", RequestFromServerObjectRequest.class).requirements;
        assertEquals(Arrays.asList("m", "email", "userEmail", "y", "n"),
                Arrays.asList(req.reqFieldMessage, req.reqFieldType, req.reqFieldName, req.onUserAppoveMessage, req.onUserRejectMessage));
        assertEquals("a@b.c", parse("{'allUserDetails':{'userEmail':'a@b.c'}}", GetProfileObjectRequest.class).allUserDetails.userEmail);
        assertEquals("Sale", parse("{'mobiiFeed':{'feedData':[{'title':'Sale'}]}}", MobiiFeedObjectRequest.class).mobiiFeed.feedData.get(0).title);
        // assets is read as a map keyed by asset name, touchValues as a list, and triggerTTL must
        // be an int to equal the boxed 30.
        AppLoadObjectRequest load = parse("{'apiUrl':'http://api/','assets':{'media':'http://m/'},'touchCatch':{'touchValues':['C1']},"
                + "'appAlertMessage':{'title':'Off'},'triggerTTL':30}", AppLoadObjectRequest.class);
        assertEquals(Arrays.asList("http://api/", "http://m/", "C1", "Off", 30), Arrays.asList(load.apiUrl, load.assets.get("media"),
                load.touchCatch.touchValues.get(0), load.appAlertMessage.title, load.triggerTTL));
        // PendingWallet is keyed with a capital P, and its empty array must give a list of size 0;
        // lastUpdated is compared with 9L, so an int field would fail.
        GetWalletObjectRequest wallet = parse("{'wallet':[" + PROMO + "],'PendingWallet':[],'touchCatch':{'lastUpdated':9}}", GetWalletObjectRequest.class);
        assertEquals(Arrays.asList("o1", 0, 9L), Arrays.asList(wallet.getWallet().get(0).offerId, wallet.getPendingWallet().size(), wallet.touchCatch.lastUpdated));
        GetPromotionObjectRequest promotions = parse("{'promotions':[" + PROMO + "]}", GetPromotionObjectRequest.class);
        // adapt takes the offer class to build and gives one offer per promotion, read back
        // through getOfferInfoLight.
        assertEquals("Coffee", promotions.adapt(DigitalOfferXT.class).get(0).getOfferInfoLight().getTitle());
        assertTrue("no promotions list, no offers", parse("{}", GetPromotionObjectRequest.class).adapt(DigitalOfferXT.class).isEmpty());
        // currentOffset and totalNumberOfItems arrive as strings and stay strings, as the expected
        // 10 and 11 show.
        GetCatchHistoryObjectRequest history = parse("{'catchHistory':{'items':[" + PROMO + "],'currentOffset':'10','totalNumberOfItems':'11'}}",
                GetCatchHistoryObjectRequest.class);
        assertEquals(Arrays.asList("o1", "10", "11"),
                Arrays.asList(history.getCatchHistory().get(0).offerId, history.getCurrentOffset(), history.getTotalNumberOfItems()));
    }

    /**
     * Adapts one promotion directly, with no response wrapper, and checks the light info, the
     * redeemed flag and which code becomes the UPC.
     */
    @Test
    public void promotionAdaptsIntoAnOfferOfTheGivenClass() {
        PromotionObject promotion = parse(PROMO, PromotionObject.class);
        DigitalOffer offer = promotion.adapt(DigitalOfferXT.class);
        assertTrue(offer instanceof DigitalOfferXT);
        assertEquals(Arrays.asList("o1", "Coffee", "Cafe", 1, "Coffee"), Arrays.asList(offer.getOfferInfoLight().getOfferId(),
                offer.getOfferInfoLight().getTitle(), offer.getOfferInfoLight().getBrand(), offer.getOfferInfoLight().getStatus(),
                offer.getOfferInfoLight().getHeaders().get("title")));
        assertTrue(offer.isRedeemed());
        // the one-time code wins over the UPC; without one the UPC stays
        assertEquals("222", offer.getUpc());
        // Clearing the code on the same promotion and adapting again shows that the UPC falls back
        // to upc, 111.
        promotion.oneTimeRedeemCode = null;
        assertEquals("111", promotion.adapt(DigitalOfferXT.class).getUpc());
    }

    /**
     * The wallet's first promotion carries two instances and its second is marked deleted; the
     * request is then adapted under two wallet types.
     */
    @Test
    public void walletAdaptPicksTheListAndCopiesEachInstance() {
        // One instance date is millis and one is text, so both date forms are tried.
        String instances = ",'instances':[{'oneTimeRedeemCode':'333','promotionWalletAddedDate':'1700000100000'},"
                + "{'oneTimeRedeemCode':'444','promotionWalletAddedDate':'2023-11-14 22:15'}]}";
        // PROMO without its last brace is closed by the instances fragment, giving one promotion
        // object with an instances array.
        GetWalletObjectRequest request = parse("{'wallet':[" + PROMO.substring(0, PROMO.length() - 1) + instances + ",{'offerId':'gone',"
                + "'deleted':true}],'PendingWallet':[{'offerId':'p1'}]}", GetWalletObjectRequest.class);
        // The type passed in becomes the wallet's type and here picks the main wallet list.
        DigitalWallet main = request.adapt(HIDDEN, null, DigitalOfferXT.class);
        assertEquals(HIDDEN, main.getType());
        // the deleted offer is left out; each instance is one more copy of the promotion
        assertEquals(Arrays.asList(3, 3), Arrays.asList(main.offers.size(), main.offersLight.size()));
        DigitalOffer first = main.offers.get(0);
        // Index 0 is the promotion itself; indices 1 and 2 are its instances.
        for (int i = 1; i < 3; i++) {
            DigitalOffer copy = main.offers.get(i);
            // Each copy gets its own light info object, and offersLight holds that same object at
            // the same index, so the two lists stay aligned.
            assertNotSame(first.getOfferInfoLight(), copy.getOfferInfoLight());
            assertSame(copy.getOfferInfoLight(), main.offersLight.get(i));
            assertEquals(Arrays.asList("o1", "Coffee", "Cafe", 1), Arrays.asList(copy.getOfferInfoLight().getOfferId(),
                    copy.getOfferInfoLight().getTitle(), copy.getOfferInfoLight().getSubTitle(), copy.getOfferInfoLight().getStatus()));
            // the date pattern and format are hidden (""): neither the millis nor the text date parses, so the copy
            // keeps the promotion's date and gets no date of its own
            assertEquals("1700000000000", copy.getPromoWalletAddedDate());
            assertNull(copy.getOfferInfoLight().getPromotionDateAdded());
        }
        // The promotion keeps its own code 222; the copies take their instance codes 333 and 444
        // in array order.
        assertEquals(Arrays.asList("222", "333", "444"), Arrays.asList(first.getUpc(), main.offers.get(1).getUpc(), main.offers.get(2).getUpc()));
        // any other wallet type takes the pending list
        DigitalWallet pending = request.adapt("pending", null, DigitalOfferXT.class);
        // p1 is not marked deleted, so the pending list yields its one offer.
        assertEquals(1, pending.offers.size());
        assertEquals("p1", pending.offersLight.get(0).getOfferId());
        // A body with no wallet list gives an empty offers list, not null.
        assertTrue(parse("{}", GetWalletObjectRequest.class).adapt(HIDDEN, null, DigitalOfferXT.class).offers.isEmpty());
    }

    /**
     * Builds Gson trees by hand so both media shapes, an object keyed by name and an array, go
     * through the MainMedia deserializer.
     */
    @Test
    public void mediaAndHeaderDeserializersTakeEachForm() {
        JsonObject item = new JsonObject();
        item.addProperty(HIDDEN, "http://m/a.png");
        JsonObject byName = new JsonObject();
        byName.add("image", item);
        // A JSON null entry must be passed over without failing.
        byName.add("video", JsonNull.INSTANCE);
        // an item with no type is no media item
        JsonObject untyped = new JsonObject();
        untyped.addProperty("image", "http://m/b.png");
        byName.add("untyped", untyped);
        JsonArray list = new JsonArray();
        list.add(item);
        list.add(untyped);
        // A bare string in the array is no object and must be passed over.
        list.add(new JsonPrimitive("not a media item"));
        // Both shapes must give the same result: one media item, as the null, the untyped object
        // and the string all drop out.
        for (MainMedia media : Arrays.asList(SessionManager.GSON.fromJson(byName, MainMedia.class), SessionManager.GSON.fromJson(list, MainMedia.class))) {
            assertEquals(1, media.getMediaList().size());
            PromotionObject.MediaObject first = media.getMediaList().get(0);
            // Type and image both read back as the URL stored under HIDDEN.
            assertEquals(Arrays.asList("http://m/a.png", "http://m/a.png"), Arrays.asList(first.getType(), first.getImage()));
        }
        // header values that are no text are left out
        assertEquals(Collections.singletonMap("title", "Coffee"),
                parse("{'headers':{'title':'Coffee','logo':null,'style':{'color':'red'},'tags':['a']}}", PromotionObject.class).headers);
        // A header sent as one string is kept under the HIDDEN key.
        assertEquals("Coffee", parse("{'headers':'Coffee'}", PromotionObject.class).headers.get(HIDDEN));
        assertNull(parse("{'headers':null}", PromotionObject.class).headers);
        // JSON null reaches the deserializer only when called itself: Gson keeps null headers null
        assertEquals(Collections.singletonMap(HIDDEN, HIDDEN), new PromotionHeaderDeserializer().deserialize(JsonNull.INSTANCE, null, null));
    }

    /**
     * Checks that AppIdentityPostData drops empty arguments and that StoryObject.toString prints
     * its fields between HIDDEN separators.
     */
    @Test
    public void postDataSkipsEmptyValuesAndToStringListsPublicFields() {
        // A TreeMap sorts the pairs by name, so the printed map does not depend on the order
        // getPostData returns them in.
        Map<String, String> posted = new TreeMap<>();
        // The second and fourth arguments yield no pair, leaving appId and appKey.
        List<NameValuePair> data = new AppIdentityPostData("app-1", "", "key-1", null).getPostData();
        for (NameValuePair pair : data) {
            posted.put(pair.getName(), pair.getValue());
        }
        assertEquals(2, data.size());
        assertEquals("{appId=app-1, appKey=key-1}", posted.toString());
        // image and link are left unset, and the expected string shows each of them printed by
        // name with no value after it.
        StoryObject story = new StoryObject();
        story.title = "Sale";
        story.timestamp = 5;
        // The class name comes first, then each field name and its value, every part followed by
        // HIDDEN; timestamp prints as 5.
        assertEquals(HIDDEN + "StoryObject" + HIDDEN + "title" + HIDDEN + "Sale" + HIDDEN + "image" + HIDDEN + "link" + HIDDEN
                + "timestamp" + HIDDEN + "5" + HIDDEN, story.toString());
    }
}
