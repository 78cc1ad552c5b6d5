package parser

import app.auto.bridge.TabBarTemplate

object TemplateParser {
    /** Reads a tab bar map {id, tabs: [template maps]}; each tab keeps its whole map as its params. */
    @JvmStatic
    fun parseTabBar(map: Map<*, *>): TabBarTemplate {
        val id = map["id"] as? String ?: throw IllegalArgumentException("Tab bar id is missing")
        val tabs = map["tabs"] as? List<*> ?: throw IllegalArgumentException("Tab bar tabs are missing")
        return TabBarTemplate(id, tabs.map {
            @Suppress("UNCHECKED_CAST")
            val tab = it as? Map<String, Any> ?: throw IllegalArgumentException("Tab is not a template")
            val tabId = tab["id"] as? String ?: throw IllegalArgumentException("Tab id is missing")
            val name = tab["name"] as? String ?: throw IllegalArgumentException("Tab name is missing")
            TabBarTemplate.Tab(tabId, name, tab)
        })
    }
}
