package com.zalvara.android.data.repository

/** Type of BaseActivity's repository field; this part of the app reads through its repositories. */
class Repository
