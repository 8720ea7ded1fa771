/*
 * A generic page driven by its arguments: title and info resolve from the Bundle keys in the
 * companion. onCreateView puts info into page_info and, when the page is hosted in
 * fragment_holder, puts the title on the activity. Subclasses override title or info to take them
 * from elsewhere.
 */
package burger.playvideo.puretubek.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import burger.playvideo.puretubek.R
import burger.playvideo.puretubek.util.KioskTranslator

/**
 * A page that would list content from a streaming site. The extractor stand-in has no content, so it
 * shows what it was opened with and an empty state; its title goes to the toolbar.
 */
open class PageFragment : Fragment() {
    /**
     * KIOSK wins over TITLE, which wins over TITLE_RES. With none set, getInt gives 0 and
     * getString(0) throws, so one of the three must be present.
     */
    open fun title(context: Context): String {
        val args = requireArguments()
        args.getString(KIOSK)?.let { return KioskTranslator.getTranslatedKioskName(it, context) }
        return args.getString(TITLE) ?: context.getString(args.getInt(TITLE_RES))
    }

    /**
     * A missing INFO gives an empty string.
     */
    open fun info(context: Context) = requireArguments().getString(INFO, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true) // the activity rebuilds its toolbar and drawer state for each page
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_page, container, false)
        view.findViewById<TextView>(R.id.page_info)!!.text = info(inflater.context)
        // Only pages placed in fragment_holder set the activity title; a page in any other
        // container leaves it as it is.
        if (container?.id == R.id.fragment_holder) requireActivity().title = title(inflater.context)
        return view
    }

    companion object {
        const val TITLE = "title"
        const val TITLE_RES = "title_res"
        const val KIOSK = "kiosk"
        const val INFO = "info"
    }
}
