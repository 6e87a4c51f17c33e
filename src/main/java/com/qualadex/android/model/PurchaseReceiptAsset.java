/*
 * Models a purchase receipt tied to a purchase order, on top of the fields kept by BaseState. It
 * carries platform, price, currency, timestamps, trial and renewal flags, and subscription data.
 * Values leave the object through getContentValues, keyed by the same column names the Cursor
 * constructor reads back, so a column added to one must be added to the other. Identity for equals
 * and hashCode rests only on the purchase order id and the platform receipt string, so two
 * receipts with the same pair compare equal whatever their other fields hold. Parcel work is
 * handed entirely to BaseState.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {

    /**
     * Stored as an int column; together with platform_receipt it forms the pair that equals and
     * hashCode compare.
     */
    @Expose
    private int purchase_order_id;

    @Expose
    private String platform;

    @Expose
    private String platform_receipt;

    @Expose
    private String payment_method;

    /**
     * This is a boxed Double, so it can be null here while the other numeric fields default to
     * zero.
     */
    @Expose
    private Double purchased_price;

    @Expose
    private String purchased_currency;

    @Expose
    private long purchased_at;

    @Expose
    private boolean trial_mode;

    /**
     * Serialized to JSON through EmptyOrZeroValueAsJsonNullSerializer instead of Gson's default
     * handling of a long; expires_at below uses the same adapter.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long starts_at;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long expires_at;

    @Expose
    private String subscription_data;

    @Expose
    private boolean auto_renew;

    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR =
            new Parcelable.Creator<PurchaseReceiptAsset>() {
                public PurchaseReceiptAsset createFromParcel(Parcel parcel) {
                    return new PurchaseReceiptAsset(parcel);
                }

                public PurchaseReceiptAsset[] newArray(int size) {
                    return new PurchaseReceiptAsset[size];
                }
            };

    public PurchaseReceiptAsset() {
        super();
    }

    /**
     * The exact runtime class must match, so a subclass instance never equals a
     * PurchaseReceiptAsset even with matching fields.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        PurchaseReceiptAsset that = (PurchaseReceiptAsset) object;
        // Objects.equals lets two null receipts match; for example, ids 7 and 7 with both receipts
        // null compare equal.
        return purchase_order_id == that.purchase_order_id && Objects.equals(platform_receipt, that.platform_receipt);
    }

    // Database

    @Override
    public ContentValues getContentValues() {
        // Keys here must match the column names read in the Cursor constructor, or a value written
        // here is not restored on read.
        ContentValues values = super.getContentValues();
        values.put("purchase_order_id", this.purchase_order_id);
        values.put("platform", this.platform);
        values.put("platform_receipt", this.platform_receipt);
        values.put("payment_method", this.payment_method);
        values.put("purchased_price", this.purchased_price);
        values.put("purchased_currency", this.purchased_currency);
        values.put("purchased_at", this.purchased_at);
        // ContentValues keeps the boolean as given; the Cursor constructor reads it back as an
        // int, and only 1 counts as true.
        values.put("trial_mode", this.trial_mode);
        values.put("starts_at", this.starts_at);
        values.put("expires_at", this.expires_at);
        values.put("subscription_data", this.subscription_data);
        values.put("auto_renew", this.auto_renew);
        return values;
    }

    // Asset.Creator

    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);
        String columnName;
        int columnIndex;
        // purchase_order_id
        columnName = "purchase_order_id";
        columnIndex = cursor.getColumnIndex(columnName);
        // Each block below skips a column that the cursor's projection leaves out (getColumnIndex
        // gives -1), leaving that field at its default of 0, false or null.
        if (columnIndex != -1) {
            this.purchase_order_id = cursor.getInt(columnIndex);
        }
        // platform
        columnName = "platform";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.platform = cursor.getString(columnIndex);
        }
        // platform_receipt
        columnName = "platform_receipt";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.platform_receipt = cursor.getString(columnIndex);
        }
        // payment_method
        columnName = "payment_method";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.payment_method = cursor.getString(columnIndex);
        }
        // purchased_price
        columnName = "purchased_price";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            // getDouble returns a primitive, so a price read from the cursor always becomes a
            // non-null Double.
            this.purchased_price = cursor.getDouble(columnIndex);
        }
        // purchased_currency
        columnName = "purchased_currency";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.purchased_currency = cursor.getString(columnIndex);
        }
        // purchased_at
        columnName = "purchased_at";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.purchased_at = cursor.getLong(columnIndex);
        }
        // trial_mode
        columnName = "trial_mode";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            // Any stored value other than 1, such as 0 or a SQL null read as 0, makes trial_mode
            // false; auto_renew below follows the same rule.
            this.trial_mode = cursor.getInt(columnIndex) == 1;
        }
        // starts_at
        columnName = "starts_at";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.starts_at = cursor.getLong(columnIndex);
        }
        // expires_at
        columnName = "expires_at";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.expires_at = cursor.getLong(columnIndex);
        }
        // subscription_data
        columnName = "subscription_data";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.subscription_data = cursor.getString(columnIndex);
        }
        // auto_renew
        columnName = "auto_renew";
        columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            this.auto_renew = cursor.getInt(columnIndex) == 1;
        }
    }

    // Parcelable

    public PurchaseReceiptAsset(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    // Helpers

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    /**
     * Hashes the same two fields that equals compares, so equal receipts always produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(purchase_order_id, platform_receipt);
    }

    // Getters

    public long getExpiresAt() {
        return expires_at;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public String getPurchasedCurrency() {
        return purchased_currency;
    }

    public double getPurchasedPrice() {
        return purchased_price;
    }

    public long getStartsAt() {
        return starts_at;
    }

    public String getSubscriptionData() {
        return subscription_data;
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }

    public boolean isTrialMode() {
        return trial_mode;
    }

    // Setters

    public void setAutoRenew(boolean auto_renew) {
        this.auto_renew = auto_renew;
    }

    public void setExpiresAt(long expires_at) {
        this.expires_at = expires_at;
    }

    public void setPaymentMethod(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformReceipt(String platform_receipt) {
        this.platform_receipt = platform_receipt;
    }

    public void setPurchaseOrderId(int purchase_order_id) {
        this.purchase_order_id = purchase_order_id;
    }

    public void setPurchasedAt(long purchased_at) {
        this.purchased_at = purchased_at;
    }

    public void setPurchasedCurrency(String purchased_currency) {
        this.purchased_currency = purchased_currency;
    }

    /**
     * The primitive argument is autoboxed, so a price set here is never null.
     */
    public void setPurchasedPrice(double price) {
        this.purchased_price = price;
    }

    public void setStartsAt(long starts_at) {
        this.starts_at = starts_at;
    }

    public void setSubscriptionData(String subscription_data) {
        this.subscription_data = subscription_data;
    }

    public void setTrialMode(boolean trial_mode) {
        this.trial_mode = trial_mode;
    }
}
