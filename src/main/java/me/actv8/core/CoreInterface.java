package me.actv8.core;

import java.util.List;

import me.actv8.core.classes.DigitalOffer;

import module.session.SessionInterface;

/**
 * What the core library tells the host app.
 */
public interface CoreInterface {

    enum InitState {
        INITIALIZED, FAILED
    }

    interface OnInitListener {
        void onInitDone(InitState initState, SessionInterface.ErrorCode... errors);
    }

    interface OfferListener {
        /** The offers of a catch, or null with the status of a failed one. */
        void onNewOffer(List<DigitalOffer> newOffer, SessionInterface.CatchItemStatus status);
    }

    interface ActivityInfo {
        boolean isMainActivity();
    }
}
