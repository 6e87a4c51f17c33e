/*
 * Holds one category together with its progress counters, an optional purchase order and a list of
 * nested subcategories, and carries all of it between Android components through Parcel. Four
 * constructors build it: from a database cursor, from another CategoryInfo, from a plain
 * CategoryAsset or from a Parcel. Each constructor starts every counter at zero and the
 * subcategory list empty, and only the Parcel one restores counters. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, with the base class reading and
 * writing its own part first.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.annotation.AssetType;

import java.util.ArrayList;
import java.util.Objects;

@AssetType(type = "Category")
public class CategoryInfo extends CategoryAsset {
    /**
     * Rebuilds instances from a Parcel; the Parcel constructor also passes it to readTypedList so
     * each nested subcategory is rebuilt the same way, however deep the tree goes.
     */
    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel source) {
            return new CategoryInfo(source);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };
    /**
     * Set from the cursor's child_id column or from a Parcel and kept apart from subcategoryInfos,
     * which only the Parcel constructor fills, so the flag can be true while the list is empty.
     */
    public boolean hasSubCategories;
    public ArrayList<CategoryInfo> subcategoryInfos;
    /**
     * The counters below mostly come in plain and Purchased pairs; every constructor except the
     * Parcel one leaves them at zero, so callers fill them by assigning the public fields.
     */
    public int unansweredTotal;
    public int unansweredPurchased;

    public int incorrect;
    public int incorrectPurchased;

    public int correct;
    public int correctPurchased;

    public int red;
    public int redPurchased;

    public int yellow;
    public int yellowPurchased;

    public int green;
    public int greenPurchased;

    public int saved;
    public int savedIncorrect;
    public int savedCorrect;
    public int savedPurchased;

    public int savedRed;
    public int savedYellow;
    public int savedGreen;

    /**
     * The only long field, so it is written with writeLong and read with readLong; using an int
     * call on either side would shift every later field.
     */
    public long time;

    public int quizTotal;
    public int quizFreeTotal;
    public int quizCompleted;
    public int longestStreak;
    /**
     * expanded, selected and label travel through the Parcel but are not read from the cursor and
     * are not compared by equals.
     */
    public boolean expanded;
    public boolean selected;
    public String label;
    /**
     * May be null; writeParcelable records a null and readParcelable gives it back as null.
     */
    private PurchaseOrderAsset purchaseOrder;

    public CategoryInfo() {
        subcategoryInfos = new ArrayList<>();

        hasSubCategories = false;

        unansweredTotal = 0;
        unansweredPurchased = 0;

        incorrect = 0;
        incorrectPurchased = 0;

        correct = 0;
        correctPurchased = 0;

        red = 0;
        redPurchased = 0;

        yellow = 0;
        yellowPurchased = 0;

        green = 0;
        greenPurchased = 0;

        saved = 0;
        savedIncorrect = 0;
        savedCorrect = 0;
        savedPurchased = 0;

        savedRed = 0;
        savedYellow = 0;
        savedGreen = 0;

        time = 0L;
        quizTotal = 0;
        quizFreeTotal = 0;
        quizCompleted = 0;
        longestStreak = 0;
        expanded = false;
        selected = false;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CategoryInfo that = (CategoryInfo) o;

        // Equality looks only at the subcategory list, the purchase order and the base-class
        // check, so two objects whose counters, label or flags differ still compare equal. The
        // list comparison calls equals on each nested CategoryInfo, so it walks the whole subtree.
        return Objects.equals(subcategoryInfos, that.subcategoryInfos)
            && Objects.equals(purchaseOrder, that.purchaseOrder)
            && super.equals(o);
    }

    public PurchaseOrderAsset getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(PurchaseOrderAsset value) {
        purchaseOrder = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class fields go first because the Parcel constructor calls super(in) before reading
        // anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(purchaseOrder, flags);
        // Each element goes through its own writeToParcel, so nested subcategories are written
        // recursively.
        dest.writeTypedList(subcategoryInfos);
        // Booleans are stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (hasSubCategories ? 1 : 0));
        dest.writeInt(this.unansweredTotal);
        dest.writeInt(this.unansweredPurchased);
        dest.writeInt(this.incorrect);
        dest.writeInt(this.incorrectPurchased);
        dest.writeInt(this.correct);
        dest.writeInt(this.correctPurchased);
        dest.writeInt(this.red);
        dest.writeInt(this.redPurchased);
        dest.writeInt(this.yellow);
        dest.writeInt(this.yellowPurchased);
        dest.writeInt(this.green);
        dest.writeInt(this.greenPurchased);
        dest.writeInt(this.saved);
        dest.writeInt(this.savedIncorrect);
        dest.writeInt(this.savedCorrect);
        dest.writeInt(this.savedPurchased);
        dest.writeInt(this.savedRed);
        dest.writeInt(this.savedYellow);
        dest.writeInt(this.savedGreen);
        dest.writeLong(this.time);
        dest.writeInt(this.quizTotal);
        dest.writeInt(this.quizFreeTotal);
        dest.writeInt(this.quizCompleted);
        dest.writeInt(this.longestStreak);
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        // Written last to match the last read in the Parcel constructor; a null label comes back
        // as null.
        dest.writeString(this.label);
    }

    public CategoryInfo(Cursor cursor) {
        super(cursor);

        this.subcategoryInfos = new ArrayList<>();

        hasSubCategories = false;

        unansweredTotal = 0;
        unansweredPurchased = 0;

        incorrect = 0;
        incorrectPurchased = 0;

        correct = 0;
        correctPurchased = 0;

        red = 0;
        redPurchased = 0;

        yellow = 0;
        yellowPurchased = 0;

        green = 0;
        greenPurchased = 0;

        saved = 0;
        savedIncorrect = 0;
        savedCorrect = 0;
        savedPurchased = 0;

        savedRed = 0;
        savedYellow = 0;
        savedGreen = 0;

        time = 0L;
        quizTotal = 0;
        quizFreeTotal = 0;
        quizCompleted = 0;
        longestStreak = 0;
        expanded = false;
        selected = false;

        int columnIndex;

        // getColumnIndex returns -1 when the query has no child_id column, and the flag then stays
        // false; otherwise a value of 0 gives false and, for example, 12 gives true.
        columnIndex = cursor.getColumnIndex("child_id");
        if (columnIndex != -1) {
            hasSubCategories = cursor.getInt(columnIndex) != 0;
        }
    }

    /**
     * Copies only what the base class copies plus the purchase order and the purchased flag; the
     * subcategory list, counters, flags and label start fresh.
     */
    public CategoryInfo(final CategoryInfo copy) {
        super(copy);

        this.subcategoryInfos = new ArrayList<>();

        hasSubCategories = false;

        unansweredTotal = 0;
        unansweredPurchased = 0;

        incorrect = 0;
        incorrectPurchased = 0;

        correct = 0;
        correctPurchased = 0;

        red = 0;
        redPurchased = 0;

        yellow = 0;
        yellowPurchased = 0;

        green = 0;
        greenPurchased = 0;

        saved = 0;
        savedIncorrect = 0;
        savedCorrect = 0;
        savedPurchased = 0;

        savedRed = 0;
        savedYellow = 0;
        savedGreen = 0;

        time = 0L;
        quizTotal = 0;
        quizFreeTotal = 0;
        quizCompleted = 0;
        longestStreak = 0;
        expanded = false;
        selected = false;

        // The same PurchaseOrderAsset reference is shared with the source, since the setter only
        // assigns it.
        this.setPurchaseOrder(copy.getPurchaseOrder());
        this.setPurchased(copy.isPurchased());
    }

    /**
     * Wraps a plain category: the base part comes from categoryAsset, and everything added here
     * starts at its default, with no purchase order.
     */
    public CategoryInfo(final CategoryAsset categoryAsset) {
        super(categoryAsset);

        this.subcategoryInfos = new ArrayList<>();

        hasSubCategories = false;

        unansweredTotal = 0;
        unansweredPurchased = 0;

        incorrect = 0;
        incorrectPurchased = 0;

        correct = 0;
        correctPurchased = 0;

        red = 0;
        redPurchased = 0;

        yellow = 0;
        yellowPurchased = 0;

        green = 0;
        greenPurchased = 0;

        saved = 0;
        savedIncorrect = 0;
        savedCorrect = 0;
        savedPurchased = 0;

        savedRed = 0;
        savedYellow = 0;
        savedGreen = 0;

        time = 0L;
        quizTotal = 0;
        quizFreeTotal = 0;
        quizCompleted = 0;
        longestStreak = 0;
        expanded = false;
        selected = false;
    }

    protected CategoryInfo(Parcel in) {
        super(in);

        subcategoryInfos = new ArrayList<>();

        hasSubCategories = false;

        unansweredTotal = 0;
        unansweredPurchased = 0;

        incorrect = 0;
        incorrectPurchased = 0;

        correct = 0;
        correctPurchased = 0;

        red = 0;
        redPurchased = 0;

        yellow = 0;
        yellowPurchased = 0;

        green = 0;
        greenPurchased = 0;

        saved = 0;
        savedIncorrect = 0;
        savedCorrect = 0;
        savedPurchased = 0;

        savedRed = 0;
        savedYellow = 0;
        savedGreen = 0;

        time = 0L;
        quizTotal = 0;
        quizFreeTotal = 0;
        quizCompleted = 0;
        longestStreak = 0;
        expanded = false;
        selected = false;

        // Reads must follow writeToParcel field for field; the class loader of PurchaseOrderAsset
        // is passed so the parcelled order can be instantiated.
        purchaseOrder = in.readParcelable(PurchaseOrderAsset.class.getClassLoader());
        // Fills the list created above, using CREATOR to rebuild each element.
        in.readTypedList(subcategoryInfos, CREATOR);

        this.hasSubCategories = in.readByte() != 0;
        this.unansweredTotal = in.readInt();
        this.unansweredPurchased = in.readInt();
        this.incorrect = in.readInt();
        this.incorrectPurchased = in.readInt();
        this.correct = in.readInt();
        this.correctPurchased = in.readInt();
        this.red = in.readInt();
        this.redPurchased = in.readInt();
        this.yellow = in.readInt();
        this.yellowPurchased = in.readInt();
        this.green = in.readInt();
        this.greenPurchased = in.readInt();
        this.saved = in.readInt();
        this.savedIncorrect = in.readInt();
        this.savedCorrect = in.readInt();
        this.savedPurchased = in.readInt();
        this.savedRed = in.readInt();
        this.savedYellow = in.readInt();
        this.savedGreen = in.readInt();
        this.time = in.readLong();
        this.quizTotal = in.readInt();
        this.quizFreeTotal = in.readInt();
        this.quizCompleted = in.readInt();
        this.longestStreak = in.readInt();
        this.expanded = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.label = in.readString();
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serialises every instance field, including the private purchase order and the
        // nested subcategories, so the output grows with the subtree; the static CREATOR is left
        // out.
        return new Gson().toJson(this);
    }
}
