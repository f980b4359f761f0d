/*
 * Lists feedback categories with a code and a string resource label, and maps a displayed label
 * back to its code.
 */
package cz.talsator.monitoring.models

import android.content.Context
import androidx.annotation.StringRes
import cz.talsator.annie3.R

/**
 * Feedback category with its code and label resource.
 */
enum class FeedbackCategory(val code: String, @StringRes val labelResId: Int) {
    GENERAL_INFO("1", R.string.feedback_general_information),
    ACCOUNT_ADMINISTRATION("2", R.string.feedback_account_administration),
    PURCHASE_ISSUES("3", R.string.feedback_purchase_issues),
    CONNECTIVITY_ISSUES("4", R.string.feedback_conectivity_issues),
    OTHER_ISSUE("5", R.string.feedback_other_issues),
    FEEDBACK("6", R.string.settings_feedback);

    companion object {

        /**
         * Labels come in declaration order, so index i matches values()[i].
         */
        fun getLabels(context: Context): List<String> {
            return values().map {
                context.getString(it.labelResId)
            }
        }

        /**
         * Compares against labels resolved in the current locale; an unmatched name falls back to
         * GENERAL_INFO's code "1".
         */
        fun findCodeByLabel(context: Context, name: String): String {
            return values().find { category -> context.getString(category.labelResId) == name }?.code
                ?: GENERAL_INFO.code
        }
    }
}
