/*
 * Supplies the conversation's extension plugins. It takes the default list from
 * DefaultExtensionConfig, empties it, and fills it with the app's own plugins, so only these
 * appear for every conversation type and target.
 */
package com.selnevel.www.widget.rong

import io.rong.imkit.conversation.extension.DefaultExtensionConfig
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule
import io.rong.imlib.model.Conversation

class MyLeadDoctorExtensionModule : DefaultExtensionConfig() {
    override fun getPluginModules(
        conversationType: Conversation.ConversationType?,
        targetId: String?
    ): MutableList<IPluginModule> {
        val moduleList = super.getPluginModules(conversationType, targetId)
        //移除默认插件
        val iterator = moduleList.listIterator()
        // Removing through the iterator empties the same list instance in place, avoiding a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            iterator.next()
            iterator.remove()
        }
        //替换图标的图片插件
        moduleList.add(MyPicPlugin())
        // The list is returned in the order the plugins are added, starting with MyPicPlugin.
        moduleList.add(InquiryPlugin())
        moduleList.add(ArticlePlugin())
        moduleList.add(VisitPlugin())
        moduleList.add(CallPlugin())
        moduleList.add(EndPlugin())
        moduleList.add(ReportPlugin())
        moduleList.add(RefundPlugin())
        return moduleList
    }
}
