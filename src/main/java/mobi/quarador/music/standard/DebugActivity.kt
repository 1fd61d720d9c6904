/*
 * Shows a list of title/value rows drawn from the application object, default preferences, the
 * Firebase token and string resources. Rows are kept as maps under TITLE and SUBTITLE and handed
 * to DebugActivityAdapter. A long press copies the row as "title - value" to the clipboard and
 * shows a toast, while plain clicks go to DebugActivityItemClickListener. Creating the activity
 * also turns on the application's debug mode flag.
 */
package mobi.quarador.music.standard

import android.app.ListActivity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import com.google.firebase.iid.FirebaseInstanceId

import quarador.android.a810dishapatani.R

import mobi.quarador.music.standard.application.SysApplication
import mobi.quarador.music.standard.util.HelperUtil
import mobi.quarador.music.standard.util.extendobject.ToastUtil

class DebugActivity : ListActivity() {
    private lateinit var defaultSharedPrefs: SharedPreferences
    private val dataItems = ArrayList<HashMap<String, String>>()

    companion object {
        private val TITLE = "TITLE"
        private val SUBTITLE = "SUBTITLE"

        // Builds one row; value goes through toString, so a null value shows as the text "null".
        private val addDebugData = { title: String, value: Any? ->
            val map = HashMap<String, String>()
            map.put(TITLE, title)
            map.put(SUBTITLE, value.toString())
            map
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        dataItems.add(addDebugData("packageName", SysApplication.getInstance().package_name))
        dataItems.add(addDebugData("versionName", "1.9300.0001"))
        dataItems.add(addDebugData("buildType", "release_india_env"))
        // Reads userId as a Long, showing 0 when it was never stored.
        dataItems.add(addDebugData("userId", defaultSharedPrefs.getLong("userId", 0)))
        dataItems.add(addDebugData("memberCode", HelperUtil.getInstance().memberCode))
        dataItems.add(addDebugData("deviceUdid", SysApplication.getInstance().deviceUdid))
        dataItems.add(addDebugData("displayName", SysApplication.getInstance().displayName))
        dataItems.add(addDebugData("FCMToken", FirebaseInstanceId.getInstance().token ?: "null"))
        dataItems.add(addDebugData("crystalId", getString(R.string.crystal_id)))
        dataItems.add(addDebugData("accountKit", getString(R.string.account_kit_client_token)))
        dataItems.add(addDebugData("amplitudeKey", SysApplication.apiKeyAmplitude))
        dataItems.add(addDebugData("app config", ""))
        dataItems.add(addDebugData("deeplink tool", ""))

        // Keys and view ids pair by position: TITLE fills text1 and SUBTITLE fills text2.
        val adapter = DebugActivityAdapter(this,
                this,
                dataItems,
                arrayOf(TITLE, SUBTITLE),
                intArrayOf(android.R.id.text1, android.R.id.text2))
        listView.adapter = adapter

        listView.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {

                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // position indexes dataItems directly, and this is the same list the adapter
                // shows, so rows and entries stay in step.
                val clip = ClipData.newPlainText("Data", "${dataItems[position][TITLE]} - ${dataItems[position][SUBTITLE]}")
                clipboard.setPrimaryClip(clip)
                ToastUtil.makeToast(this@DebugActivity, "Copy to clipboard", Toast.LENGTH_LONG).show()
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true
            }

        })

        listView.setOnItemClickListener(DebugActivityItemClickListener(this))

        // Set on every creation, after the list and its listeners are in place.
        SysApplication.getInstance().isDebugMode = true
    }
}
