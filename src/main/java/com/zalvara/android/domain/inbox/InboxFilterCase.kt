package com.zalvara.android.domain.inbox

/** The inbox filter settings are one class, named from both packages. */
typealias InboxFilterCase = com.zalvara.android.usecase.inbox.InboxFilterCase
