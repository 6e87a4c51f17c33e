/*
 * Shows one question of a pager with its answers, attachments, rationale and links to its
 * discussion, exhibit and case. onCreateView starts a loader that reads the flashcard again by id
 * and category, and onLoadFinished puts the result in mAsset and calls updateView, which rebuilds
 * the whole page from that flashcard and its state. Tapping an answer on an unanswered question
 * calls answer(), which saves a new FlashcardState, attaches it to the same in-memory flashcard
 * and redraws, so the rows lock and the status icons appear. On a certification destination it
 * then shows a credit dialog whose result moves the pager on or closes it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.CaseDialogFragment;
import com.qualadex.android.dialog.CreditValidationDialogFragment;
import com.qualadex.android.loader.BackgroundLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A question page: the question and its answers. A tap on an answer takes it: the user's state of the question is
 * saved (correct or not, the answer chosen) and the page shows the correct answer, the one chosen and the rationale.
 * A question with an exhibit opens it in the pager.
 */
public class QuestionContainerFragment extends BasePagerLoaderFragment {
    /**
     * Loader id for the flashcard read; onCreateLoader and onLoadFinished match on it and pass
     * every other id to the base class.
     */
    private static final int LOADER_FLASHCARD = 101;

    public static QuestionContainerFragment newInstance(int position, @NonNull NavigationItemAsset navigationItemAsset,
                                                        @NonNull FlashcardAsset flashcardAsset, boolean hasPrevious, boolean hasNext) {
        QuestionContainerFragment fragment = new QuestionContainerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(buildArguments(arguments, flashcardAsset, position, hasPrevious, hasNext));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_question, container, false);
        setupPageNavigation();
        // The question is drawn in onLoadFinished once this loader delivers, not here.
        mLoaderManager.initLoader(LOADER_FLASHCARD, null, this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the question bank tour: the way through the questions, then the answers with their status
        checkForTour(TourHelper.Tours.QUESTION_BANK, 0, new Object[]{mView.findViewById(R.id.navigation_buttons), mView.findViewById(R.id.answers)},
                new int[]{R.string.tour_question_progress_title, R.string.tour_question_status_title},
                new int[]{R.string.tour_question_progress_text, R.string.tour_question_status_text});
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // mAsset here is the flashcard from the arguments; only its id and category id are read to
        // load the full one.
        FlashcardAsset flashcard = (FlashcardAsset) mAsset;
        // the question with its answers and the user's state of it (a question handed on in a parcel holds its id only)
        return id == LOADER_FLASHCARD ? new BackgroundLoader<>(mContext, context -> AssetHelper.loadFlashcard(context, flashcard.getId(),
                flashcard.getCategoryId())) : super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A null result goes to the base class instead, so mAsset keeps the flashcard it already
        // had and nothing is redrawn here.
        if (loader.getId() == LOADER_FLASHCARD && data != null) {
            mAsset = (FlashcardAsset) data;
            updateView(LOADER_FLASHCARD);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    /**
     * Rebuilds every part of the page from mAsset; the answer and attachment containers are
     * emptied first, so calling it after the load and again after each answer never stacks
     * duplicate rows or buttons.
     */
    @Override
    public void updateView(int state) {
        FlashcardAsset flashcard = (FlashcardAsset) mAsset;
        ((ContentSmartView) mView.findViewById(R.id.question)).setContent(flashcard, flashcard.getQuestion(), "question");

        FlashcardState flashcardState = flashcard.getFlashcardState();
        // A state with a null correct flag is treated like no state at all: the question stays
        // open to answering.
        boolean answered = flashcardState != null && flashcardState.getCorrect() != null;
        // The chosen ids are kept as a JSON int array, e.g. "[42]" parses to {42}; with no state
        // or no raw data the array is empty and no row is marked chosen.
        int[] chosen = answered && flashcardState.getRawAnswerData() != null
                ? new Gson().fromJson(flashcardState.getRawAnswerData(), int[].class) : new int[0];
        ViewGroup answers = mView.findViewById(R.id.answers);
        answers.removeAllViews();
        for (AnswerAsset answer : flashcard.getAnswers()) {
            View row = LayoutInflater.from(mContext).inflate(R.layout.item_answer, answers, false);
            ((ContentSmartView) row.findViewById(R.id.answer)).setContent(answer, answer.getText());
            ImageView statusIcon = row.findViewById(R.id.status_icon);
            boolean wasChosen = ArrayUtils.contains(chosen, answer.getId());
            // Icons appear only after answering and only on the correct answer and the chosen one:
            // choosing wrong answer 2 when answer 1 is correct marks 1 correct and 2 incorrect and
            // leaves the rest blank, while a right choice marks that single row.
            if (answered && (answer.getCorrect() || wasChosen)) {
                statusIcon.setImageDrawable(ContextCompat.getDrawable(mContext,
                        answer.getCorrect() ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect));
                statusIcon.setContentDescription(answer.getCorrect() ? "correct" : "incorrect");
                statusIcon.setVisibility(View.VISIBLE);
            }
            row.setSelected(wasChosen);
            // Once answered, rows are disabled and lose their listener, so a second answer cannot
            // be taken from this view.
            row.setEnabled(!answered);
            row.setOnClickListener(answered ? null : view -> answer(answer));
            answers.addView(row);
        }

        // the question's attachments: a tap opens one as its type wants (the player, the HumanKit host or a viewer)
        ViewGroup attachments = mView.findViewById(R.id.attachments);
        attachments.removeAllViews();
        for (AttachmentAsset attachment : flashcard.getAttachments()) {
            Button button = new Button(mContext);
            button.setText(attachment.getName());
            button.setOnClickListener(view -> MediaHelper.startMediaAttachments(mContext, attachment, null));
            attachments.addView(button);
        }

        ContentSmartView rationale = mView.findViewById(R.id.rationale);
        // The rationale shows only after answering and only when it has text; its content is set
        // either way.
        rationale.setVisibility(answered && !TextUtils.isEmpty(flashcard.getRationale()) ? View.VISIBLE : View.GONE);
        rationale.setContent(flashcard, flashcard.getRationale(), "rationale");

        // the answer side (the back of the card) opens the question's discussion
        Button discussion = mView.findViewById(R.id.discussion);
        discussion.setVisibility(answered ? View.VISIBLE : View.GONE);
        // The discussion opens as a DISCUSSION destination named by the button's text, with the
        // flashcard carried as the parcelable extra.
        discussion.setOnClickListener(view -> {
            NavigationItemAsset item = new NavigationItemAsset();
            item.setName(discussion.getText().toString());
            item.setNavigationDestination(NavigationDestination.DISCUSSION);
            item.setExtraParcelable(flashcard);
            setFragment(item);
        });

        Button exhibit = mView.findViewById(R.id.exhibit);
        // An exhibit id of 0 means the question has none; the label keeps the layout's text unless
        // the flashcard gives its own.
        exhibit.setVisibility(flashcard.getExhibitId() != 0 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(flashcard.getExhibitButtonText())) {
            exhibit.setText(flashcard.getExhibitButtonText());
        }
        exhibit.setOnClickListener(view -> {
            NavigationItemAsset item = new NavigationItemAsset();
            item.setName(exhibit.getText().toString());
            item.setNavigationDestination(NavigationDestination.EXHIBIT);
            item.setResourceId(flashcard.getExhibitId());
            setFragment(item);
        });

        // a question of a case shows the case over it
        Button caseButton = mView.findViewById(R.id.view_case);
        // A case id of 0 means no case; the dialog gets a CaseAsset holding only that id, plus the
        // question id as a string.
        caseButton.setVisibility(flashcard.getCaseId() != 0 ? View.VISIBLE : View.GONE);
        caseButton.setOnClickListener(view -> {
            CaseAsset caseAsset = new CaseAsset();
            caseAsset.setId(flashcard.getCaseId());
            CaseDialogFragment.newInstance(caseAsset, String.valueOf(flashcard.getId()))
                    .show(getParentFragmentManager(), CaseDialogFragment.class.getSimpleName());
        });
    }

    /**
     * Records a single answer: green status when correct, red otherwise, and the answer id stored
     * both as an array and as the JSON text that updateView parses. The state is saved, the
     * answered count is raised, and the state is attached to the flashcard so the redraw sees the
     * question as answered without reloading.
     */
    private void answer(@NonNull AnswerAsset answer) {
        FlashcardAsset flashcard = (FlashcardAsset) mAsset;
        Debug.v("question: %d, answer: %d, correct: %b", flashcard.getId(), answer.getId(), answer.getCorrect());
        FlashcardStatus status = FlashcardStatus.getInstance(mContext);
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcard.getId());
        state.setCategoryId(flashcard.getCategoryId());
        state.setCorrect(answer.getCorrect());
        state.setFlashcardStatusId(answer.getCorrect() ? status.green : status.red);
        state.setAnswerIds(new int[]{answer.getId()});
        state.setRawAnswerData(new Gson().toJson(state.getAnswerIds()));
        AssetHelper.saveState(mContext, state);
        AssetHelper.countQuestionAnswered(mContext);
        flashcard.setFlashcardState(state);
        updateView(0);
        // The credit dialog comes after the redraw, so the page behind it already shows the
        // result.
        if (NavigationDestination.CERTIFICATION.equals(mNavigationItemAsset.getNavigationDestination())) {
            showCreditValidation(answer.getCorrect());
        }
    }

    /** After a certification's answer: whether it earned a credit; continue goes to the next question, return closes the pager. */
    private void showCreditValidation(boolean creditEarned) {
        CreditValidationDialogFragment dialog = CreditValidationDialogFragment.newInstance(mNavigationItemAsset, creditEarned);
        // Continue moves the pager to the next page and finish closes it; any other result leaves
        // the page as it is. Both branches need the host context to be a ViewPagerActivity.
        dialog.setOnDismissListener(result -> {
            if (CreditValidationDialogFragment.RESULT_CONTINUE.equals(result)) {
                ((ViewPagerActivity) mContext).next();
            } else if (CreditValidationDialogFragment.RESULT_FINISH.equals(result)) {
                ((ViewPagerActivity) mContext).finish();
            }
        });
        dialog.show(getParentFragmentManager(), CreditValidationDialogFragment.class.getSimpleName());
    }
}
