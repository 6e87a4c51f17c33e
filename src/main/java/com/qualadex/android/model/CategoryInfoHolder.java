/*
 * Carries aggregate quiz progress counts across a list of CategoryInfo entries so they can be
 * passed between Android components as a Parcelable. Callers fill the public counters and the list
 * directly. writeToParcel writes the list, then 27 ints, one long and one int. The Parcel
 * constructor, reached through CREATOR, reads them back in the same order. Adding, removing or
 * reordering a field on only one side shifts every value read after it.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoryInfoHolder extends Asset {
    /**
     * Created by the field initializer, which runs before the Parcel constructor body, so
     * readTypedList has an existing list to fill.
     */
    public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<CategoryInfo>();

    /**
     * Counters start at zero, so a holder built with the no-argument constructor reports empty
     * totals until the caller adds values.
     */
    public int allUnansweredTotal = 0;
    public int allIncorrectTotal = 0;
    public int allCorrectTotal = 0;
    public int allRedTotal = 0;
    public int allYellowTotal = 0;
    public int allGreenTotal = 0;
    public int allSavedTotal = 0;
    public int allSavedIncorrectTotal = 0;
    public int allSavedCorrectTotal = 0;
    public int allSavedRedTotal = 0;
    public int allSavedYellowTotal = 0;
    public int allSavedGreenTotal = 0;

    public int allUnansweredPurchased = 0;
    public int allIncorrectPurchased = 0;
    public int allCorrectPurchased = 0;
    public int allRedPurchased = 0;
    public int allYellowPurchased = 0;
    public int allGreenPurchased = 0;
    public int allSavedPurchased = 0;
    public int allSavedIncorrectPurchased = 0;
    public int allSavedCorrectPurchased = 0;
    /**
     * Parcelled between allSavedCorrectPurchased and allSavedRedPurchased, and its slot must stay
     * there in both the write and the read sequence.
     */
    public int getAllSavedCorrectPurchased = 0;
    public int allSavedRedPurchased = 0;
    public int allSavedYellowPurchased = 0;
    public int allSavedGreenPurchased = 0;

    public int quizTotal = 0;
    public int quizCompleted = 0;

    /**
     * Has no explicit initializer, so like allLongestStreak it holds Java's default 0 until it is
     * set or read from a parcel.
     */
    public long allTime;
    public int allLongestStreak;

    public CategoryInfoHolder() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first, so the reader must consume it before any counter; each CategoryInfo
        // is flattened by its own writeToParcel.
        dest.writeTypedList(categoryInfoList);

        dest.writeInt(allUnansweredTotal);
        dest.writeInt(allIncorrectTotal);
        dest.writeInt(allCorrectTotal);
        dest.writeInt(allRedTotal);
        dest.writeInt(allYellowTotal);
        dest.writeInt(allGreenTotal);
        dest.writeInt(allSavedTotal);
        dest.writeInt(allSavedIncorrectTotal);
        dest.writeInt(allSavedCorrectTotal);
        dest.writeInt(allSavedRedTotal);
        dest.writeInt(allSavedYellowTotal);
        dest.writeInt(allSavedGreenTotal);
        dest.writeInt(allUnansweredPurchased);
        dest.writeInt(allIncorrectPurchased);
        dest.writeInt(allCorrectPurchased);
        dest.writeInt(allRedPurchased);
        dest.writeInt(allYellowPurchased);
        dest.writeInt(allGreenPurchased);
        dest.writeInt(allSavedPurchased);
        dest.writeInt(allSavedIncorrectPurchased);
        dest.writeInt(allSavedCorrectPurchased);
        dest.writeInt(getAllSavedCorrectPurchased);
        dest.writeInt(allSavedRedPurchased);
        dest.writeInt(allSavedYellowPurchased);
        dest.writeInt(allSavedGreenPurchased);
        dest.writeInt(quizTotal);
        dest.writeInt(quizCompleted);
        // allTime is the only long, so it takes eight bytes; writing it with writeInt would
        // truncate it and misalign the allLongestStreak read after it.
        dest.writeLong(allTime);
        dest.writeInt(allLongestStreak);
    }

    protected CategoryInfoHolder(Parcel in) {
        // Builds each entry with CategoryInfo.CREATOR and places them into the list from the field
        // initializer.
        in.readTypedList(categoryInfoList, CategoryInfo.CREATOR);

        allUnansweredTotal = in.readInt();
        allIncorrectTotal = in.readInt();
        allCorrectTotal = in.readInt();
        allRedTotal = in.readInt();
        allYellowTotal = in.readInt();
        allGreenTotal = in.readInt();
        allSavedTotal = in.readInt();
        allSavedIncorrectTotal = in.readInt();
        allSavedCorrectTotal = in.readInt();
        allSavedRedTotal = in.readInt();
        allSavedYellowTotal = in.readInt();
        allSavedGreenTotal = in.readInt();
        allUnansweredPurchased = in.readInt();
        allIncorrectPurchased = in.readInt();
        allCorrectPurchased = in.readInt();
        allRedPurchased = in.readInt();
        allYellowPurchased = in.readInt();
        allGreenPurchased = in.readInt();
        allSavedPurchased = in.readInt();
        allSavedIncorrectPurchased = in.readInt();
        allSavedCorrectPurchased = in.readInt();
        getAllSavedCorrectPurchased = in.readInt();
        allSavedRedPurchased = in.readInt();
        allSavedYellowPurchased = in.readInt();
        allSavedGreenPurchased = in.readInt();
        quizTotal = in.readInt();
        quizCompleted = in.readInt();

        allTime = in.readLong();
        allLongestStreak = in.readInt();
    }

    public static final Parcelable.Creator<CategoryInfoHolder> CREATOR = new Parcelable.Creator<CategoryInfoHolder>() {
        @Override
        public CategoryInfoHolder createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so unparcelling follows exactly the order that
            // writeToParcel wrote.
            return new CategoryInfoHolder(in);
        }

        @Override
        public CategoryInfoHolder[] newArray(int size) {
            return new CategoryInfoHolder[size];
        }
    };
}
