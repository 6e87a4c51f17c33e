/*
 * Maps one row of the table linking dashboard widgets to decks, carrying the widget id, the deck
 * id and a sort position. Rows are built from a Cursor or a Parcel and written back through
 * getContentValues. In that step the Java field order is stored in the sort_order column. Its
 * insert and delete batches touch only this table, and the delete matches by the row's id.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Represents a dashboard widget's deck (join table).
 */
@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {

    /**
     * The id column is passed through formatQueryDistinctParameter while the other three are plain
     * table-qualified names; the Cursor constructor reads them by bare name.
     */
    public static final String[] PROJECTION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("dashboard_widgets_decks.id"),
            "dashboard_widgets_decks.dashboard_widget_id",
            "dashboard_widgets_decks.deck_id",
            "dashboard_widgets_decks.sort_order"
    };
    public static final Parcelable.Creator<DashboardWidgetsDeckAsset> CREATOR = new Parcelable.Creator<DashboardWidgetsDeckAsset>() {
        @Override
        public DashboardWidgetsDeckAsset createFromParcel(Parcel in) {
            return new DashboardWidgetsDeckAsset(in);
        }

        @Override
        public DashboardWidgetsDeckAsset[] newArray(int size) {
            return new DashboardWidgetsDeckAsset[size];
        }
    };

    @Expose
    private int dashboard_widget_id;

    @Expose
    private int deck_id;

    /**
     * Compared in equals and hashed, so two links that differ only in position are not equal.
     */
    @Expose
    private int order; // Database column is sort_order.

// -------------------------------------------------------------------------------------------------

    public DashboardWidgetsDeckAsset() {}

    /**
     * Columns missing from the cursor leave their field at 0. For example, a projection without
     * sort_order yields order 0, which looks the same as a stored position of 0.
     */
    public DashboardWidgetsDeckAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("dashboard_widget_id");
        if (index != -1) {
            dashboard_widget_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("deck_id");
        if (index != -1) {
            deck_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    /**
     * Reads base fields via super, then the three ints in the order writeToParcel writes them; the
     * two methods must change together.
     */
    public DashboardWidgetsDeckAsset(Parcel in) {
        super(in);
        dashboard_widget_id = in.readInt();
        deck_id = in.readInt();
        order = in.readInt();
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Removes only this link row by id; the widget and the deck it points at are left
        // untouched.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete dashboard widget deck.
        Uri deleteUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(deleteUri)
                .withSelection("id=?", new String[] {String.valueOf(id)})
                .build();
        operations.add(deleteOperation);

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // A single insert of the full content values, including the base fields added by
        // super.getContentValues.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri insertUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(insertUri)
                .withValues(getContentValues())
                .build();

        operations.add(insertOperation);

        return operations;
    }

    /**
     * Requires super.equals to hold first, then matches widget id, deck id and order; hashCode
     * mixes super.hashCode with the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DashboardWidgetsDeckAsset that = (DashboardWidgetsDeckAsset) o;
        return dashboard_widget_id == that.dashboard_widget_id
                && deck_id == that.deck_id
                && order == that.order;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        // The Java field order is saved under the sort_order column name, matching what the Cursor
        // constructor reads.
        values.put("sort_order", order);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor: base fields, widget id, deck id, order.
        super.writeToParcel(dest, flags);
        dest.writeInt(dashboard_widget_id);
        dest.writeInt(deck_id);
        dest.writeInt(order);
    }

// -------------------------------------------------------------------------------------------------

    public int getDashboardWidgetId() {
        return dashboard_widget_id;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }

    public int getDeckId() {
        return deck_id;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dashboard_widget_id, deck_id, order);
    }

    public void setDashboardWidgetId(int value) {
        dashboard_widget_id = value;
    }

    public void setDeckId(int value) {
        deck_id = value;
    }

    public void setOrder(int value) {
        order = value;
    }
}
