/*
 * Implemented by pages that may consume a back press; returning false leaves the press to the
 * host.
 */
package burger.playvideo.puretubek.fragments

interface BackPressable {
    /** True when the page handled the back press itself. */
    fun onBackPressed(): Boolean
}
