package com.zalvara.android.ui.profile.detail.data

enum class GenderEnum {
    MALE,
    FEMALE;

    companion object {
        /**
         * "female" or "f" in any case gives FEMALE; anything else, null included, gives MALE.
         */
        fun getEnum(value: String?): GenderEnum =
            if (value.equals("female", ignoreCase = true) || value.equals("f", ignoreCase = true)) FEMALE else MALE
    }
}

fun GenderEnum.getHimOrHer(): String = if (this == GenderEnum.MALE) "him" else "her"

fun GenderEnum.getHisOrHer(): String = if (this == GenderEnum.MALE) "his" else "her"
