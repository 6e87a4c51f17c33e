/*
 * Holds one certification record and moves it between the API's JSON (the Gson-exposed fields), a
 * database cursor row, ContentValues for writes and an Android Parcel. Each form uses the same
 * field set, except that the sort position is kept in a "sort_order" column rather than "order".
 * The base class is always handled first, and the subclass fields follow, for cursor reads, parcel
 * reads and writes, and content values. Database changes are returned as ContentProviderOperation
 * lists for a caller to apply. Deleting a certification also deletes the user certification rows
 * that point to it. Sorting uses the order value first, then the display name built from the
 * certificate number and the name.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Locale;

import se.sawano.java.text.AlphanumericComparator;

/**
 * Class for certification assets.
 */
@Api(path = "certifications")
@AssetType(type = "Certification")
public class CertificationAsset extends BaseAsset {
    /**
     * Optional prefix of the display name; when it is null or empty, getDisplayName falls back to
     * the name alone.
     */
    @Expose
    private String certificate_number;
    @Expose
    private String name;
    @Expose
    private String description_html;
    @Expose
    private int category_id;
    /**
     * Primary sort key for compareTo; it is persisted in the "sort_order" column, not in a column
     * called "order".
     */
    @Expose
    private int order;
    @Expose
    private int seconds_per_question;
    /**
     * Stored as an integer column, and read back as true only when the stored value is exactly 1.
     */
    @Expose
    private boolean is_trial;

    /**
     * These limit fields are only copied between JSON, cursor, ContentValues and Parcel; no code
     * in this class checks or uses their values.
     */
    @Expose
    private int maximum_questions;
    @Expose
    private int questions_per_period;
    @Expose
    private int days_in_period;
    @Expose
    private int lock_out_period;
    @Expose
    private int remedial_delay;
    @Expose
    private int minimum_credits_required;


    /**
     * Parcelable needs this creator to rebuild instances; it delegates to the Parcel constructor,
     * so the read order there governs.
     */
    public static final Parcelable.Creator<CertificationAsset> CREATOR = new Parcelable.Creator<CertificationAsset>() {
        @Override
        public CertificationAsset createFromParcel(Parcel in) {
            return new CertificationAsset(in);
        }

        @Override
        public CertificationAsset[] newArray(int size) {
            return new CertificationAsset[size];
        }
    };

    /**
     * Default constructor.
     */
    public CertificationAsset() {
    }

    /**
     * Constructs CertificationAsset.
     *
     * @param cursor Cursor to load.
     */
    public CertificationAsset(@NonNull Cursor cursor) {
        // The base class reads its own columns first. Every column below is optional: when the
        // projection lacks it, getColumnIndex returns -1 and the field keeps its default (null, 0
        // or false). That lets a narrow projection build a partial object without failing.
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("category_id");
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("certificate_number");
        if (columnIndex != -1) {
            certificate_number = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("maximum_questions");
        if (columnIndex != -1) {
            maximum_questions = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("minimum_credits_required");
        if (columnIndex != -1) {
            minimum_credits_required = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("questions_per_period");
        if (columnIndex != -1) {
            questions_per_period = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("lock_out_period");
        if (columnIndex != -1) {
            lock_out_period = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("days_in_period");
        if (columnIndex != -1) {
            days_in_period = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("remedial_delay");
        if (columnIndex != -1) {
            remedial_delay = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("description_html");
        if (columnIndex != -1) {
            description_html = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("seconds_per_question");
        if (columnIndex != -1) {
            seconds_per_question = cursor.getInt(columnIndex);
        }

        // The database column is "sort_order", and it maps to the order field.
        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) {
            order = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("is_trial");
        if (columnIndex != -1) {
            // Any stored value other than 1, including 0 or 2, gives false.
            is_trial = cursor.getInt(columnIndex) == 1;
        }
    }

    /**
     * Constructs CertificationAsset from Parcel.
     *
     * @param in Parcel.
     */
    public CertificationAsset(Parcel in) {
        // Values must be read in exactly the order writeToParcel writes them, base fields first
        // and then seconds_per_question. Reordering either side would shift values into the wrong
        // fields without raising an error.
        super(in);
        seconds_per_question = in.readInt();
        name = in.readString();
        certificate_number = in.readString();
        description_html = in.readString();
        category_id = in.readInt();
        order = in.readInt();
        is_trial = in.readInt() == 1;
        maximum_questions = in.readInt();
        questions_per_period = in.readInt();
        days_in_period = in.readInt();
        lock_out_period = in.readInt();
        remedial_delay = in.readInt();
        minimum_credits_required = in.readInt();
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Only two certifications compare by order and name; any other pair falls back to the base
        // class comparison.
        if (another instanceof CertificationAsset) {
            // Lower order values sort first; for example, order 1 comes before order 3, whatever
            // the names are.
            int result = Integer.compare(getOrder(), ((CertificationAsset) another).getOrder());
            if (result != 0) {
                return result;
            }

            // Ties on order are broken by the plain-text display name, using a natural
            // (alphanumeric) comparison in the device's default locale. For example, with equal
            // order, "A2 Brakes" sorts before "A10 Engine".
            AlphanumericComparator alphanumericComparator = new AlphanumericComparator(Locale.getDefault());
            return alphanumericComparator.compare(getDisplayName(), ((CertificationAsset) another).getDisplayName());
        }
        return super.compareTo(another);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching the read order in the Parcel constructor.
        super.writeToParcel(dest, flags);

        // NOTE: Begin writing object variables
        dest.writeInt(seconds_per_question);
        dest.writeString(name);
        dest.writeString(certificate_number);
        dest.writeString(description_html);
        dest.writeInt(category_id);
        dest.writeInt(order);
        dest.writeInt(is_trial ? 1 : 0);
        dest.writeInt(maximum_questions);
        dest.writeInt(questions_per_period);
        dest.writeInt(days_in_period);
        dest.writeInt(lock_out_period);
        dest.writeInt(remedial_delay);
        dest.writeInt(minimum_credits_required);
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Certifications.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // A single insert carries every column from getContentValues into the certifications
        // table.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Two deletes are produced, and both are keyed on id, so id must already be set. The first
        // removes the certification row by its item URI, and the second removes the dependent rows
        // by selection.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Certifications.buildCertificationUri(String.valueOf(id))))
                .build());

        // NOTE: Also delete the user certifications that belong to this certification.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.UserCertifications.CONTENT_URI))
                .withSelection("certification_id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @NonNull
    @Override
    public ContentValues getContentValues() {
        // Column names here must match those read in the Cursor constructor, or a saved value will
        // not load back.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("category_id", category_id);
        values.put("certificate_number", certificate_number);
        values.put("maximum_questions", maximum_questions);
        values.put("minimum_credits_required", minimum_credits_required);
        values.put("questions_per_period", questions_per_period);
        values.put("lock_out_period", lock_out_period);
        values.put("days_in_period", days_in_period);
        values.put("remedial_delay", remedial_delay);
        values.put("description_html", description_html);
        values.put("seconds_per_question", seconds_per_question);
        values.put("sort_order", order);
        // The boolean is stored as 1 or 0 in SQLite, which matches the "== 1" test in the Cursor
        // constructor.
        values.put("is_trial", is_trial);

        return values;
    }

    public String getCertificateNumber() {
        return certificate_number;
    }

    public int getCategoryId() {
        return category_id;
    }

    /**
     * Helper method to retrieve the value of certificate_number and/or name for use in the UI.
     *
     * @return Text to display.
     */
    public String getDisplayName() {
        // Plain-text form without markup; compareTo uses this to break ties.
        return getDisplayName(false);
    }

    /**
     * Helper method to retrieve the value of certificate_number and/or name for use in the UI.
     *
     * @param useHtml Whether or not to wrap the certificate_number in HTML.
     * @return Text to display wrapped in HTML.
     */
    private String getDisplayName(boolean useHtml) {
        // A null certificate number is treated like an empty one, so no "null" text ever appears.
        String certificateNumber = TextUtils.isEmpty(certificate_number) ? "" : certificate_number;
        if (useHtml) {
            certificateNumber = "<strong>" + certificateNumber + "</strong>";
        }
        String certificationName = TextUtils.isEmpty(name) ? "" : name;
        // With number "A1" and name "Engine", the result is "A1 Engine", or "<strong>A1</strong>
        // Engine" in HTML mode. With no number, it is "Engine" with no bold tag. With no name, it
        // is "A1" with no trailing space. With neither, it is "".
        return TextUtils.isEmpty(certificate_number)
                ? certificationName
                : certificateNumber + (TextUtils.isEmpty(name) ? "" : " ") + certificationName;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    /**
     * Provides the full display name with the certificate number wrapped in html bold markers.
     *
     * @return the certification's display name in <strong>certificate number</strong> name format.
     */
    public Spanned getDisplayNameAsSpanned() {
        // The HTML form marks the certificate number with strong tags, which Html.fromHtml turns
        // into a bold span ahead of the plain name.
        return Html.fromHtml(getDisplayName(true));
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getSecondsPerQuestion() {
        return seconds_per_question;
    }

    public boolean isTrial() {
        return is_trial;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificate_number = certificateNumber;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.description_html = descriptionHtml;
    }

    public void setIsTrial(boolean isTrial) {
        this.is_trial = isTrial;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSecondsPerQuestion(int secondsPerQuestion) {
        this.seconds_per_question = secondsPerQuestion;
    }

    public int getMaximumQuestions() {
        return maximum_questions;
    }

    public void setMaximumQuestions(int maximum_questions) {
        this.maximum_questions = maximum_questions;
    }

    public int getMinimumCreditsRequired() {
        return minimum_credits_required;
    }

    public void setMinimumCreditsRequired(int minimum_credits_required) {
        this.minimum_credits_required = minimum_credits_required;
    }

    public int getQuestionsPerPeriod() {
        return questions_per_period;
    }

    public void setQuestionsPerPeriod(int questions_per_period) {
        this.questions_per_period = questions_per_period;
    }

    public int getLockOutPeriod() {
        return lock_out_period;
    }

    public void setLockOutPeriod(int lock_out_period) {
        this.lock_out_period = lock_out_period;
    }

    public int getDaysInPeriod() {
        return days_in_period;
    }

    public void setDaysInPeriod(int days_in_period) {
        this.days_in_period = days_in_period;
    }

    public int getRemedialDelay() {
        return remedial_delay;
    }

    public void setRemedialDelay(int remedial_delay) {
        this.remedial_delay = remedial_delay;
    }
}
