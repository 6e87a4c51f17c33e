package com.qualadex.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The models as they pass through an intent or saved state (a parcel), are copied, and step through a module.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    @Test
    public void modelsIToZKeepTheirFieldsThroughAParcelAndACopy() {
        MnemonicSubtopicAsset subtopic = new MnemonicSubtopicAsset();
        subtopic.setNumber(2);
        subtopic.setTitle("Airway");
        subtopic.setRawContent("<p>Open it</p>");
        subtopic.setMnemonicId(300);
        MonographAsset monograph = new MonographAsset();
        monograph.setPublisherId("p-1");
        monograph.setDescription("An analgesic");
        monograph.setPublisherLastUpdatedAt(1700000000L);
        monograph.setUpdatedAt(1700000001L);
        monograph.setDataAttributes(JsonParser.parseString("{\"dose\":\"500 mg\"}"));
        monograph.setCategoryIds(new int[]{10, 11});
        monograph.setGenericName("acetaminophen");
        monograph.setTradeNames("Tylenol");
        monograph.setLrcRating("L1");
        NavigationGroupAsset group = new NavigationGroupAsset();
        group.setName("study");
        group.setCreatedAt(1700000002L);
        group.setUpdatedAt(1700000003L);
        NavigationIconAsset icon = new NavigationIconAsset();
        icon.setFilename("heart.png");
        icon.setUrl("https://api.example/heart.png");
        icon.setCreatedAt(1700000004L);
        icon.setUpdatedAt(1700000005L);
        NoteState note = new NoteState(200, "Topic", 10, "Category", "Revise this", 1700000006L, 1700000007L, false);
        ProductVarAsset productVar = new ProductVarAsset();
        productVar.setProductVarTypeId(3);
        productVar.setValue("blue");
        ProductVarTypeAsset productVarType = new ProductVarTypeAsset();
        productVarType.setKey("theme_color");
        QuestionsAnsweredCountState answered = new QuestionsAnsweredCountState();
        answered.setDate("2024-05-01");
        answered.setCount(12);
        StudyStrategyAsset strategy = new StudyStrategyAsset();
        strategy.setContent("<p>Space it</p>");
        strategy.setRawContent("Space it");
        TopicState topicState = new TopicState();
        topicState.setTopicId(201);
        topicState.setStatus(TopicState.STATUS_VIEWED);
        topicState.setCreatedAt(1700000008L);
        topicState.setUpdatedAt(1700000009L);
        UserState userState = new UserState();
        userState.setLongestStreak(9);
        NavigationItemAsset item = new NavigationItemAsset();
        item.setName("Topics");
        item.setActiveName("Topics, open");
        item.setNavigationIconId(4);
        item.setActiveNavigationIconId(5);
        item.setNavigationGroupId(6);
        item.setOrder(7);
        item.setCreatedAt(1700000010L);
        item.setUpdatedAt(1700000011L);
        item.setThemeColorKey("blue");
        UserQuizAsset quiz = new UserQuizAsset();
        quiz.setQuizId(8);
        quiz.setQuizName("Cardio");
        quiz.setCategoryId(10);
        quiz.setReviewAfterFinish(true);
        quiz.setFlashcardIds(new int[]{100, 101});
        quiz.setCategoryStateStatusId(2);
        quiz.setCategoryStateNumber(3);
        WebPageAsset page = new WebPageAsset();
        page.setCategoryIds(new int[]{10});
        page.setTitle("Guide");
        page.setContent("<p>Read me</p>");
        page.setCategoryId(10);
        page.setUrl("https://web-service.example/guide");
        ThemeAsset theme = new ThemeAsset();
        theme.setName("dark");
        theme.setContentCss("body{color:#fff}");

        // the JSON form holds the models' @Expose fields
        for (Asset model : List.of(subtopic, monograph, group, icon, note, productVar, productVarType, answered,
                strategy, topicState, userState, item, quiz, page, theme)) {
            assertEquals(model.toString(), roundTripIToZ(model).toString());
        }
        MonographAsset monographCopy = roundTripIToZ(monograph);
        assertEquals("acetaminophen|Tylenol|L1", monographCopy.getGenericName() + "|" + monographCopy.getTradeNames()
                + "|" + monographCopy.getLrcRating());
        assertArrayEquals(new int[]{10, 11}, monographCopy.getCategoryIds());
        UserQuizAsset quizCopy = roundTripIToZ(quiz);
        assertEquals(2, quizCopy.getCategoryStateStatusId());
        assertEquals(3, quizCopy.getCategoryStateNumber());
        WebPageAsset pageCopy = roundTripIToZ(page);
        assertEquals(10, pageCopy.getCategoryId());
        assertEquals("https://web-service.example/guide", pageCopy.getUrl());

        // a copy of a navigation item (as sign-in and the quiz review make) holds all of it
        ArrayList<BaseAsset> assets = new ArrayList<>(List.of(page));
        item.setAssets(assets);
        NavigationItemAsset itemCopy = new NavigationItemAsset(item);
        assertEquals(item.toString(), itemCopy.toString());
        assertEquals(assets, itemCopy.getAssets());

        // a goal option carries no file descriptor, whatever its hash
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeString("a");
        parcel.setDataPosition(0);
        Bundle extras = new Bundle();
        extras.putParcelable("goal", StudyGoalOption.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertFalse(extras.hasFileDescriptors());
    }

    @Test
    public void aLearningModuleStepsIntoEachGroupingAndThroughAnEmptySectionIToZ() {
        GroupingAssetAssociation first = new GroupingAssetAssociation();
        first.getGroupingAssetAssociations().addAll(List.of(new AssetAssociation(), new AssetAssociation()));
        GroupingAssetAssociation second = new GroupingAssetAssociation();
        second.getGroupingAssetAssociations().add(new AssetAssociation());
        ModuleSectionAsset groupings = new ModuleSectionAsset();
        groupings.getSectionAssets().addAll(List.of(first, second));
        LearningModuleAsset module = new LearningModuleAsset();
        module.getModuleSectionAssets().addAll(List.of(groupings, new ModuleSectionAsset()));

        // from the last item of the first grouping: the second grouping's item, the section's end, the empty section
        LearningModuleAsset.CurrentAsset current = module.getCurrentAsset();
        current.setIndices(0, 0, 1);
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            current.incrementAssetIndex();
            steps.add(current.toString());
        }
        assertEquals(List.of("[0, 1, 0]", "[0, 2]", "[1]", "[1, 0]"), steps);
    }

    /** The model read back from a parcel it was written to, with nothing left unread. */
    @SuppressWarnings({"unchecked", "deprecation"})
    private static <T extends Parcelable> T roundTripIToZ(T model) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(model, 0);
        parcel.setDataPosition(0);
        T copy = parcel.readParcelable(model.getClass().getClassLoader());
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
        return copy;
    }
}
