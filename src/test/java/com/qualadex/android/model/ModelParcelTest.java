package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Models passed through a Parcel (intent extras, saved state) come back with every field they hold.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    @Test
    public void parcelRoundTripsKeepEveryFieldAToH() {
        assertRoundTripAToH(AnnotationAsset.class, "{id:1, body:'Note'}");
        assertRoundTripAToH(AnswerAsset.class, "{id:2, correct:true, correct_order:2, flashcard_id:3, hidden:true, navigation_item:4,"
                + " raw_content:'c', raw_rationale:'r', selected:true, sort_order:5, text:'Kidneys', v2_answer_id:6}");
        assertRoundTripAToH(CategoryState.class, "{_id:1, user_id:'7', category_id:10, category_status_id:2, number:3, longest_streak:4}");
        assertRoundTripAToH(CategoryStatusAsset.class, "{id:1, name:'In Progress'}");
        assertRoundTripAToH(CategoryTypeAsset.class, "{id:1, name:'Topics', display_name_singular:'Topic', display_name_plural:'Topics'}");
        assertRoundTripAToH(CertificationAsset.class, "{id:1, certificate_number:'N1', name:'Cert', description_html:'<p>d</p>', category_id:2,"
                + " order:3, seconds_per_question:60, is_trial:true, maximum_questions:4, questions_per_period:5, days_in_period:6,"
                + " lock_out_period:7, remedial_delay:8, minimum_credits_required:9}");
        assertRoundTripAToH(CertificationFlashcardAsset.class, "{id:1, question_type:'Multiple Choice', delivery_date:'01/02/2026',"
                + " user_certification_id:2, correct:false}");
        assertRoundTripAToH(CrossSellAsset.class, "{id:1, cta_link:'https://play.example/app', app_icon_url:'i', app_promotional_image_url:'p'}");
        assertRoundTripAToH(DeckAsset.class, "{id:1, title:'Deck', icon_id:2, deck_type:'t', large_content_url:'https://a.example/l.png'}");
        assertRoundTripAToH(DiscussionAsset.class, "{id:1, user_id:2, message:'Reply', created_at:3, updated_at:4, parent_id:5}");
        assertRoundTripAToH(ExamStrategyAsset.class, "{id:1, content:'<p>Read twice</p>', raw_content:'Read twice'}");
        assertRoundTripAToH(FlashcardMetaDataAsset.class, "{num_answered:3, num_answered_correctly:2, records:[{answer_id:1, percentage:60}]}");
        assertRoundTripAToH(FlashcardState.class, "{_id:1, flashcard_id:100, category_id:10, flashcard_status_id:2, raw_answer_data:'{}',"
                + " image_id:3, time_in_seconds:4, answer_ids:[1000, 1001], correct:true, scratch_pad_image:'s', last_reset_at:5,"
                + " image_url:'u', imageToUpload:true, bookmarked:true, certificationFlashcardId:6}");
        assertRoundTripAToH(FlashcardStatusAsset.class, "{id:1, name:'green'}");
        assertRoundTripAToH(GroupingAssetAssociation.class, "{id:1, asset_b_id:2, groupingAssetAssociations:[{id:3, asset_b_id:4, button_text:'b'}]}");
        assertRoundTripAToH(HighlightState.class, "{_id:1, highlight_text:'creatinine', occurrence:2, section_id:'s1', resource_id:3, resource_type:'Topic'}");
        assertRoundTripAToH(HotspotAsset.class, "{id:1, v3_flashcard_id:2, image_id:3, x1:4, y1:5, x2:6, y2:7, width:8}");
    }

    private static void assertRoundTripAToH(Class<? extends Parcelable> type, String json) {
        Gson gson = new Gson();
        Parcelable asset = gson.fromJson(json, type);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(asset, 0);
        parcel.setDataPosition(0);
        assertEquals(type.getSimpleName(), gson.toJson(asset), gson.toJson((Object) parcel.readParcelable(type.getClassLoader())));
        parcel.recycle();
    }
}
