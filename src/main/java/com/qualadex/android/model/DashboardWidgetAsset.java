/*
 * Maps one dashboard widget row between three forms: a database Cursor, an Android Parcel, and
 * ContentValues or ContentProviderOperation batches for the content provider. The Cursor and
 * Parcel constructors fill the fields, and getContentValues feeds the insert operation. The insert
 * and delete methods also write or remove the widget's rows in the app-dashboard join table,
 * matched by dashboard_widget_id. iconAttachmentUrl travels only through the parcel: it is never
 * read from a cursor, written to the database, or compared in equals and hashCode.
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

import javax.annotation.Nullable;

/**
 * Represents a dashboard widget.
 */
@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {

    /**
     * Columns are table-qualified so the query can name them unambiguously alongside other tables;
     * the Cursor constructor then looks each value up by its bare column name.
     */
    public static final String[] PROJECTION = new String[]{
            "dashboard_widgets.id",
            "dashboard_widgets.name",
            "dashboard_widgets.navigation_group_id",
            "dashboard_widgets.widget_type",
            "dashboard_widgets.question_id",
            "dashboard_widgets.icon_attachment_id",
            "dashboard_widgets.config",
    };
    /**
     * The platform uses this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor, so the read order there must match writeToParcel.
     */
    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel in) {
            return new DashboardWidgetAsset(in);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private int navigation_group_id;

    @Expose
    private String widget_type;

    @Expose
    private int question_id;

    @Expose
    private int icon_attachment_id;

    @Expose
    private String config;

    // Not part of database.
    private String iconAttachmentUrl;

// -------------------------------------------------------------------------------------------------

    public DashboardWidgetAsset() {
    }

    /**
     * Each column is optional: getColumnIndex returns -1 for a column not in the result, and the
     * field then keeps its default (null for strings, 0 for ints). For example, a query selecting
     * only id and name leaves question_id at 0. super(cursor) runs first so the base fields are
     * filled from the same cursor.
     */
    public DashboardWidgetAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) {
            navigation_group_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("widget_type");
        if (index != -1) {
            widget_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("question_id");
        if (index != -1) {
            question_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("icon_attachment_id");
        if (index != -1) {
            icon_attachment_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("config");
        if (index != -1) {
            config = cursor.getString(index);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields via super, then name,
     * navigation_group_id, widget_type, question_id, icon_attachment_id, config,
     * iconAttachmentUrl. A new field must go at the same position in both methods, or every later
     * value is read from the wrong slot.
     */
    public DashboardWidgetAsset(Parcel in) {
        super(in);
        name = in.readString();
        navigation_group_id = in.readInt();
        widget_type = in.readString();
        question_id = in.readInt();
        icon_attachment_id = in.readInt();
        config = in.readString();
        iconAttachmentUrl = in.readString();
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Builds two deletes keyed on this asset's id: the widget row itself and every join row
        // whose dashboard_widget_id points at it, so no dashboard link is left behind for a
        // removed widget.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete Dashboard Widget.
        Uri deleteUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(deleteUri)
                .withSelection("id=?", new String[] {String.valueOf(id)})
                .build();
        operations.add(deleteOperation);

        // Delete App Dashboard Dashboard Widget.
        deleteUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI);
        deleteOperation = ContentProviderOperation.newDelete(deleteUri)
                .withSelection("dashboard_widget_id=?", new String[] { String.valueOf(id)})
                .build();
        operations.add(deleteOperation);

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Returns the widget insert followed by a join-table insert that sets only
        // dashboard_widget_id; no other join columns are given here. A batch applies its
        // operations in list order, so the widget row goes in before its link.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri insertUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(insertUri)
                .withValues(getContentValues())
                .build();

        operations.add(insertOperation);

        // The app's dashboard lists its widgets in the order they come.
        insertUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI);
        operations.add(ContentProviderOperation.newInsert(insertUri).withValue("dashboard_widget_id", id).build());

        return operations;
    }

    /**
     * Compares id and the six stored fields but not iconAttachmentUrl, so two copies that differ
     * only in the resolved URL are equal; hashCode hashes the same set to stay consistent.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DashboardWidgetAsset that = (DashboardWidgetAsset) obj;
        return id == that.id
                && Objects.equals(name, that.name)
                && navigation_group_id == that.navigation_group_id
                && Objects.equals(widget_type, that.widget_type)
                && question_id == that.question_id
                && icon_attachment_id == that.icon_attachment_id
                && Objects.equals(config, that.config);
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds the six widget columns; iconAttachmentUrl
        // is left out because it has no column.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_group_id", navigation_group_id);
        values.put("widget_type", widget_type);
        values.put("question_id", question_id);
        values.put("icon_attachment_id", icon_attachment_id);
        values.put("config", config);
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the contents bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor's read order; super writes the base fields
        // first.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(navigation_group_id);
        dest.writeString(widget_type);
        dest.writeInt(question_id);
        dest.writeInt(icon_attachment_id);
        dest.writeString(config);
        dest.writeString(iconAttachmentUrl);
    }

// -------------------------------------------------------------------------------------------------

    public String getConfig() {
        return config;
    }

    @Override
    public Uri getDatabaseUri() {
        // Target of the widget row's insert and delete; the join-table operations use their own
        // URI.
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    public int getIconAttachmentId() {
        return icon_attachment_id;
    }

    /**
     * Filled only by setIconAttachmentUrl or the parcel, so an instance built from a cursor
     * returns null until it is set.
     */
    public String getIconAttachmentUrl() {
        return iconAttachmentUrl;
    }

    public String getName() {
        return name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal widgets give equal hashes.
        return Objects.hash(id, name, navigation_group_id, widget_type, question_id, icon_attachment_id, config);
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setIconAttachmentId(int value) {
        icon_attachment_id = value;
    }

    public void setIconAttachmentUrl(String iconAttachmentUrl) {
        this.iconAttachmentUrl = iconAttachmentUrl;
    }

    public void setName(String value) {
        name = value;
    }

    public void setNavigationGroupId(int value) {
        navigation_group_id = value;
    }

    public void setQuestionId(int value) {
        question_id = value;
    }

    public void setWidgetType(String value) {
        widget_type = value;
    }
}
