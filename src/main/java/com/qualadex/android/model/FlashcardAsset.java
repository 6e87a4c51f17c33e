/*
 * Holds one flashcard as it moves between JSON, database rows and parcels. The Cursor constructor
 * fills only the columns the query returned, so it can read rows from any of the projection
 * arrays; missing columns stay 0 or null. createInsertDatabaseOperations and
 * createDeleteDatabaseOperations build batches for the flashcard row and its image, mnemonic and
 * attachment link rows, with every URI marked as called from the sync adapter. Related objects
 * such as answers, images, the case and exhibits start as empty lists or null and are filled only
 * through setters. A parcel carries only what the base class writes plus categoryId.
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
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@AssetType(type = "Flashcard")
@Api(path = "flashcards", limit = 5000)
public class FlashcardAsset extends BaseAsset implements AssetAssociable {

    // Constants
    public static final class QuestionType {
        /**
         * Text values kept in question_type. getQuestionType puts MULTIPLE_CHOICE in place of a
         * null type, so that constant is also the default.
         */
        public static final String MULTIPLE_CHOICE = "Multiple Choice";
        public static final String SINGLE_CORRECT_SATA = "Single Correct SATA";
        public static final String BLANK_TEXT_COMPLETION = "Blank Text Completion";
        public static final String FLIPCARD = "Flipcard";
        public static final String NUMERIC_ENTRY = "Numeric Entry";
        public static final String DATE_PICKER = "Date Picker";
        public static final String HOTSPOT = "Hotspot";
        public static final String FRACTIONAL_NUMERIC_ENTRY = "Fractional Numeric Entry";
        public static final String ORDERED_RESPONSE = "Ordered Response";
    }

    /**
     * Columns for a full flashcard read. The part after "flashcards." is the bare name the Cursor
     * constructor looks up. The image, mnemonic and attachment ID arrays are not columns here, so
     * a card built from this projection has those arrays empty.
     */
    public static final String[] PROJECTION = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
        "flashcards.v2_flashcard_id",
        "flashcards.question",
        "flashcards.rationale",
        "flashcards.case_id",
        "flashcards.case_order",
        "flashcards.question_type",
        "flashcards.blank_text_columns",
        "flashcards.exhibit_id",
        "flashcards.seconds_per_question_delta"
    };

    /**
     * Alias that PROJECTION_FTS and PROJECTION_FILTERS give to categories.id. The Cursor
     * constructor looks it up to fill categoryId.
     */
    public static final String CATEGORY_ID = "category_id";

    /**
     * A narrow projection that returns only the category, id and question. A card built from it
     * keeps defaults (0 or null) for every other column-backed field.
     */
    public static final String[] PROJECTION_FTS = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("categories.id AS category_id"),
        "flashcards.id",
        "flashcards.question"
    };

    /**
     * Renames asset_associations columns to the asset_association_* names that the Cursor
     * constructor reads into the fields behind the AssetAssociable getters.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
        "flashcards.question_type",
        "asset_associations.button_text AS asset_association_button_text",
        "asset_associations.sort_order AS asset_association_order",
        "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    /**
     * Alias for asset_associations.asset_a_id in PROJECTION_FILTERS. The Cursor constructor reads
     * it into groupingId.
     */
    public static final String GROUPING_ID = "grouping_id";

    /**
     * Projection for filtered lists. Besides category and grouping aliases it brings
     * flashcard_states.correct, which the Cursor constructor turns into the nullable correct flag.
     */
    public static final String[] PROJECTION_FILTERS = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
        "flashcards.question",
        "categories.id AS category_id",
        "flashcards.case_id",
        "flashcards.case_order",
        "asset_associations.asset_a_id AS grouping_id",
        "asset_associations.sort_order AS asset_association_order",
        "flashcard_states.correct"
    };

    @Expose
    private int v2_flashcard_id;
    @Expose
    private String question;
    @Expose
    private String rationale;
    @Expose
    private int case_id;
    @Expose
    private int case_order;
    @Expose
    private String question_type;
    /**
     * IDs only, not loaded objects. createInsertDatabaseOperations turns each entry into one row
     * in the flashcard images link table. The array must be non-null for that loop to run, and
     * every constructor starts it empty.
     */
    @Expose
    private int[] image_ids;
    /**
     * Same rule as image_ids: one flashcard mnemonics link row per entry, and it must be non-null.
     */
    @Expose
    private int[] mnemonic_ids;
    @Expose
    private int blank_text_columns;
    /**
     * Same rule as image_ids: one attachments link row per entry, and it must be non-null.
     */
    @Expose
    private int[] attachment_ids;
    @Expose
    private int exhibit_id;
    @Expose
    private int seconds_per_question_delta;
    /**
     * Loaded related objects. None of them is written by getContentValues or the parcel, so they
     * exist only in memory until a caller sets them.
     */
    private CaseAsset caze;
    private ArrayList<AnswerAsset> answers;
    private ArrayList<ImageAsset> images;
    private ArrayList<MnemonicAsset> mnemonics;
    private ArrayList<AttachmentAsset> attachments;
    private ArrayList<AssetAssociable> assetAssociables;
    private ArrayList<ExhibitAsset> exhibits;

    /**
     * Null and empty until set. Neither is persisted or parcelled.
     */
    private String exhibitButtonText;
    private ArrayList<TopicAsset> exhibitTopics;

    // User
    private FlashcardState flashcardState;
    /**
     * Set from a flashcard_status_id column only when the cursor has one. It is not stored by
     * getContentValues or the parcel.
     */
    private int flashcard_status_id;
    /**
     * A three-state value: null when the column is absent or SQL NULL, true for 1, false for any
     * other integer.
     */
    private Boolean correct;
    /**
     * Filled from the category_id alias. It is the only field of this class written to the parcel.
     */
    private int categoryId;
    /**
     * Filled from the grouping_id alias in PROJECTION_FILTERS; 0 when the cursor lacks it.
     */
    private int groupingId;

    // Asset Association
    private String asset_association_button_text;
    /**
     * Filled only from PROJECTION_ASSET_ASSOCIATION aliases and read through the AssetAssociable
     * methods. They are not saved by getContentValues.
     */
    private int asset_association_order;
    private String asset_association_asset_a_context;

    /**
     * All three constructors repeat the same setup, so the getters return empty collections rather
     * than null until a setter replaces them. A new collection field has to be set up in each
     * constructor.
     */
    public FlashcardAsset() {
        super();
        image_ids = new int[] {};
        mnemonic_ids = new int[] {};
        attachment_ids = new int[] {};
        caze = null;
        answers = new ArrayList<AnswerAsset>();
        images = new ArrayList<ImageAsset>();
        mnemonics = new ArrayList<MnemonicAsset>();
        attachments = new ArrayList<AttachmentAsset>();
        assetAssociables = new ArrayList<AssetAssociable>();
        exhibits = new ArrayList<ExhibitAsset>();
        exhibitButtonText = null;
        exhibitTopics = new ArrayList<TopicAsset>();
        flashcardState = new FlashcardState();
    }

    /**
     * super(cursor) reads the base columns first. Each later read is guarded by getColumnIndex
     * returning -1 for an absent column. For example, a PROJECTION_FTS row sets only question and
     * categoryId here and leaves rationale null and case_id 0.
     */
    public FlashcardAsset(Cursor cursor) {
        super(cursor);

        image_ids = new int[] {};
        mnemonic_ids = new int[] {};
        attachment_ids = new int[] {};
        caze = null;
        answers = new ArrayList<AnswerAsset>();
        images = new ArrayList<ImageAsset>();
        mnemonics = new ArrayList<MnemonicAsset>();
        attachments = new ArrayList<AttachmentAsset>();
        assetAssociables = new ArrayList<AssetAssociable>();
        exhibits = new ArrayList<ExhibitAsset>();
        exhibitButtonText = null;
        exhibitTopics = new ArrayList<TopicAsset>();
        flashcardState = new FlashcardState();

        int index;
        if ((index = cursor.getColumnIndex("v2_flashcard_id")) != -1) {
            v2_flashcard_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("question")) != -1) {
            question = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("rationale")) != -1) {
            rationale = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("case_id")) != -1) {
            case_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("case_order")) != -1) {
            case_order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("question_type")) != -1) {
            question_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("blank_text_columns")) != -1) {
            blank_text_columns = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("exhibit_id")) != -1) {
            exhibit_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("seconds_per_question_delta")) != -1) {
            seconds_per_question_delta = cursor.getInt(index);
        }

        // User
        if ((index = cursor.getColumnIndex("flashcard_status_id")) != -1) {
            flashcard_status_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("correct")) != -1) {
            // isNull is checked first because getInt alone cannot tell SQL NULL from 0. Examples:
            // NULL gives null (never answered), 1 gives true, 0 or 2 gives false.
            correct = !cursor.isNull(index) ? (cursor.getInt(index) == 1) : null;
        }
        if ((index = cursor.getColumnIndex(CATEGORY_ID)) != -1) {
            categoryId = cursor.getInt(index);
        }

        // Asset Association
        if ((index = cursor.getColumnIndex("asset_association_button_text")) != -1) {
            asset_association_button_text = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_order")) != -1) {
            asset_association_order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_asset_a_context")) != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(GROUPING_ID)) != -1) {
            groupingId  = cursor.getInt(index);
        }
    }

    /**
     * Reads in the order writeToParcel writes: base-class data first, then categoryId. Question,
     * rationale and the other columns are not in the parcel, so a card rebuilt here has them at 0
     * or null.
     */
    public FlashcardAsset(Parcel source) {
        super(source);

        image_ids = new int[] {};
        mnemonic_ids = new int[] {};
        attachment_ids = new int[] {};
        caze = null;
        answers = new ArrayList<AnswerAsset>();
        images = new ArrayList<ImageAsset>();
        mnemonics = new ArrayList<MnemonicAsset>();
        attachments = new ArrayList<AttachmentAsset>();
        assetAssociables = new ArrayList<AssetAssociable>();
        exhibits = new ArrayList<ExhibitAsset>();
        exhibitButtonText = null;
        exhibitTopics = new ArrayList<TopicAsset>();
        flashcardState = new FlashcardState();

        // User
        categoryId = source.readInt(); // category_id
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay before writeInt so the byte order matches the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(categoryId);
    }

    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
        @Override
        public FlashcardAsset createFromParcel(Parcel source) {
            return new FlashcardAsset(source);
        }

        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The base-class id serves as the ID this card exposes through AssetAssociable.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    /**
     * Produces the flashcard row insert first, then one link-row insert per element of image_ids,
     * mnemonic_ids and attachment_ids, in that order. Example: two image IDs, no mnemonics and one
     * attachment give four operations. Empty arrays leave just the flashcard insert, and a
     * repeated ID yields a repeated insert.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Add flashcard ContentProviderOperation.
        Uri flashcardsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation operation = ContentProviderOperation.newInsert(flashcardsUri)
                .withValues(getContentValues())
                .build();
        operations.add(operation);

        // Add flashcard images ContentProviderOperations.
        Uri flashcardImagesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Flashcards.buildImagesDirUri(String.valueOf(id)));
        // Each link row is posted to the per-flashcard images URI built from id and also carries
        // flashcard_id in its values.
        for (int image_id : image_ids) {
            ContentValues values = new ContentValues();
            values.put("flashcard_id", id);
            values.put("image_id", image_id);
            operation = ContentProviderOperation.newInsert(flashcardImagesUri)
                    .withValues(values)
                    .build();
            operations.add(operation);
        }

        // Add flashcard mnemonics ContentProviderOperations.
        Uri flashcardMnemonicsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Flashcards.buildMnemonicsDirUri(String.valueOf(id)));
        for (int mnemonic_id : mnemonic_ids) {
            ContentValues values = new ContentValues();
            values.put("flashcard_id", id);
            values.put("mnemonic_id", mnemonic_id);
            operation = ContentProviderOperation.newInsert(flashcardMnemonicsUri)
                    .withValues(values)
                    .build();
            operations.add(operation);
        }

        // Add flashcard attachments ContentProviderOperations.
        Uri flashcardAttachmentsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Flashcards.buildAttachmentsDirUri(String.valueOf(id)));
        for (int attachment_id : attachment_ids) {
            ContentValues values = new ContentValues();
            values.put("flashcard_id", id);
            values.put("attachment_id", attachment_id);
            operation = ContentProviderOperation.newInsert(flashcardAttachmentsUri)
                    .withValues(values)
                    .build();
            operations.add(operation);
        }

        return operations;
    }

    /**
     * Builds six deletes keyed by this card's id: the flashcard row matched on id, then images,
     * mnemonics, attachments and states matched on flashcard_id, then certification flashcards
     * matched on id. Attachments use the per-flashcard URI, while images and mnemonics use the
     * shared table URIs.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Standard flashcard table
        Uri flashcardUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation operation = ContentProviderOperation.newDelete(flashcardUri)
                .withSelection("id=?", new String[] {
                        String.valueOf(id)
                })
                .build();
        operations.add(operation);

        // Join for related images
        Uri imagesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsImages.CONTENT_URI);
        operation = ContentProviderOperation.newDelete(imagesUri)
                .withSelection("flashcard_id=?", new String[] {
                        String.valueOf(id)
                })
                .build();
        operations.add(operation);

        // Join for related mnemonics
        Uri mnemonicsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsMnemonics.CONTENT_URI);
        operation = ContentProviderOperation.newDelete(mnemonicsUri)
                .withSelection("flashcard_id=?", new String[] {
                        String.valueOf(id)
                })
                .build();
        operations.add(operation);

        // Join for related attachments
        Uri attachmentsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Flashcards.buildAttachmentsDirUri(String.valueOf(id)));
        operation = ContentProviderOperation.newDelete(attachmentsUri)
                .withSelection("flashcard_id=?", new String[] {
                        String.valueOf(id)
                })
                .build();
        operations.add(operation);

        // Join for related states
        Uri flashcardStatesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardStates.CONTENT_URI);
        operation = ContentProviderOperation.newDelete(flashcardStatesUri)
                .withSelection("flashcard_id=?", new String[] {
                        String.valueOf(id)
                })
                .build();
        operations.add(operation);

        // Join for related certifications
        Uri certificationFlashcardsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CertificationFlashcards.CONTENT_URI);
        operation = ContentProviderOperation.newDelete(certificationFlashcardsUri)
                .withSelection("id=?", new String[] {
                        String.valueOf(id)
                })
                .build();
        operations.add(operation);

        return operations;
    }

    /**
     * Base-class values plus the nine scalar flashcard columns. ID arrays, loaded objects, user
     * state and association fields are left out, so the flashcard insert row holds only these.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("v2_flashcard_id", v2_flashcard_id);
        values.put("question", question);
        values.put("rationale", rationale);
        values.put("case_id", case_id);
        values.put("case_order", case_order);
        values.put("question_type", question_type);
        values.put("blank_text_columns", blank_text_columns);
        values.put("exhibit_id", exhibit_id);
        values.put("seconds_per_question_delta", seconds_per_question_delta);
        return values;
    }

    public int getV2FlashcardId() {
        return v2_flashcard_id;
    }

    public void setV2FlashcardId(int v2FlashcardId) {
        v2_flashcard_id = v2FlashcardId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String value) {
        question = value;
    }

    public String getRationale() {
        return rationale;
    }

    public void setRationale(String value) {
        rationale = value;
    }

    public int getCaseId() {
        return case_id;
    }

    public void setCaseId(int value) {
        case_id = value;
    }

    public int getCaseOrder() {
        return case_order;
    }

    public void setCaseOrder(int value) {
        case_order = value;
    }

    /**
     * The default is written into the field, not just returned. After one call, getContentValues
     * stores "Multiple Choice" where it would have stored null.
     */
    public String getQuestionType() {
        if (question_type == null) {
            // Missing types default to multiple choice
            question_type = QuestionType.MULTIPLE_CHOICE;
        }
        return question_type;
    }

    public void setQuestionType(String value) {
        question_type = value;
    }

    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    public void setBlankTextColumns(int value) {
        blank_text_columns = value;
    }

    public int getExhibitId() {
        return exhibit_id;
    }

    public void setExhibitId(int exhibitId) {
        exhibit_id = exhibitId;
    }

    /**
     * Returns the stored array itself. Changing its elements changes what
     * createInsertDatabaseOperations inserts.
     */
    public int[] getImageIds() {
        return image_ids;
    }

    public void setImageIds(int[] images) {
        image_ids = images;
    }

    public int[] getMnemonicIds() {
        return mnemonic_ids;
    }

    public void setMnemonicIds(int[] mnemonics) {
        mnemonic_ids = mnemonics;
    }

    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    public void setAttachmentIds(int[] attachments) {
        attachment_ids = attachments;
    }

    public void setAttachments(ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    public int getSecondsPerQuestionDelta() {
        return seconds_per_question_delta;
    }

    public void setSecondsPerQuestionDelta(int delta) {
        seconds_per_question_delta = delta;
    }

    public CaseAsset getCase() {
        return caze;
    }

    public void setCase(CaseAsset caze) {
        this.caze = caze;
    }

    /**
     * Returns the live list. Adding to it changes this card's answers directly.
     */
    public ArrayList<AnswerAsset> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public ArrayList<MnemonicAsset> getMnemonics() {
        return mnemonics;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    public void setMnemonics(ArrayList<MnemonicAsset> mnemonics) {
        this.mnemonics = mnemonics;
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    public ArrayList<ExhibitAsset> getExhibits() {
        return exhibits;
    }

    public void setExhibits(ArrayList<ExhibitAsset> exhibits) {
        this.exhibits = exhibits;
    }

    public String getExhibitButtonText() {
        return exhibitButtonText;
    }

    public void setExhibitButtonText(String exhibitButtonText) {
        this.exhibitButtonText = exhibitButtonText;
    }

    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    public void setExhibitTopics(ArrayList<TopicAsset> exhibitTopics) {
        this.exhibitTopics = exhibitTopics;
    }

    // User
    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    public void setFlashcardStatusId(int flashcard_status_id) {
        this.flashcard_status_id = flashcard_status_id;
    }

    /**
     * May be null when the state column was NULL or absent. Auto-unboxing it to boolean then
     * throws.
     */
    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getGroupingId() {
        return groupingId;
    }

    public void setGroupingId(int groupingId) {
        this.groupingId = groupingId;
    }

    // Asset Association
    @Override
    public String getAssetAssociationAssetAContext() {
        // Filled only by the Cursor constructor; no setter exists for this value.
        return asset_association_asset_a_context;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationOrder(int order) {
        asset_association_order = order;
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        asset_association_button_text = buttonText;
    }
}
