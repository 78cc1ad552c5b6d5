package app.auto.bridge

import androidx.car.app.model.Action
import androidx.car.app.model.CarText
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.SectionedItemList
import androidx.car.app.model.TabTemplate
import androidx.car.app.model.Template
import channels.Result
import helpers.ResultHelpers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import plugin.MethodCall
import plugin.MethodCallHandler
import kotlin.coroutines.Continuation

data class TabBarTemplate(val id: String, val tabs: List<Tab>) {
    data class Tab(val id: String, val name: String, val params: Map<String, Any>)
}

/** Loads a tab bar when the update that updateTabBarTemplates launched runs. */
class TabBarUpdateTask(
    private val tabBar: TabBarTemplate,
    private val cache: TemplateCache,
    private val params: Map<String, Any>,
    continuation: Continuation<*>?,
    label: Int
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = loadTabBar(tabBar, cache, params)
}

/**
 * Builds the car templates that the app sends as maps: {id, name, fields}, where name is the page
 * name and the fields are the template's params. The templates and what built them are kept by id.
 */
class TemplateCache(@JvmField val scope: CoroutineScope) {
    companion object {
        /** Id of the list whose row was tapped and whose selection is not complete yet. */
        @JvmField var pendingSelection: String? = null
        /** The tab bar that is shown and its selected tab. */
        var tabBarTemplate: TabBarTemplate? = null
        var selectedTabId: String? = null
        var currentTemplate: String? = null
        val templates = HashMap<String, Template>()
        val pageNames = HashMap<String, String>()
        val pageParams = HashMap<String, Map<String, Any>>()
        val flags = HashMap<String, Boolean>()
        val icons = HashMap<String, Action?>()

        fun loadTemplate(id: String, name: String, params: Map<String, Any>, liveFlag: Boolean, onError: Action?) {
            pageNames[id] = name
            pageParams[id] = params
            flags[id] = liveFlag
            icons[id] = onError
        }

        /** Creates the cache on the scope and returns the handler of the car channel's method calls. */
        @JvmStatic fun createHandler(scope: CoroutineScope): MethodCallHandler = CallbackAdapter(0, TemplateCache(scope))
    }

    fun getTemplate(pageId: String, params: Map<String, Any>, liveFlag: Boolean, onError: Action?): Template {
        val title = params["title"] as String?
        return when (pageId) {
            "FAAMessageTemplate" -> messageTemplate(params, title, onError, 1, 2)
            "FAALongMessageTemplate" -> messageTemplate(params, title, onError, 3, 0)
            "FAAListTemplate" -> {
                val id = params["id"] as String
                val select = Runnable {
                    flags[id] = true
                    pendingSelection = id
                    scope.launch { rebuild(id) }
                }
                val sections = (params["sections"] as List<*>).map {
                    val section = it as Map<*, *>
                    SectionedItemList(text(section["title"]), rows(section["items"], select))
                }
                ListTemplate(text(title), sections, liveFlag)
            }
            "FAAPaneTemplate" -> PaneTemplate(text(title), rows(params["rows"], null))
            else -> throw IllegalArgumentException("Unknown template $pageId")
        }
    }

    /** Builds a message template through its builder's kind, setting the title and header action when given. */
    private fun messageTemplate(params: Map<String, Any>, title: String?, onError: Action?, kind: Int, actionKind: Int): Template {
        val builder = TemplateFactory(kind)(params["message"])
        if (title != null) TemplateReducer(kind)(builder, title)
        if (onError != null) TemplateReducer(actionKind)(builder, onError)
        return TemplateFactory(actionKind)(builder) as Template
    }

    private fun text(value: Any?) = (value as String?)?.let { CarText.create(it) }

    private fun rows(items: Any?, onClick: Runnable?) =
        (items as List<*>).map { val row = it as Map<*, *>; Row(text(row["title"])!!, text(row["text"]), onClick) }

    suspend fun fetchTabBar(tabBar: TabBarTemplate): Template {
        val tabs = tabBar.tabs.associate {
            it.id to getTemplate(pageNames.getValue(it.id), pageParams.getValue(it.id), flags[it.id] ?: false, icons[it.id])
        }
        return TabTemplate(tabs, selectedTabId).also { templates[tabBar.id] = it }
    }

    private suspend fun rebuild(id: String) = saveTemplate(this, pageNames.getValue(id), pageParams.getValue(id), id)

    private fun templateArgument(call: MethodCall): Map<String, Any> =
        requireNotNull(call.argument<Map<String, Any>>("template")) { "Missing template" }

    fun setRootTemplate(call: MethodCall, result: Result) {
        val template = templateArgument(call)
        ResultHelpers.launch(scope, result) {
            saveTemplateFallback(this, template["name"] as String, template, template["id"] as String)
        }
    }

    /** Merges the changed fields of the template argument into the recorded page of that name and rebuilds it. */
    fun updateMessageTemplate(call: MethodCall, result: Result, label: String, pageId: String) {
        val update = templateArgument(call)
        val id = update["id"] as String
        check(pageNames[id] == pageId) { "No $label template with id $id" }
        loadTemplate(id, pageId, pageParams.getValue(id) + update, flags[id] ?: false, icons[id])
        ResultHelpers.launch(scope, result) { rebuild(id) }
    }

    fun updateListTemplateSections(call: MethodCall, result: Result) = updateMessageTemplate(call, result, "list", "FAAListTemplate")

    fun updatePaneTemplate(call: MethodCall, result: Result) = updateMessageTemplate(call, result, "pane", "FAAPaneTemplate")

    fun completeSelection(id: String, result: Result) {
        flags[id] = false
        ResultHelpers.launch(scope, result) { rebuild(id) }
    }
}
