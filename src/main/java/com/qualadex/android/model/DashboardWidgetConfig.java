/*
 * Holds dashboard widget settings whose @Expose fields are mapped by Gson, and carries them
 * between Android components as a Parcelable. The private parcel constructor reads the fields in
 * exactly the order that writeToParcel writes them. CREATOR is the entry point the framework uses
 * to rebuild instances from a parcel.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Represents a configuration of a specific dashboard widget.
 */
public class DashboardWidgetConfig extends Asset {

    /**
     * Rebuilding delegates to the private parcel constructor, while newArray only allocates an
     * array whose slots are null.
     */
    public static final Parcelable.Creator<DashboardWidgetConfig> CREATOR = new Parcelable.Creator<DashboardWidgetConfig>() {
        @Override
        public DashboardWidgetConfig createFromParcel(Parcel in) {
            return new DashboardWidgetConfig(in);
        }

        @Override
        public DashboardWidgetConfig[] newArray(int size) {
            return new DashboardWidgetConfig[size];
        }
    };

    @Expose
    public String today_goal_card_title;

    @Expose
    public int today_quick_start_nav_item_id;

    @Expose
    public ArrayList<StudyGoalOption> today_suggested_goals;

    @Expose
    public int resume_card_attachment_id;

    // Not part of API.
    public NavigationItemAsset quickStartNavItem;

// -------------------------------------------------------------------------------------------------

    private DashboardWidgetConfig(Parcel in) {
        today_goal_card_title = in.readString();
        today_quick_start_nav_item_id = in.readInt();

        // readTypedList fills a list that already exists, so one is created first, and the field
        // is never null after this step.
        today_suggested_goals = new ArrayList<>();
        in.readTypedList(today_suggested_goals, StudyGoalOption.CREATOR);

        resume_card_attachment_id = in.readInt();

        // The class loader of NavigationItemAsset lets the nested parcelable be resolved, and the
        // result is null if null was written.
        quickStartNavItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // The hash also covers quickStartNavItem, even though that field is not part of the API.
        return Objects.hash(today_goal_card_title, today_quick_start_nav_item_id, today_suggested_goals, resume_card_attachment_id, quickStartNavItem);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is string, int, typed list, int, parcelable, and it must match the
        // constructor. Changing one side alone makes every later field read the wrong bytes.
        dest.writeString(today_goal_card_title);
        dest.writeInt(today_quick_start_nav_item_id);
        dest.writeTypedList(today_suggested_goals);
        dest.writeInt(resume_card_attachment_id);
        dest.writeParcelable(quickStartNavItem, flags);
    }
}
