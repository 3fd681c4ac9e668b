/*
 * Turns a wallet's offer list into list rows. buildRows sorts a copy of the offers by the chosen
 * order, splits it at the current time into active and expired offers, and flattens both groups
 * into rows, each group led by an Integer separator marker. getItemViewType reads those markers to
 * choose one of four layouts. getView fills an offer row's views by name through the resource
 * adapter and loads images off the main thread through the media pool. notifyDataSetChanged
 * rebuilds the rows, so changes to the shared offer list, and offers that expire over time, show
 * only after it is called.
 */
package me.actv8.core.util.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.actv8.core.classes.DigitalOfferLight;

import module.MediaPool.MediaPoolInterface;

/**
 * Lists a wallet's offers in rows of the host's layouts: the active offers under their
 * separator row, then the expired ones under theirs, each group sorted by the order type;
 * the last offer takes the last-item layout.
 */
public class WalletAdapter extends BaseAdapter {

    /**
     * Decides how buildRows orders offers inside each group; ISSUED is handled by the comparator's
     * default branch.
     */
    public enum OrderType {
        /** newest issued first */
        ISSUED,
        /** soonest to expire first */
        EXPIRATION,
        /**
         * Orders by title without regard to case; a null title compares as the text "null".
         */
        TITLE
    }

    /**
     * Gives the id of the view that shows a value in the host's row layouts: the binding
     * prefix followed by title, subTitle, brand, date, thumbnail or brandIcon; 0 for none.
     */
    public interface WalletResourceAdapter {
        int getViewId(String name);
    }

    /**
     * The row types are also indexes into layouts, which the constructor fills in this same order.
     * They also serve as the view types ListView uses to hand back a convertView of the matching
     * layout.
     */
    private static final int ROW_OFFER = 0;
    private static final int ROW_LAST = 1;
    private static final int ROW_ACTIVE = 2;
    private static final int ROW_EXPIRED = 3;

    private final Context context;
    private final String bindingPrefix;
    private final int[] layouts;
    private final WalletResourceAdapter resAdapter;
    private final MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> mediaPool;
    private final List<DigitalOfferLight> items;
    private final MediaPoolInterface.ImageResource thumbnailSize;
    private final MediaPoolInterface.ImageResource brandIconSize;
    private final OrderType order;
    private final String datePrefix;
    /** an offer, or the Integer row type of a separator */
    private final List<Object> rows = new ArrayList<Object>();

    public WalletAdapter(Context context, String bindingPrefix, int layoutId, int layoutLastItemId, int layoutSeparatorActive,
            int layoutSeparatorExpired, WalletResourceAdapter resAdapter,
            MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> mediaPool, List<DigitalOfferLight> items, String walletSection,
            String source, MediaPoolInterface.ImageResource thumbnailSize, MediaPoolInterface.ImageResource brandIconSize, OrderType sortOrder,
            String datePrefix, String sortOverride, String widgetId) {
        this.context = context;
        this.bindingPrefix = bindingPrefix == null ? "" : bindingPrefix;
        this.layouts = new int[] {layoutId, layoutLastItemId, layoutSeparatorActive, layoutSeparatorExpired};
        this.resAdapter = resAdapter;
        this.mediaPool = mediaPool;
        this.items = items;
        this.thumbnailSize = thumbnailSize;
        this.brandIconSize = brandIconSize;
        // A non-null sortOverride takes precedence over sortOrder and must spell an OrderType
        // constant exactly, such as "TITLE". Any other text makes valueOf throw
        // IllegalArgumentException, so the adapter is not built.
        this.order = sortOverride != null ? OrderType.valueOf(sortOverride) : sortOrder;
        this.datePrefix = datePrefix == null ? "" : datePrefix;
        buildRows();
    }

    private void buildRows() {
        // Sorting a copy leaves the caller's list in its own order; that list is read again on
        // each rebuild.
        List<DigitalOfferLight> sorted = new ArrayList<DigitalOfferLight>(items);
        Collections.sort(sorted, new Comparator<DigitalOfferLight>() {
            @Override
            public int compare(DigitalOfferLight a, DigitalOfferLight b) {
                switch (order) {
                case EXPIRATION:
                    return Long.compare(a.getExpiredTime(), b.getExpiredTime());
                case TITLE:
                    return String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
                default:
                    // The arguments are swapped so that larger issued times come first.
                    return Long.compare(b.getIssuedTime(), a.getIssuedTime());
                }
            }
        });
        // The time is read once so every offer in this pass is split against the same instant. An
        // expired time of 0 means the offer has no expiry: it stays active and, under EXPIRATION,
        // sorts ahead of every dated offer.
        long now = System.currentTimeMillis();
        List<DigitalOfferLight> active = new ArrayList<DigitalOfferLight>();
        List<DigitalOfferLight> expired = new ArrayList<DigitalOfferLight>();
        for (DigitalOfferLight offer : sorted) {
            (offer.getExpiredTime() == 0 || offer.getExpiredTime() > now ? active : expired).add(offer);
        }
        rows.clear();
        // Example: two active offers A1, A2 and one expired E1 give the rows [ROW_ACTIVE, A1, A2,
        // ROW_EXPIRED, E1]. An empty group gets no separator, and no offers give no rows at all.
        if (!active.isEmpty()) {
            rows.add(ROW_ACTIVE);
            rows.addAll(active);
        }
        if (!expired.isEmpty()) {
            rows.add(ROW_EXPIRED);
            rows.addAll(expired);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are rebuilt before the superclass notifies, so the list view reads the new rows
        // when it redraws.
        buildRows();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever a rebuild shifts the rows.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof Integer) {
            return (Integer) row;
        }
        // With the example rows, positions 0 and 3 return their separators' types, 1 and 2 return
        // ROW_OFFER, and 4, the final row, returns ROW_LAST. With no expired offers, the last
        // active offer takes ROW_LAST instead.
        return position == rows.size() - 1 ? ROW_LAST : ROW_OFFER;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be clicked or selected.
        return rows.get(position) instanceof DigitalOfferLight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already has this position's layout, because ListView only reuses
        // views of the same view type.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layouts[getItemViewType(position)], parent, false);
        Object row = rows.get(position);
        if (row instanceof DigitalOfferLight) {
            DigitalOfferLight offer = (DigitalOfferLight) row;
            setText(view, "title", offer.getTitle());
            setText(view, "subTitle", offer.getSubTitle());
            setText(view, "brand", offer.getBrand());
            // An offer with no expiry date passes null, which empties a date field left over from
            // a recycled row. Otherwise the date prefix is placed in front of the date text.
            setText(view, "date", offer.getExpiredDate() == null ? null : datePrefix + offer.getExpiredDate());
            setImage(view, "thumbnail", offer.getThumbnailUrl(), thumbnailSize);
            setImage(view, "brandIcon", offer.getFromImg(), brandIconSize);
        }
        return view;
    }

    private View find(View row, String name) {
        // View ids are looked up by prefixed name: prefix "wallet_" with "title" asks for
        // "wallet_title". An id of 0, or a layout without that view, gives null, and the setters
        // then do nothing.
        int id = resAdapter.getViewId(bindingPrefix + name);
        return id == 0 ? null : row.findViewById(id);
    }

    private void setText(View row, String name, String text) {
        View view = find(row, name);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void setImage(View row, String name, final String url, final MediaPoolInterface.ImageResource size) {
        View view = find(row, name);
        if (!(view instanceof ImageView) || url == null || size == null) {
            return;
        }
        final ImageView image = (ImageView) view;
        // Clearing the bitmap stops a recycled row from showing the previous offer's image while
        // this one loads. The tag records which URL the view now wants.
        image.setImageBitmap(null);
        image.setTag(url);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Runs on a pool thread, since getImage blocks while it fetches. Any failure
                    // yields null, and the view stays blank.
                    return mediaPool.getImage(context, url, size);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A recycled view may have been rebound to another offer before the load finished;
                // the tag check drops a bitmap that was meant for the old URL.
                if (bitmap != null && url.equals(image.getTag())) {
                    image.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
