/*
 * Collects a stream URL, title, DRM scheme, licence URL, extra HTTP headers and a shared flag,
 * then opens PlayActivity with them as intent extras. Setup runs once in onCreate: the view
 * binding is inflated first, and every later method reads or changes views through it. The header
 * rows are gathered into Header objects and sent as a single JSON string. The advanced section and
 * the list of added header rows start hidden and appear when the user asks for them.
 */
package mediax.app

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import mediax.app.database.entities.Header
import mediax.app.databinding.ActivityUrlBinding

class UrlActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUrlBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUrlBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupToolbarColor()
        setupDrmDropdown()
        setupListeners()
    }

    private fun setupToolbarColor() {
        val typedValue = TypedValue()
        // The third argument, true, resolves theme references, so typedValue.data holds the final
        // colour value rather than a reference.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        binding.toolbar.setBackgroundColor(typedValue.data)
    }

    private fun setupDrmDropdown() {
        val drmOptions = arrayOf("none", "clearkey", "widevine", "webvideo")
        val drmAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, drmOptions)
        binding.drmSchemeInput.setAdapter(drmAdapter)
        // The list opens as soon as the field gains focus, so the fixed choices show up without
        // any typing.
        binding.drmSchemeInput.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) (v as AutoCompleteTextView).showDropDown()
        }
        binding.drmSchemeInput.setOnItemClickListener { parent, _, position, _ ->
            val selected = parent.getItemAtPosition(position) as String
            // Passing false as the filter flag stops the chosen text from filtering the list and
            // opening it again.
            binding.drmSchemeInput.setText(selected, false)
        }
        binding.drmSchemeInput.setOnTouchListener { _, _ ->
            binding.drmSchemeInput.showDropDown()
            // Returning false lets the touch also reach the field's own handling, so focus and
            // cursor placement still work.
            false
        }
    }

    private fun setupListeners() {
        binding.moreOptionsBtn.setOnClickListener {
            toggleAdvancedOptions()
        }

        binding.playBtn.setOnClickListener {
            handlePlayButtonClick()
        }

        binding.addHeaderBtn.setOnClickListener {
            addHeaderInputField()
        }
    }

    private fun toggleAdvancedOptions() {
        // Any state other than GONE, including INVISIBLE, switches the section to GONE.
        binding.advancedOptions.visibility = if (binding.advancedOptions.visibility == View.GONE) View.VISIBLE else View.GONE
    }

    private fun handlePlayButtonClick() {
        val intent = Intent(this, PlayActivity::class.java)

        val videoUrl = binding.addedLink.text.toString().trim()
        val videoTitle = binding.titleInput.text.toString().trim()
        // A scheme of "none" is passed on as "clearkey"
        val drmScheme = if (binding.drmSchemeInput.text.toString().trim() == "none") {
            "clearkey"
        } else {
            binding.drmSchemeInput.text.toString().trim()
        }
        val licenseUrl = binding.licenseUrlInput.text.toString().trim()
        val headers = collectHeaders()
        // An empty header list is sent as "[]", so the extra is present even when no headers were
        // entered.
        val headersJson = Gson().toJson(headers)
        val shared = binding.sharedSwitch.isChecked

        intent.putExtra("videoUrl", videoUrl)
        intent.putExtra("videoTitle", videoTitle)
        intent.putExtra("drmScheme", drmScheme)
        intent.putExtra("licenseUrl", licenseUrl)
        intent.putExtra("headersJson", headersJson)
        intent.putExtra("shared", shared)

        // The same values are sent a second time under "original" keys; the shared flag has no
        // such copy.
        intent.putExtra("originalVideoUrl", videoUrl)
        intent.putExtra("originalVideoTitle", videoTitle)
        intent.putExtra("originalDrmScheme", drmScheme)
        intent.putExtra("originalLicenseUrl", licenseUrl)
        intent.putExtra("originalHeadersJson", headersJson)

        startActivity(intent)
    }

    private fun collectHeaders(): List<Header> {
        val list = mutableListOf<Header>()
        val initialKey = binding.headerKeyInput.text.toString().trim()
        val initialValue = binding.headerValueInput.text.toString().trim()
        // A row counts only when both its trimmed key and value are non-blank, so half-filled rows
        // are dropped. The fixed row comes first, followed by the added rows in the order they
        // were added.
        if (initialKey.isNotBlank() && initialValue.isNotBlank()) {
            list.add(Header(initialKey, initialValue))
        }
        for (i in 0 until binding.headersContainer.childCount) {
            val view = binding.headersContainer.getChildAt(i)
            // Every child of the container is expected to be an inflated header_input layout that
            // holds these two ids.
            val key = view.findViewById<EditText>(R.id.newHeaderKey).text.toString().trim()
            val value = view.findViewById<EditText>(R.id.newHeaderValue).text.toString().trim()
            if (key.isNotBlank() && value.isNotBlank()) {
                list.add(Header(key, value))
            }
        }
        return list
    }

    private fun addHeaderInputField() {
        // The container is passed so the row gets its layout params, but attachToRoot is false, so
        // the row is attached by the addView call below.
        val headerLayout = layoutInflater.inflate(R.layout.header_input, binding.headersContainer, false)
        binding.headersContainer.addView(headerLayout)
        binding.headersContainer.visibility = View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves the same as the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
