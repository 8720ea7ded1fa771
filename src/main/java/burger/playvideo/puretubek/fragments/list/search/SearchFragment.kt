/*
 * A search page that reuses PageFragment's layout and shows the toolbar's search box, filled with
 * the INFO argument, which PageFragment also shows as page text.
 */
package burger.playvideo.puretubek.fragments.list.search

import android.os.Bundle
import android.view.View
import android.widget.EditText
import burger.playvideo.puretubek.R
import burger.playvideo.puretubek.fragments.PageFragment

/** The search page: shows the toolbar's search box holding the search text. */
class SearchFragment : PageFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Looked up on the activity, not on the page view, because the box lives in the toolbar.
        activity.findViewById<View>(R.id.toolbar_search_container)!!.visibility = View.VISIBLE
        activity.findViewById<EditText>(R.id.toolbar_search_edit_text)!!.setText(requireArguments().getString(INFO))
    }
}
