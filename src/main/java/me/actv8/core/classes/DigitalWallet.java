package me.actv8.core.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One of the user's wallets: its offers and their light forms, and the listeners
 * told what each change added.
 */
public class DigitalWallet {

	public interface WalletListener {
		void onWalletChanged(String source, int sizeAdded, List<DigitalOffer> walletModification);
	}

	public final List<DigitalOffer> offers = new CopyOnWriteArrayList<DigitalOffer>();
	public final List<DigitalOfferLight> offersLight = new CopyOnWriteArrayList<DigitalOfferLight>();

	private final String type;
	private final List<WalletListener> listeners = new CopyOnWriteArrayList<WalletListener>();

	public DigitalWallet(String type, User user) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void addWalletListener(WalletListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeWalletListener(WalletListener listener) {
		listeners.remove(listener);
	}

	public List<DigitalOffer> getWalletList() {
		return offers;
	}

	/**
	 * Takes the offers of the given wallet in place of this one's and tells the
	 * listeners which offers were not here before.
	 */
	public synchronized void updateWallet(DigitalWallet newWallet) {
		HashMap<String, Integer> known = new HashMap<String, Integer>();
		for (DigitalOffer offer : offers) {
			String id = offer.getOfferInfoLight().getOfferId();
			known.put(id, known.containsKey(id) ? known.get(id) + 1 : 1);
		}
		List<DigitalOffer> added = new ArrayList<DigitalOffer>();
		for (DigitalOffer offer : newWallet.offers) {
			String id = offer.getOfferInfoLight().getOfferId();
			Integer count = known.get(id);
			if (count == null || count == 0) {
				added.add(offer);
			} else {
				known.put(id, count - 1);
			}
		}
		offers.clear();
		offers.addAll(newWallet.offers);
		offersLight.clear();
		offersLight.addAll(newWallet.offersLight);
		notifyListeners(added);
	}

	/**
	 * Adds the offers to this wallet and tells the listeners.
	 */
	public synchronized void addItems(List<DigitalOffer> items) {
		for (DigitalOffer offer : items) {
			offers.add(offer);
			offersLight.add(offer.getOfferInfoLight());
		}
		notifyListeners(items);
	}

	private void notifyListeners(List<DigitalOffer> added) {
		for (WalletListener listener : listeners) {
			listener.onWalletChanged(type, added.size(), added);
		}
	}
}
