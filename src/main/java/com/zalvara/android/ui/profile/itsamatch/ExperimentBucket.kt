/*
 * Declares two values, A and B, with no behaviour of their own.
 */
package com.zalvara.android.ui.profile.itsamatch

enum class ExperimentBucket { A, B }
