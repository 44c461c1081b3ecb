package com.talrerel.osmose.core.configurator.context.scripts

import com.google.common.collect.Lists
import com.talrerel.osmose.core.configurator.messages.MessageCenter
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import org.a.a.a.b_2
import java.io.File

internal class ConfiguratorScripts {
    inner class LoadAllConfigurations : () -> Disposable {
        /**
         * Each accepted configuration is checked as it arrives; the script moves to the next item
         * only after the whole stream completes.
         */
        override fun invoke(): Disposable =
            configurations(Targets.ALL_FURNITURES)
                .subscribe(
                    { shouldAcceptConfiguration(it) },
                    { onLoadingError(it) },
                    { toNextItem() },
                )
    }

    inner class LoadConfigurationsForTargets(private val targets: Targets) : () -> Disposable {
        override fun invoke(): Disposable =
            configurations(targets, true).subscribe(
                { remainingConfigurations.add(it) },
                { onLoadingError(it) },
                { toNextItem() },
            )
    }

    inner class LoadDressingConfigurations : () -> Disposable {
        /**
         * Only furnitures with a dressing id are kept; each gets its default configuration queued
         * and a theme list built from the themes that pass acceptance.
         */
        override fun invoke(): Disposable =
            configurations(Targets.ALL_FURNITURES)
                .filter { it.furniture().dressingId.isPresent }
                .map { dressingConfiguration ->
                    val furniture = dressingConfiguration.furniture()
                    // The theme list is registered before any theme is checked so the non-null
                    // assertion in the theme step always finds an entry for this furniture.
                    remainingThemes[furniture] = Lists.newArrayList()
                    remainingConfigurations.add(dressingConfiguration)
                    dressingConfiguration
                }
                .flatMapCompletable { defaultConfiguration ->
                    val furniture = defaultConfiguration.furniture()
                    var themedConfiguration: Configuration
                    val shadeOutput = ShadeSearch.ShadeSearchOutput.empty()
                    DataLayer.themes()
                        .getThemes(
                            defaultConfiguration,
                            shadeOutput,
                        )
                        .map { theme ->
                            themedConfiguration = defaultConfiguration.copy()
                            themedConfiguration.themeInstance().loadFrom(theme)
                            if (shouldAcceptConfiguration(themedConfiguration)) {
                                remainingThemes[furniture]!!.add(
                                    PartChooserItem(0, theme)
                                )
                            }
                            // The value is discarded; toList().ignoreElement() only waits until
                            // every theme has been processed before the cleanup runs.
                            true
                        }
                        .toList()
                        .ignoreElement()
                        .andThen(
                            Completable.fromRunnable {
                                // Drops furnitures for which no theme was accepted
                                remainingThemes.let {
                                    val remainingThemes =
                                        it[furniture]
                                    // The entry was created empty in the map step, so an empty
                                    // list means no theme passed shouldAcceptConfiguration; the
                                    // furniture and its default configuration are then both
                                    // dropped.
                                    if (remainingThemes == null || remainingThemes.isEmpty()
                                    ) {
                                        it.remove(furniture)
                                        remainingConfigurations
                                            .remove(defaultConfiguration)
                                    }
                                }
                            },
                        )
                }
                .subscribe(
                    { toNextItem() },
                    { onLoadingError(it) },
                )
    }

    inner class FurnitureReportLoader : () -> Disposable {
        override fun invoke(): Disposable {
            // The report is built from the debug results and written to the downloads directory
            // under a fixed name, replacing any earlier report.
            val furnitures = DataLayer.furnitures()
            return furnitures.debugEcolixFurnitures()
                .map { data -> HtmlReportBuilder.build(data) }
                .subscribe(
                    { report ->
                        val reportFile = File(
                            Model.files()
                                .externalFileFor(ExternalDirectoryType.DOWNLOADS, "ecolix_report.html")
                        )
                        // An old report that cannot be deleted ends the run through the
                        // subscriber's error path before anything is written.
                        if (reportFile.exists() && !reportFile.delete()) {
                            throw b_2("Could not delete old report !")
                        }
                        try {
                            Model.files().writeStringToFile(
                                reportFile.absolutePath,
                                report,
                            )
                            MessageCenter.instance().show("Rapport ecolix genere !", true)
                        } catch (exception: Exception) {
                            onLoadingError(exception)
                        }
                        endScript()
                    },
                    { onLoadingError(it) },
                )
        }
    }

    object HtmlReportBuilder {
        /**
         * Sections appear in a fixed order and are written only when their list is non-empty; if
         * all four are empty, a single line stating no problems were found is written instead.
         */
        fun build(data: FurnitureData.DebugEcolixFurnitureResults): String {
            // 2000 is only the initial capacity; the builder grows as needed.
            val htmlBuilder = StringBuilder(2000)
            htmlBuilder.append(
                "<!DOCTYPE html>\n" +
                    "<html><head>\n" +
                    "<meta charset=\"UTF-8\">\n" +
                    "</head>\n" +
                    "<body>",
            )
            var noProblems = true
            if (!data.furnituresWithoutStructure.isEmpty()) {
                htmlBuilder.append("<h3>Meubles sans structure associee</h3>")
                for (debugFurniture in data.furnituresWithoutStructure) {
                    appendDebugFurniture(htmlBuilder, debugFurniture)
                }
                noProblems = false
            }
            if (!data.furnituresWithoutDefaultTheme.isEmpty()) {
                htmlBuilder.append("<h3>Meubles sans theme par defaut</h3>")
                for (debugFurniture in data.furnituresWithoutDefaultTheme) {
                    appendDebugFurniture(htmlBuilder, debugFurniture)
                }
                noProblems = false
            }
            if (!data.themesWithoutShades.isEmpty()) {
                htmlBuilder.append("<h3>Themes sans coloris selectionnes</h3>")
                for (debugDressingTheme in data.themesWithoutShades) {
                    appendDebugTheme(htmlBuilder, debugDressingTheme)
                }
                noProblems = false
            }
            if (!data.furnituresWithoutEcolixMatching.isEmpty()) {
                htmlBuilder.append("<h3>Meubles sans matching Ecolix sur le theme par defaut</h3>")
                for (debugFurniture in data.furnituresWithoutEcolixMatching) {
                    appendDebugFurniture(htmlBuilder, debugFurniture)
                }
                noProblems = false
            }
            if (noProblems) {
                htmlBuilder.append("<h3>Aucun probleme detecte</h3>")
            }
            return htmlBuilder.append("</body>\n</html>").toString()
        }
    }
}
