// Stand-in for the outside helpers library's Status, which no registry serves: only the values the
// app names.
package com.justadeveloper96.helpers.arch

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    EMPTY
}
