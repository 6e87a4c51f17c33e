/*
 * Defines the string identifiers of navigation destinations and static predicates that sort a
 * destination string into families such as flashcards, quizzes, strategies or topics. Every
 * predicate compares with String.equals or a string switch, so matching is exact and
 * case-sensitive. The families overlap: LEARNING_MODULE_ASSET is both a flashcard and a learning
 * module destination, and CUSTOM_QUIZ_REVIEW is both a quiz review and a user quiz, so one value
 * can satisfy several predicates. isSupported combines a fixed allow-list with flags read from
 * TopicsMigrationHelper, and the nested Deeplink class holds the pieces of a deep link URL.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.TopicsMigrationHelper;

/**
 * Navigation destinations and related helpers.
 */
public abstract class NavigationDestination {

    /**
     * No value prefixed with internal_ appears in the isSupported switch, so isSupported returns
     * false for each of them. Only unprefixed values can be accepted there.
     */
    public static final String ABOUT = "about";
    public static final String ALL_CATEGORIES = "internal_all_categories";
    public static final String ATTACHMENT_CATEGORIES = "attachment_categories";
    public static final String ATTACHMENTS = "attachments";
    public static final String ATTACHMENT = "attachment";
    public static final String BOOKMARKS = "bookmarks";
    public static final String DISCUSSION = "internal_discussion";
    public static final String DISCUSSION_REPLY = "internal_discussion_reply";
    public static final String CERTIFICATION = "certification";
    public static final String CERTIFICATIONS = "certifications";
    public static final String CREATE_BOOKMARK = "create_bookmark";
    public static final String CREATE_NOTE = "create_note";
    public static final String CROSS_SELLS = "cross_sells";
    public static final String CUSTOM_QUIZ = "custom_quiz";
    public static final String CUSTOM_QUIZ_REVIEW = "internal_custom_quiz_review";
    public static final String DASHBOARD = "dashboard";
    public static final String DECK = "internal_deck";
    public static final String EXAM_STRATEGIES = "exam_strategies";
    public static final String EXAM_STRATEGY = "exam_strategy";
    public static final String EXHIBIT = "internal_exhibit";
    public static final String FDB = "fdb";
    public static final String FDB_DRUG = "internal_fdb_drug";
    public static final String FLASHCARD_CATEGORIES = "flashcard_categories";
    public static final String FLASHCARD_CATEGORY = "flashcard_category";
    public static final String FLASHCARDS = "flashcards";
    public static final String FLASHCARD = "flashcard";
    public static final String FLASHCARD_QUICKSTART = "flashcard_quickstart";
    public static final String HOME = "home";
    public static final String HUMANKIT = "internal_humankit";
    public static final String HOME_REFERENCE = "home_reference";
    public static final String INTERACTIVE_CASE_STUDIES = "interactive_case_studies";
    public static final String INTERACTIVE_CASE_STUDY = "interactive_case_study";
    public static final String LANDING = "internal_landing";
    public static final String LEARNING_MODULE_CATEGORIES = "learning_module_categories";
    public static final String LEARNING_MODULES = "learning_modules";
    public static final String LEARNING_MODULE = "learning_module";
    public static final String LEARNING_MODULE_ASSET = "internal_learning_module_asset";
    public static final String LEARN_MORE = "internal_learn_more";
    public static final String LOGIN = "login";
    public static final String MESSAGES = "messages";
    public static final String MNEMONIC_CATEGORIES = "mnemonic_categories";
    public static final String MNEMONICS = "mnemonics";
    public static final String MNEMONIC = "mnemonic";
    public static final String MNEMONIC_VIEWPAGER = "internal_mnemonic_viewpager";
    public static final String MONOGRAPH_CATEGORIES = "monograph_categories";
    public static final String MONOGRAPH_CATEGORY = "monograph_category";
    public static final String MONOGRAPHS = "monographs";
    public static final String MONOGRAPH = "monograph";
    public static final String NAVIGATION_GROUP = "navigation_group";
    public static final String PLAYER = "internal_player";
    public static final String PROGRESS = "progress";
    public static final String PURCHASE_ORDER = "purchase_order";
    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String QUIZ_CATEGORIES = "quiz_categories";
    public static final String QUIZ = "quiz";
    public static final String QUIZZES = "quizzes";
    public static final String QUIZ_REVIEW = "internal_quiz_review";
    public static final String SEARCH = "search";
    public static final String SHARE = "share";
    public static final String STUDY_STRATEGIES = "study_strategies";
    public static final String STUDY_STRATEGY = "study_strategy";
    public static final String TERM_CATEGORIES = "term_categories";
    public static final String TERM = "term";
    public static final String TERMINOLOGY = "terminology";
    public static final String TOPIC_CATEGORIES = "topic_categories";
    public static final String TOPIC = "topic";
    public static final String TOPICS = "topics";
    public static final String TRANSITIONS_MESSAGE = "internal_transitions_message";
    public static final String CARNIVAL_MESSAGE = "internal_carnival_message";
    public static final String UNDEFINED = "internal_undefined";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_SUBSCRIPTION = "upgrade_subscription";
    public static final String USER_ACCOUNT = "user_account";
    public static final String USER_CERTIFICATION = "internal_user_certification";
    public static final String USER_CERTIFICATION_REVIEW = "internal_user_certification_review";
    public static final String USER_CERTIFICATIONS = "user_certifications";
    public static final String USER_QUIZ_BUILDER = "internal_user_quiz_builder";
    public static final String USER_QUIZ_ITEM_QUIZ_STYLE = "internal_user_quiz_item_quiz_style";
    public static final String USER_QUIZ_ITEM_QUESTIONS_STYLE = "internal_user_quiz_item_questions_style";
    public static final String WEB_PAGE_CATEGORIES = "web_page_categories";
    public static final String WEB_PAGES = "web_pages";
    public static final String WEB_PAGE = "web_page";
    public static final String WEB_PAGE_OVERLAY = "web_page_overlay";
    public static final String ZENDESK = "zendesk";
    public static final String ZENDESK_TICKETS = "zendesk_tickets";

    /**
     * isSupported accepts these four unconditionally, none of the family predicates below matches
     * them, and both isStaticContentViewSupported and isNavigationItemSupportedInsideTab return
     * true for them.
     */
    public static final String EMAIL = "email";
    public static final String EXAM_DATE = "exam_date";
    public static final String GRAD_DATE = "grad_date";
    public static final String GRAD_STATUS = "grad_status";

    /**
     * Helpers methods relating to different types of navigation destinations.
     */

    public static boolean isFlashcard(@NonNull String destination) {
        // Besides the five flashcard values, this accepts USER_QUIZ_ITEM_QUESTIONS_STYLE,
        // USER_CERTIFICATION and LEARNING_MODULE_ASSET. Those three also test true in isQuiz,
        // isUserCertification and isLearningModule respectively.
        return FLASHCARD_CATEGORIES.equals(destination)
                || FLASHCARDS.equals(destination)
                || FLASHCARD.equals(destination)
                || FLASHCARD_QUICKSTART.equals(destination)
                || FLASHCARD_CATEGORY.equals(destination)
                || USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination)
                || USER_CERTIFICATION.equals(destination)
                || LEARNING_MODULE_ASSET.equals(destination);
    }

    /**
     * Matches the three plain quiz values and then delegates to isQuizReview and isUserQuiz, so it
     * is true for seven distinct strings; CUSTOM_QUIZ_REVIEW is reached through both helpers. For
     * example, "custom_quiz" returns false.
     */
    public static boolean isQuiz(@NonNull String destination) {
        return QUIZ_CATEGORIES.equals(destination) ||
                QUIZZES.equals(destination) ||
                QUIZ.equals(destination) ||
                isQuizReview(destination) ||
                isUserQuiz(destination);
    }

    /**
     * Returns true for an allow-listed destination. Five groups depend on TopicsMigrationHelper
     * flags, and anything else, including every internal_ value, returns false.
     */
    public static boolean isSupported(@Nullable String destination) {

        // A switch on a null String throws NullPointerException, so null is answered before the
        // switch. This is the only method here annotated @Nullable.
        if (null == destination) {
            return false;
        }

        switch (destination) {
            // These cases return true regardless of any TopicsMigrationHelper flag.
            case HOME:
            case HOME_REFERENCE:
            case FLASHCARD_CATEGORIES:
            case FLASHCARD:
            case FLASHCARD_QUICKSTART:
            case FLASHCARD_CATEGORY:
            case QUIZ_CATEGORIES:
            case QUIZZES:
            case QUIZ:
            case CUSTOM_QUIZ:
            case ABOUT:
            case EXAM_DATE:
            case GRAD_DATE:
            case GRAD_STATUS:
            case EMAIL:
            case USER_ACCOUNT:
            case QUESTIONNAIRE:
            case FDB:
            case MESSAGES:
            case SEARCH:
            case ZENDESK:
            case DASHBOARD:
            case CROSS_SELLS:
            case ATTACHMENT_CATEGORIES:
            case ATTACHMENTS:
            case ATTACHMENT:
            case MONOGRAPH_CATEGORIES:
            case MONOGRAPH_CATEGORY:
            case MONOGRAPHS:
            case MONOGRAPH:
            case TERM_CATEGORIES:
            case NAVIGATION_GROUP:
            case UPGRADE:
            case LEARNING_MODULE_CATEGORIES:
            case LEARNING_MODULES:
            case LEARNING_MODULE:
            case LOGIN:
            case SHARE:
            case USER_CERTIFICATIONS:
            case ZENDESK_TICKETS:
            case UPGRADE_SUBSCRIPTION:
            case CERTIFICATIONS:
            case INTERACTIVE_CASE_STUDIES:
            case INTERACTIVE_CASE_STUDY:
            case PROGRESS:
            case BOOKMARKS:
            case CREATE_BOOKMARK:
            case CREATE_NOTE:
            case TOPIC_CATEGORIES:
            case TOPICS:
            case TOPIC:
            case PURCHASE_ORDER:
                return true;

            // Each gated case calls TopicsMigrationHelper.getInstance() on every check, so the
            // result follows the flag at call time, and a set disable flag turns the case false.
            // Example: with isTopicsDisableWebPageOverlay() true, "web_page_overlay" returns
            // false.
            case WEB_PAGE_OVERLAY:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableWebPageOverlay();
            // WEB_PAGES is not listed, so "web_pages" falls to default and returns false even
            // though isWebPage matches it.
            case WEB_PAGE_CATEGORIES:
            case WEB_PAGE:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableWebPagesDestinations();
            case MNEMONIC_CATEGORIES:
            case MNEMONICS:
            case MNEMONIC:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableMnemonicsDestinations();
            // Only the plural strategy values are gated; "exam_strategy" and "study_strategy" fall
            // to default and return false.
            case STUDY_STRATEGIES:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableStudyStrategiesDestinations();
            case EXAM_STRATEGIES:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableExamStrategiesDestinations();
            // Unknown strings, the internal_ values and constants of this class not listed above,
            // such as "terminology" or "certification", end here.
            default:
                return false;
        }
    }

    /**
     * This is an exact match against three values, and all three are also in the isSupported
     * allow-list.
     */
    public static boolean isAttachment(@NonNull String destination) {
        return ATTACHMENT_CATEGORIES.equals(destination) || ATTACHMENTS.equals(destination) || ATTACHMENT.equals(destination);
    }

    public static boolean isDashboard(@NonNull String destination) {
        return DASHBOARD.equals(destination);
    }

    public static boolean isExamStrategy(@NonNull String destination) {
        return EXAM_STRATEGIES.equals(destination) || EXAM_STRATEGY.equals(destination);
    }

    /**
     * isSupported allows both values unconditionally.
     */
    public static boolean isHome(@NonNull String destination) {
        return HOME.equals(destination) || HOME_REFERENCE.equals(destination);
    }

    public static boolean isLearningModule(@NonNull String destination) {
        return LEARNING_MODULE_CATEGORIES.equals(destination) ||
                LEARNING_MODULES.equals(destination) ||
                LEARNING_MODULE.equals(destination) ||
                LEARNING_MODULE_ASSET.equals(destination);
    }

    /**
     * Includes the internal viewpager value, which isSupported rejects, so this predicate matches
     * four values while isSupported can admit only three of them.
     */
    public static boolean isMnemonic(@NonNull String destination) {
        return MNEMONIC_CATEGORIES.equals(destination) || MNEMONICS.equals(destination) ||
                MNEMONIC.equals(destination) || MNEMONIC_VIEWPAGER.equals(destination);
    }

    public static boolean isMonograph(@NonNull String destination) {
        return MONOGRAPH_CATEGORIES.equals(destination) || MONOGRAPH_CATEGORY.equals(destination) ||
                MONOGRAPHS.equals(destination) || MONOGRAPH.equals(destination);
    }

    /**
     * This is a deny-list: the five listed destinations return false and every other string,
     * including unknown ones, returns true. A null argument would throw in the switch.
     */
    public static boolean isNavigationItemSupportedInsideTab(@NonNull String destination) {
        switch (destination) {
            case UPGRADE:
            case SEARCH:
            case CROSS_SELLS:
            case UPGRADE_SUBSCRIPTION:
            case BOOKMARKS:
                return false;
            default:
                return true;
        }
    }

    /**
     * CUSTOM_QUIZ_REVIEW also matches isUserQuiz, so it counts as both a review and a user quiz.
     */
    public static boolean isQuizReview(@NonNull String destination) {
        return QUIZ_REVIEW.equals(destination) || CUSTOM_QUIZ_REVIEW.equals(destination);
    }

    /**
     * Four destinations return false and any other string, including unknown ones, returns true.
     * Null would throw in the switch.
     */
    public static boolean isStaticContentViewSupported(@NonNull String destination) {
        switch (destination) {
            case UPGRADE:
            case MESSAGES:
            case USER_ACCOUNT:
            case UPGRADE_SUBSCRIPTION:
                return false;
            default:
                return true;
        }
    }

    /**
     * Union of the two strategy predicates, matching four values in total.
     */
    public static boolean isStrategy(@NonNull String destination) {
        return isExamStrategy(destination) || isStudyStrategy(destination);
    }

    public static boolean isStudyStrategy(@NonNull String destination) {
        return STUDY_STRATEGIES.equals(destination) || STUDY_STRATEGY.equals(destination);
    }

    /**
     * Of these three values, only "term_categories" passes isSupported.
     */
    public static boolean isTerminology(@NonNull String destination) {
        return TERM_CATEGORIES.equals(destination) || TERMINOLOGY.equals(destination) || TERM.equals(destination);
    }

    /**
     * isSupported allows all three topic values unconditionally.
     */
    public static boolean isTopic(@NonNull String destination) {
        return TOPIC_CATEGORIES.equals(destination) || TOPICS.equals(destination) || TOPIC.equals(destination);
    }

    /**
     * Both upgrade values also return false from isNavigationItemSupportedInsideTab and from
     * isStaticContentViewSupported.
     */
    public static boolean isUpgradeDestination(@NonNull String destination) {
        return UPGRADE.equals(destination) || UPGRADE_SUBSCRIPTION.equals(destination);
    }

    /**
     * USER_CERTIFICATION also satisfies isFlashcard. USER_CERTIFICATIONS is the one value of the
     * three that isSupported accepts.
     */
    public static boolean isUserCertification(@NonNull String destination) {
        return USER_CERTIFICATIONS.equals(destination) || USER_CERTIFICATION.equals(destination) ||
                USER_CERTIFICATION_REVIEW.equals(destination);
    }

    /**
     * These are three internal values. USER_QUIZ_ITEM_QUESTIONS_STYLE also satisfies isFlashcard,
     * and CUSTOM_QUIZ_REVIEW also satisfies isQuizReview.
     */
    public static boolean isUserQuiz(@NonNull String destination) {
        return USER_QUIZ_ITEM_QUIZ_STYLE.equals(destination) ||
                USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination) ||
                CUSTOM_QUIZ_REVIEW.equals(destination);
    }

    /**
     * Of the three matched values, isSupported gates "web_page_categories" and "web_page" on a
     * TopicsMigrationHelper flag and rejects "web_pages".
     */
    public static boolean isWebPage(@NonNull String destination) {
        return WEB_PAGE_CATEGORIES.equals(destination) ||
                WEB_PAGES.equals(destination) ||
                WEB_PAGE.equals(destination);
    }

    /**
     * Parts of the deep link URL.
     */
    public static final class Deeplink {

        public static final String KEY = "deeplink";
        public static final String host = "app.example";
        public static final String path = "/deeplinks/";
        public static final String scheme = "https";
    }
}
