@file:JvmName("GCloudSettingsCustomizerKt")

package com.intellij.database.cloudExplorer.gcloud

import com.intellij.bigdatatools.coreUi.settings.ModificationKey
import com.intellij.database.DatabaseBundle
import com.intellij.database.cloudExplorer.ComboBoxTree
import com.intellij.openapi.project.Project

/**
 * Builds the multi-select project picker bound to googleProjectIds, starting with no entries.
 */
fun createMultiGoogleProjectComponent(project: Project, connectionData: GoogleCloudConnectionData): WrappedDropDownCheckBox<GoogleCloudConnectionData> {

  return WrappedDropDownCheckBox(GoogleCloudConnectionData::googleProjectIds,
                                 ModificationKey(DatabaseBundle.message("cloud.tab.gcloud.projects")),
                                 connectionData,
                                 comboBox = ComboBoxTree<String>(
                                   project,
                                   emptyMap(),
                                   { renderer, value ->
                                     if (value is String) {
                                       // Only String values get rendered; other values leave the
                                       // cell empty.
                                       renderer.append(value)
                                     }
                                   },
                                   { it as? String ?: "" },
                                   { DatabaseBundle.message("cloud.tab.gcloud.number.selected.projects", it) },
                                   false))
}
