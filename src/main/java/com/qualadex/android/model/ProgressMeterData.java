/*
 * Tracks a flashcard session. For each question position it records a status and a correctness
 * state, and it keeps running totals per colour (green, yellow, red) and of correct and incorrect
 * answers. setStatus and setCorrect change one position at a time and adjust the totals only by
 * the difference, so the totals stay in step with the arrays. The completed counts and the
 * completed-all flag are stored as given. The public constructor needs a Context because colour
 * matching goes through FlashcardStatus. The Parcel constructor and writeToParcel share one field
 * order.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class ProgressMeterData implements Parcelable {
	public static final Creator<ProgressMeterData> CREATOR = new Creator<ProgressMeterData>() {
		@Override
		public ProgressMeterData createFromParcel(Parcel source) {
			return new ProgressMeterData(source);
		}

		@Override
		public ProgressMeterData[] newArray(int size) {
			return new ProgressMeterData[size];
		}
	};

	/**
	 * Holds a status value per question; its length is the question count used by getUnanswered.
	 */
	private int[] mQuestions;
	/**
	 * Per-question answer state: -1 unanswered, 1 correct, 0 incorrect.
	 */
	private int[] mQuestionsCorrect;
	private int mCompletedIncorrect;
	private int mCompletedCorrect;
	private int mIncorrect = 0;
	private int mCorrect = 0;
	private int mGreen = 0;
	private int mYellow = 0;
	private int mRed = 0;
	private int mIndex;
	private boolean mCompletedAll;
	private int mCompletedGreen;
	private int mCompletedYellow;
	private int mCompletedRed;

	public ProgressMeterData(Parcel source) {
		mQuestions = source.createIntArray();
		mQuestionsCorrect = source.createIntArray();
		mCompletedIncorrect = source.readInt();
		mCompletedCorrect = source.readInt();
		mGreen = source.readInt();
		mYellow = source.readInt();
		mRed = source.readInt();
		mIndex = source.readInt();
		mCompletedGreen = source.readInt();
		mCompletedYellow = source.readInt();
		mCompletedRed = source.readInt();
		mCompletedAll = source.readInt() == 1;
		mCorrect = source.readInt();
		mIncorrect = source.readInt();
	}

	/**
	 * Every position starts with the same status, so whichever colour matches it receives the
	 * whole question count. For example, 10 questions with the green status give mGreen 10 and
	 * getUnanswered 0. A status matching no colour leaves all three colour counts at zero.
	 */
	public ProgressMeterData(Context context, int questionCount, int completedIncorrect,
			int completedCorrect, int completedGreen, int completedYellow, int completedRed,
			boolean completedAll, int status, Boolean answeredCorrectly) {
		this(questionCount, completedIncorrect, completedCorrect, completedGreen, completedYellow,
				completedRed, completedAll, status, answeredCorrectly);

		FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
		if (status == flashcardStatus.green) {
			mGreen = questionCount;
		} else if (status == flashcardStatus.red) {
			mRed = questionCount;
		} else if (status == flashcardStatus.yellow) {
			mYellow = questionCount;
		}
	}

	/**
	 * Fills both arrays uniformly and sets the correct and incorrect totals; the colour counts are
	 * left to the public constructor.
	 */
	private ProgressMeterData(int questionCount, int completedIncorrect, int completedCorrect,
			int completedGreen, int completedYellow, int completedRed, boolean completedAll,
			int status, Boolean answeredCorrectly) {
		mQuestions = new int[questionCount];
		mQuestionsCorrect = new int[questionCount];

		mCompletedIncorrect = completedIncorrect;
		mCompletedCorrect = completedCorrect;

		mCompletedGreen = completedGreen;
		mCompletedYellow = completedYellow;
		mCompletedRed = completedRed;
		mCompletedAll = completedAll;

		for (int i = 0; i < questionCount; i++) {
			mQuestions[i] = status;
			if (answeredCorrectly == null) {
				mQuestionsCorrect[i] = -1;
			} else if (answeredCorrectly) {
				mQuestionsCorrect[i] = 1;
			} else {
				mQuestionsCorrect[i] = 0;
			}
		}
		// A null answeredCorrectly leaves both totals at 0; true or false puts the full count into
		// one of them.
		mCorrect = Boolean.TRUE.equals(answeredCorrectly) ? questionCount : 0;
		mIncorrect = Boolean.FALSE.equals(answeredCorrectly) ? questionCount : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCompletedCorrect() {
		return mCompletedCorrect;
	}

	public int getCompletedGreen() {
		return mCompletedGreen;
	}

	public int getCompletedIncorrect() {
		return mCompletedIncorrect;
	}

	public int getCompletedRed() {
		return mCompletedRed;
	}

	public int getCompletedYellow() {
		return mCompletedYellow;
	}

	public int getCorrect() {
		return mCorrect;
	}

	public int getGreen() {
		return mGreen;
	}

	public int getIncorrect() {
		return mIncorrect;
	}

	public int getIndex() {
		return mIndex;
	}

	public int getRed() {
		return mRed;
	}

	/**
	 * Counts positions whose status is none of the three colours. For example, 10 questions with 3
	 * red and 2 green give 5.
	 */
	public int getUnanswered() {
		return mQuestions.length - (mRed + mYellow + mGreen);
	}

	public int getYellow() {
		return mYellow;
	}

	public boolean isCompletedAll() {
		return mCompletedAll;
	}

	/**
	 * Adjusts the totals only when the stored value changes. A previous -1 decrements nothing, so
	 * going from -1 to true gives mCorrect+1, and then to false gives mCorrect-1 and mIncorrect+1.
	 * The position must lie within the array, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setCorrect(int position, boolean correct) {
		int previousValue = mQuestionsCorrect[position];
		if (previousValue != (correct ? 1 : 0)) {
			if (previousValue == 1) {
				mCorrect--;
			} else if (previousValue == 0) {
				mIncorrect--;
			}
			if (correct) {
				mCorrect++;
			} else if (!correct) {
				mIncorrect++;
			}
		}
		mQuestionsCorrect[position] = correct ? 1 : 0;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	/**
	 * Follows the same incremental pattern as setCorrect. A previous status that matches no colour
	 * decrements nothing, and a new status that matches no colour increments nothing.
	 */
	public void setStatus(Context context, int position, int status) {
		FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);

		int previousValue = mQuestions[position];
		if (previousValue != status) {
			if (previousValue == flashcardStatus.green) {
				mGreen--;
			} else if (previousValue == flashcardStatus.red) {
				mRed--;
			} else if (previousValue == flashcardStatus.yellow) {
				mYellow--;
			}
			if (status == flashcardStatus.green) {
				mGreen++;
			} else if (status == flashcardStatus.red) {
				mRed++;
			} else if (status == flashcardStatus.yellow) {
				mYellow++;
			}
		}
		mQuestions[position] = status;
	}

	@Override
	public String toString() {
		// Serialises all fields to JSON with Gson, including both arrays.
		return new Gson().toJson(this);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order the Parcel constructor reads: arrays, completed incorrect and
		// correct counts, colour counts, index, completed colour counts, completed-all as 1/0,
		// then correct and incorrect totals.
		dest.writeIntArray(mQuestions);
		dest.writeIntArray(mQuestionsCorrect);
		dest.writeInt(mCompletedIncorrect);
		dest.writeInt(mCompletedCorrect);
		dest.writeInt(mGreen);
		dest.writeInt(mYellow);
		dest.writeInt(mRed);
		dest.writeInt(mIndex);
		dest.writeInt(mCompletedGreen);
		dest.writeInt(mCompletedYellow);
		dest.writeInt(mCompletedRed);
		dest.writeInt(mCompletedAll ? 1 : 0);
		dest.writeInt(mCorrect);
		dest.writeInt(mIncorrect);
	}
}
