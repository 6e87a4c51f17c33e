/*
 * Tests that model classes survive a write to an Android Parcel and a read back, comparing both
 * sides through the JSON Gson makes of them. They also check that a navigation item's copy
 * constructor keeps its fields and asset list. assertRoundTrip fills each model from a lenient
 * JSON literal and passes it to roundTrip, which also fails if any written bytes are left unread.
 * A second test builds a learning module of a grouped section and an empty one, and traces
 * CurrentAsset through four increments.
 */
package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Models passed through a Parcel (intent extras, saved state) or copied come back with every field they hold;
 * a learning module steps through its sections.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    @Test
    public void parcelRoundTripsKeepEveryField() {
        // Keys are the names Gson maps for each model. A key Gson does not map is ignored, leaving
        // that field at its default on both sides.
        assertRoundTrip(AnnotationAsset.class, "{id:1, body:'Note'}");
        assertRoundTrip(AnswerAsset.class, "{id:2, correct:true, correct_order:2, flashcard_id:3, hidden:true, navigation_item:4,"
                + " raw_content:'c', raw_rationale:'r', selected:true, sort_order:5, text:'Kidneys', v2_answer_id:6}");
        assertRoundTrip(CategoryState.class, "{_id:1, user_id:'7', category_id:10, category_status_id:2, number:3, longest_streak:4}");
        assertRoundTrip(CategoryStatusAsset.class, "{id:1, name:'In Progress'}");
        assertRoundTrip(CategoryTypeAsset.class, "{id:1, name:'Topics', display_name_singular:'Topic', display_name_plural:'Topics'}");
        assertRoundTrip(CertificationAsset.class, "{id:1, certificate_number:'N1', name:'Cert', description_html:'<p>d</p>', category_id:2,"
                + " order:3, seconds_per_question:60, is_trial:true, maximum_questions:4, questions_per_period:5, days_in_period:6,"
                + " lock_out_period:7, remedial_delay:8, minimum_credits_required:9}");
        assertRoundTrip(CertificationFlashcardAsset.class, "{id:1, question_type:'Multiple Choice', delivery_date:'01/02/2026',"
                + " user_certification_id:2, correct:false}");
        assertRoundTrip(CrossSellAsset.class, "{id:1, cta_link:'https://play.example/app', app_icon_url:'i', app_promotional_image_url:'p'}");
        assertRoundTrip(DeckAsset.class, "{id:1, title:'Deck', icon_id:2, deck_type:'t', large_content_url:'https://a.example/l.png'}");
        assertRoundTrip(DiscussionAsset.class, "{id:1, user_id:2, message:'Reply', created_at:3, updated_at:4, parent_id:5}");
        assertRoundTrip(ExamStrategyAsset.class, "{id:1, content:'<p>Read twice</p>', raw_content:'Read twice'}");
        // A nested list of records is included, so the model's parcel code must write and read the
        // list as well as the counts.
        assertRoundTrip(FlashcardMetaDataAsset.class, "{num_answered:3, num_answered_correctly:2, records:[{answer_id:1, percentage:60}]}");
        // Keys mix snake case and camel case because each follows the name Gson uses for that
        // field.
        assertRoundTrip(FlashcardState.class, "{_id:1, flashcard_id:100, category_id:10, flashcard_status_id:2, raw_answer_data:'{}',"
                + " image_id:3, time_in_seconds:4, answer_ids:[1000, 1001], correct:true, scratch_pad_image:'s', last_reset_at:5,"
                + " image_url:'u', imageToUpload:true, bookmarked:true, certificationFlashcardId:6}");
        assertRoundTrip(FlashcardStatusAsset.class, "{id:1, name:'green'}");
        // Associations nest inside the grouping, so the parcel must carry the inner list with its
        // own fields.
        assertRoundTrip(GroupingAssetAssociation.class, "{id:1, asset_b_id:2, groupingAssetAssociations:[{id:3, asset_b_id:4, button_text:'b'}]}");
        assertRoundTrip(HighlightState.class, "{_id:1, highlight_text:'creatinine', occurrence:2, section_id:'s1', resource_id:3, resource_type:'Topic'}");
        assertRoundTrip(HotspotAsset.class, "{id:1, v3_flashcard_id:2, image_id:3, x1:4, y1:5, x2:6, y2:7, width:8}");
        assertRoundTrip(MnemonicSubtopicAsset.class, "{id:1, number:2, title:'Airway', raw_content:'<p>Open it</p>', mnemonic_id:300}");
        // data_attributes is a JSON object rather than a list, and it must survive the parcel as
        // well.
        assertRoundTrip(MonographAsset.class, "{id:1, publisher_id:'p-1', description:'An analgesic', publisher_last_updated_at:2,"
                + " updated_at:3, data_attributes:{dose:'500 mg'}, category_ids:[10, 11], generic_name:'acetaminophen',"
                + " trade_names:'Tylenol', lrc_rating:'L1'}");
        assertRoundTrip(NavigationGroupAsset.class, "{id:1, name:'study', created_at:2, updated_at:3}");
        assertRoundTrip(NavigationIconAsset.class, "{id:1, filename:'heart.png', url:'https://api.example/heart.png', created_at:2, updated_at:3}");
        assertRoundTrip(NoteState.class, "{_id:1, notable_id:200, notable_type:'Topic', context_id:10, context_type:'Category',"
                + " content:'Revise this', created_at:2, updated_at:3}");
        assertRoundTrip(ProductVarAsset.class, "{id:1, product_var_type_id:3, value:'blue'}");
        assertRoundTrip(ProductVarTypeAsset.class, "{id:1, key:'theme_color'}");
        assertRoundTrip(QuestionsAnsweredCountState.class, "{_id:1, date:'2024-05-01', count:12}");
        assertRoundTrip(StudyStrategyAsset.class, "{id:1, content:'<p>Space it</p>', raw_content:'Space it'}");
        assertRoundTrip(ThemeAsset.class, "{id:1, name:'dark', content_css:'body{color:#fff}'}");
        assertRoundTrip(TopicState.class, "{_id:1, topic_id:201, status:'viewed', created_at:2, updated_at:3}");
        assertRoundTrip(UserQuizAsset.class, "{id:1, quiz_id:8, quiz_name:'Cardio', category_id:10, review_after_finish:true,"
                + " flashcard_ids:[100, 101], category_state_status_id:2, category_state_number:3}");
        assertRoundTrip(UserState.class, "{_id:1, longest_streak:9}");
        assertRoundTrip(WebPageAsset.class, "{id:1, category_ids:[10], title:'Guide', content:'<p>Read me</p>', categoryId:10,"
                + " url:'https://web-service.example/guide'}");
        // a navigation item (its extras bundle aside) holds its JSON form
        NavigationItemAsset item = new NavigationItemAsset();
        item.setName("Topics");
        item.setActiveName("Topics, open");
        item.setNavigationIconId(4);
        item.setActiveNavigationIconId(5);
        item.setNavigationGroupId(6);
        item.setOrder(7);
        item.setCreatedAt(2L);
        item.setUpdatedAt(3L);
        item.setThemeColorKey("blue");
        // Because roundTrip also requires the parcel to be fully read, a field written but not
        // read in the item's parcel code fails here even when toString matches.
        assertEquals(item.toString(), roundTrip(item).toString());

        // a copy of a navigation item (as sign-in and the quiz review make) holds all of it
        ArrayList<BaseAsset> assets = new ArrayList<>(List.of(new WebPageAsset()));
        item.setAssets(assets);
        NavigationItemAsset itemCopy = new NavigationItemAsset(item);
        assertEquals(item.toString(), itemCopy.toString());
        // ArrayList.equals compares element by element, so the copy must hold the same assets in
        // the same order.
        assertEquals(assets, itemCopy.getAssets());

        // a goal option carries no file descriptor, whatever its hash
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeString("a");
        // The hand-built parcel is rewound so the CREATOR reads the int 1 and the string "a" from
        // the start.
        parcel.setDataPosition(0);
        Bundle extras = new Bundle();
        extras.putParcelable("goal", StudyGoalOption.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        // Bundle.hasFileDescriptors asks each Parcelable's describeContents, so this passes only
        // when the option leaves the CONTENTS_FILE_DESCRIPTOR bit clear.
        assertFalse(extras.hasFileDescriptors());
    }

    @Test
    public void aLearningModuleStepsIntoEachGroupingAndThroughAnEmptySection() {
        GroupingAssetAssociation first = new GroupingAssetAssociation();
        first.getGroupingAssetAssociations().addAll(List.of(new AssetAssociation(), new AssetAssociation()));
        GroupingAssetAssociation second = new GroupingAssetAssociation();
        second.getGroupingAssetAssociations().add(new AssetAssociation());
        ModuleSectionAsset groupings = new ModuleSectionAsset();
        groupings.getSectionAssets().addAll(List.of(first, second));
        LearningModuleAsset module = new LearningModuleAsset();
        // Section 0 holds two groupings, with two items and then one item, and section 1 holds
        // nothing.
        module.getModuleSectionAssets().addAll(List.of(groupings, new ModuleSectionAsset()));

        // from the last item of the first grouping: the second grouping's item, the section's end, the empty section
        LearningModuleAsset.CurrentAsset current = module.getCurrentAsset();
        // Indices are section 0, grouping 0, item 1, which is the last item of the first grouping.
        current.setIndices(0, 0, 1);
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            current.incrementAssetIndex();
            steps.add(current.toString());
        }
        // toString prints only the indices in use, so the section's end shows as [0, 2] with no
        // item index. The fourth step goes to position 0 of the empty section, giving [1, 0].
        assertEquals(List.of("[0, 1, 0]", "[0, 2]", "[1]", "[1, 0]"), steps);
    }

    /** Fills the model from the JSON, sends it through a parcel and compares every field of the two. */
    private static void assertRoundTrip(Class<? extends Parcelable> type, String json) {
        Gson gson = new Gson();
        // Gson.fromJson(String) reads leniently, accepting the unquoted keys and single-quoted
        // strings in the literals above.
        Parcelable asset = gson.fromJson(json, type);
        // The class name is the failure message, so a mismatch names the model whose parcel code
        // lost or changed a field.
        assertEquals(type.getSimpleName(), gson.toJson(asset), gson.toJson(roundTrip(asset)));
    }

    /** The model read back from a parcel it was written to, with nothing left unread. */
    @SuppressWarnings({"unchecked", "deprecation"})
    private static <T extends Parcelable> T roundTrip(T model) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable writes the model's class name ahead of its fields, and readParcelable
        // uses that name to find the CREATOR.
        parcel.writeParcelable(model, 0);
        parcel.setDataPosition(0);
        // The model's own class loader is passed so its CREATOR can be resolved.
        T copy = parcel.readParcelable(model.getClass().getClassLoader());
        // dataAvail counts the bytes after the read position. An extra write with no matching read
        // leaves them above zero.
        assertEquals(0, parcel.dataAvail());
        // The parcel is recycled only after its checks, since reading from a recycled parcel is
        // not allowed.
        parcel.recycle();
        return copy;
    }
}
