// Hand-written view bindings: each exposes just the views MainActivity reads.
package burger.playvideo.puretubek.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import burger.playvideo.puretubek.R
import com.google.android.material.navigation.NavigationView

/**
 * The root must be the DrawerLayout from activity_main. JvmName renames the property's getter to
 * root() so it does not clash on the JVM with the explicit getRoot() below.
 */
class ActivityMainBinding(@get:JvmName("root") val root: DrawerLayout) {
    /**
     * Each lookup uses !!, so a layout missing one of these ids fails with NullPointerException
     * when the binding is built, not later when the view is used.
     */
    val drawerLayout = DrawerLayoutBinding(root.findViewById(R.id.navigation)!!)
    val toolbarLayout = ToolbarLayoutBinding(root.findViewById(R.id.toolbar)!!)
    val fragmentPlayerHolder: FrameLayout = root.findViewById(R.id.fragment_player_holder)!!
    fun getRoot() = root

    companion object {
        /**
         * Inflates with no parent, and the cast throws ClassCastException unless the layout's root
         * is a DrawerLayout.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null) as DrawerLayout)
    }
}

class DrawerLayoutBinding(val navigation: NavigationView)

/**
 * Binds to a view that already contains all four ids; a missing one throws NullPointerException.
 */
class DrawerHeaderBinding(root: View) {
    val drawerHeaderActionButton: View = root.findViewById(R.id.drawer_header_action_button)!!
    val drawerHeaderServiceIcon: ImageView = root.findViewById(R.id.drawer_header_service_icon)!!
    val drawerHeaderServiceView: TextView = root.findViewById(R.id.drawer_header_service_view)!!
    val drawerArrow: ImageView = root.findViewById(R.id.drawer_arrow)!!

    companion object {
        fun bind(view: View) = DrawerHeaderBinding(view)
    }
}

class ToolbarLayoutBinding(val toolbar: Toolbar) {
    /**
     * The search container is looked up inside the toolbar, so it must be a descendant of it.
     */
    val toolbarSearchContainer = ToolbarSearchLayoutBinding(toolbar.findViewById(R.id.toolbar_search_container)!!)
}

class ToolbarSearchLayoutBinding(val root: View)

class InstanceSpinnerLayoutBinding(private val root: Spinner) {
    fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) =
            InstanceSpinnerLayoutBinding(inflater.inflate(R.layout.instance_spinner_layout, null) as Spinner)
    }
}
