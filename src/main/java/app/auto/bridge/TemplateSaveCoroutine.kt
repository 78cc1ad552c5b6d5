/*
 * Stores page content for a template id. The content comes from the tab bar fetch when the id is a
 * current tab and from getTemplate otherwise, and is recorded unless the id is a tab after the
 * call; the fallback always uses getTemplate and marks the id current.
 */
package app.auto.bridge

suspend fun saveTemplate(
    cache: TemplateCache,
    pageId: String,
    params: Map<String, Any>,
    templateId: String
): Boolean {
    val old = TemplateCache.tabBarTemplate
    val contentTemplate = if (old?.tabs?.isNotEmpty() == true && old.tabs.any { it.id == templateId }) {
        cache.fetchTabBar(TemplateCache.tabBarTemplate!!)
    } else {
        cache.getTemplate(
            pageId,
            params,
            TemplateCache.flags[templateId] ?: true,
            TemplateCache.icons[templateId]
        )
    }
    // Tab membership is read again after the fetch rather than reusing old.
    val newTabBar = TemplateCache.tabBarTemplate
    if (newTabBar?.tabs?.isNotEmpty() == true && newTabBar.tabs.any { it.id == templateId }) {
        return true
    } else {
        TemplateCache.templates[templateId] = contentTemplate
    }
    return true
}

suspend fun saveTemplateFallback(
    cache: TemplateCache,
    pageId: String,
    params: Map<String, Any>,
    templateId: String
): Boolean {
    val newContent = cache.getTemplate(pageId, params, liveFlag = false, onError = null)
    TemplateCache.currentTemplate = templateId
    TemplateCache.loadTemplate(templateId, pageId, params, liveFlag = false, onError = null)
    TemplateCache.templates[templateId] = newContent
    return true
}
