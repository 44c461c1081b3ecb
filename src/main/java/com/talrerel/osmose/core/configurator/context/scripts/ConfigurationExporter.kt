/*
 * Writes each configuration's export items to disk. For every configuration it marks that
 * configuration current on the scripts, logs progress, picks a key from the targets, and asks
 * ConfigurationExport for the items to write. For each item it creates the item's folder, writes
 * the item's content as a file, copies the listed files in by name and copies any photos under
 * numbered names. A failed content write is sent to onScriptError and the loop carries on. Copy
 * failures are not caught here, so they leave apply and reach the subscription's error consumer.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.controller.utils.CaptureHelper as ConfigurationNaming
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationExport
import com.talrerel.osmose.core.tools.TextTools
import io.reactivex.functions.Function
import java.io.File
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

internal class ConfigurationExporter(
  private val scripts: ConfiguratorScripts,
  private val targets: ConfiguratorScripts.Targets
) : Function<List<Configuration>, List<Configuration>> {
  /**
   * Returns the same list it was given, so downstream only sees completion or an error.
   */
  override fun apply(configurations: List<Configuration>): List<Configuration> {
    // Counter for the progress log. It is incremented before logging, so with three configurations
    // the messages read 1 / 3, 2 / 3 and 3 / 3.
    var i = 0
    for (configuration: Configuration in configurations) {
      setCurrentConfiguration(scripts, configuration)
      i++
      val s = ServiceLocator.logger(
      )
      s.log("Exporting " + i + " / " + configurations.size, true)
      println("TalrerelScripts : Exporting furniture " + describeCurrent(scripts))

      // True when either accessory target is set. It selects the middle key branch below and is
      // also passed to exportDataFor.
      val level1AccessoriesOrOptionsExport: Boolean =
          targets.forLevel1Accessories || targets.forAccessories
      // The possibilities target wins and yields a file-system-compatible name built from the
      // furniture folder plus the default accessories-and-shades name. Otherwise an accessory
      // target takes the internal reference of the first accessory on parent -1, or null when
      // there is none. With neither target set, the key is null.
      val key1: String? =
          (if (targets.forPossibilities) {
            TextTools.toFileSystemCompatible(
                ConfigurationNaming.furnitureFolder(configuration)
                    .append(
                        ConfigurationNaming.buildNameFromAccessoriesShades(
                            configuration, "NAMING_DEFAULT",
                            false, false, false
                        )
                    )
                    .toString()
            )
          } else if (level1AccessoriesOrOptionsExport) {
            configuration.accessoriesOnParent(java.lang.Long.valueOf(-1))
                .firstOrNull()
                ?.internalReference()
          } else {
            null
          })

      val configurationExports: List<ConfigurationExport.ExportItem> =
          ConfigurationExport.exportDataFor(
              configuration, key1,
              scripts.emptyModelPath, level1AccessoriesOrOptionsExport
          )
      for (configurationExport: ConfigurationExport.ExportItem in configurationExports) {
        // A folder is created for each item from that item's own folder value.
        val cDFolder: File = FileManager.createEmptyFolder(configurationExport.folder)
        val cDFile = File(cDFolder, configurationExport.fileName)
        // Only the content write is guarded. If it fails, the error is reported and the file
        // copies below still run.
        try {
          Model.files()
              .writeStringToFile(cDFile.absolutePath, configurationExport.fileContent())
        } catch (e: Exception) {
          onScriptError(scripts, e)
        }
        // Copies keep their original file name, so two sources with the same name land on the same
        // target in one folder.
        for (fullpath: String? in configurationExport.files) {
          FileUtils.copyFile(
              File(fullpath),
              File(cDFolder, FilenameUtils.getName(fullpath))
          )
        }
        if (configurationExport.hasPhotos()) {
          val photosFolder =
            FileManager.createEmptyFolder(configurationExport.photosFolder)
          // Photos are renamed by position and keep only their extension: the first photo x.png
          // becomes 0.png and a second photo a.jpg becomes 1.jpg.
          var n = 0
          val photos = configurationExport.photos
          for (fullPath: String? in photos) {
            FileUtils.copyFile(
                File(fullPath),
                File(photosFolder, n.toString() + "." + FilenameUtils.getExtension(fullPath))
            )
            n++
          }
        }
      }
    }
    return configurations
  }
}
