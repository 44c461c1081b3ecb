package com.talrerel.osmose.core.configurator.context.scripts

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorCamera
import com.talrerel.osmose.core.controller.configurator.ConfiguratorScreenshotImpl
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.controller.utils.json.writer.Exporter
import com.talrerel.osmose.core.tools.TextTools
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Theme
import io.reactivex.Flowable
import com.talrerel.osmose.core.configurator.messages.MessageCenter
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.io.IOException
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The screenshot generator's tools: each input of the screenshotator's buttons runs its script on
 * the catalog's furnitures or on the configurations in the 3D view, one script at a time.
 */
internal class ConfiguratorScripts : ConfiguratorInputsListener, ConfiguratorGlobalListener {
    /**
     * What a script runs on: every furniture of the catalog or the configurations in the 3D view,
     * and which of their parts it exports.
     */
    enum class Targets(
        val isCurrent: Boolean,
        val forAccessories: Boolean = false,
        val forLevel1Accessories: Boolean = false,
        val forPossibilities: Boolean = false,
        val isDetailed: Boolean = false,
    ) {
        ALL_FURNITURES(false),
        CURRENT_FURNITURE(true),
        ALL_ACCESSORIES(false, forAccessories = true),
        CURRENT_ACCESSORIES(true, forAccessories = true),
        ALL_LEVEL_1_ACCESSORIES(false, forLevel1Accessories = true),
        CURRENT_LEVEL_1_ACCESSORIES(true, forLevel1Accessories = true),
        ALL_POSSIBILITIES(false, forPossibilities = true),
        CURRENT_POSSIBILITIES(true, forPossibilities = true),
        ALL_POSSIBILITIES_DETAILED(false, forPossibilities = true, isDetailed = true),
        CURRENT_POSSIBILITIES_DETAILED(true, forPossibilities = true, isDetailed = true),
    }

    /** The configurations the running script still goes through, in order. */
    val remainingConfigurations: MutableList<Configuration> = Lists.newArrayList()

    /** Per dressing furniture, the themes its script goes through. */
    val remainingThemes: MutableMap<Furniture, MutableList<PartChooserItem>> = Maps.newHashMap()

    /** The configuration the running script works on. */
    var currentConfiguration: Configuration? = null

    /**
     * The model an accessories export writes in place of the structure's (the screenshot
     * generator's empty model), so that their folders hold the accessories alone; none otherwise.
     */
    var emptyModelPath: String? = null

    private var running: Disposable? = null

    /** What the running script's screenshots are named as; none for a script that takes none. */
    private var screenshotType: CaptureHelper.ScreenshotType? = null

    /** Whether the running script shows each configuration in the scene (else the scene is shot as it is). */
    private var loadsScene = false
    private var awaitingScene = false

    /** The script file's batches (products and camera positions) the running script goes through; none for other scripts. */
    private var driver: ScriptDriver? = null

    /** The dimension checker's report of the furnitures checked so far; none for other scripts. */
    private var dimensionsReport: StringBuilder? = null
    private var capture: Disposable? = null

    override fun onInput(input: Inputs) {
        when (input) {
            Inputs.SCREENSHOTATOR_EXPORT_MODELS_CURRENT -> export(Targets.CURRENT_FURNITURE)
            Inputs.SCREENSHOTATOR_EXPORT_MODELS_ALL -> export(Targets.ALL_FURNITURES)
            Inputs.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_CURRENT -> export(Targets.CURRENT_LEVEL_1_ACCESSORIES)
            Inputs.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_ALL -> export(Targets.ALL_LEVEL_1_ACCESSORIES)
            Inputs.SCREENSHOTATOR_EXPORT_ACCESSORIES_CURRENT -> export(Targets.CURRENT_ACCESSORIES)
            Inputs.SCREENSHOTATOR_EXPORT_ACCESSORIES_ALL -> export(Targets.ALL_ACCESSORIES)
            Inputs.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_CURRENT -> export(Targets.CURRENT_POSSIBILITIES)
            Inputs.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL -> export(Targets.ALL_POSSIBILITIES)
            Inputs.SCREENSHOTATOR_REPORT_ECOLIX_ALL -> start(FurnitureReportLoader())
            Inputs.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL -> start {
                dimensionsReport = StringBuilder()
                loadsScene = true
                LoadConfigurationsForTargets(Targets.ALL_FURNITURES).invoke()
            }
            Inputs.SCREENSHOTATOR_EXPORT_JSON_CURRENT -> exportProject()
            Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT ->
                screenshots(CaptureHelper.ScreenshotType.AUTOMATIC_FURNITURE, Targets.CURRENT_FURNITURE)
            Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL ->
                screenshots(CaptureHelper.ScreenshotType.AUTOMATIC_FURNITURE, Targets.ALL_FURNITURES)
            Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT ->
                screenshots(CaptureHelper.ScreenshotType.AUTOMATIC_ACCESSORY, Targets.CURRENT_ACCESSORIES)
            Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL ->
                screenshots(CaptureHelper.ScreenshotType.AUTOMATIC_ACCESSORY, Targets.ALL_ACCESSORIES)
            Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT ->
                screenshots(CaptureHelper.ScreenshotType.AUTOMATIC_ACCESSORY, Targets.CURRENT_LEVEL_1_ACCESSORIES)
            Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL ->
                screenshots(CaptureHelper.ScreenshotType.AUTOMATIC_ACCESSORY, Targets.ALL_LEVEL_1_ACCESSORIES)
            Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT ->
                screenshots(CaptureHelper.ScreenshotType.AUTOMATIC_CONFIGURATION, Targets.CURRENT_POSSIBILITIES)
            Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL ->
                screenshots(CaptureHelper.ScreenshotType.AUTOMATIC_CONFIGURATION, Targets.ALL_POSSIBILITIES)
            Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT -> start(PossibilitiesReportLoader(Targets.CURRENT_POSSIBILITIES))
            Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED ->
                start(PossibilitiesReportLoader(Targets.CURRENT_POSSIBILITIES_DETAILED))
            Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL -> start(PossibilitiesReportLoader(Targets.ALL_POSSIBILITIES))
            Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED ->
                start(PossibilitiesReportLoader(Targets.ALL_POSSIBILITIES_DETAILED))
            Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT -> start {
                screenshotType = CaptureHelper.ScreenshotType.AUTOMATIC_THEME
                loadsScene = true
                LoadDressingConfigurations(Targets.CURRENT_FURNITURE).invoke()
            }
            Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL -> start {
                screenshotType = CaptureHelper.ScreenshotType.AUTOMATIC_THEME
                loadsScene = true
                LoadDressingConfigurations().invoke()
            }
            Inputs.SCREENSHOTATOR_FROM_FILE -> start {
                val driver = try {
                    ScriptDriver()
                } catch (error: Throwable) {
                    onLoadingError(error)
                    return@start Disposables.disposed()
                }
                this.driver = driver
                screenshotType = CaptureHelper.ScreenshotType.AUTOMATIC_FURNITURE
                loadsScene = true
                LoadScriptProducts(driver).invoke()
            }
            else -> Unit
        }
    }

    private fun export(targets: Targets) {
        emptyModelPath = if (targets.forAccessories || targets.forLevel1Accessories) {
            val emptyModel = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS_GENERAL, "empty.g3dj"))
            Model.files().writeStringToFile(emptyModel.absolutePath, ModelConfiguration.screenshotatorEmptyG3dj)
            emptyModel.absolutePath
        } else {
            null
        }
        start(ConfigurationExportTask(this, targets))
    }

    /**
     * Writes the 3D view's project as export JSON (the project files' format) in the downloads,
     * named after its first furniture's internal reference.
     */
    private fun exportProject() {
        val project = ServiceLocator.configurator().data().project
        val name = project.configurations.values.firstOrNull()?.furniture()?.internalReference() ?: "project"
        try {
            Model.files().writeStringToFile(
                Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, TextTools.toFileSystemCompatible(name) + ".json"),
                Exporter.toJson(project),
            )
            MessageCenter.instance().show("Project exported !", true)
        } catch (exception: Exception) {
            onLoadingError(exception)
        }
    }

    /**
     * Shoots each configuration of the targets: those of the catalog and the possibilities are
     * shown in the scene one after the other, those in the 3D view are shot as they are.
     */
    private fun screenshots(type: CaptureHelper.ScreenshotType, targets: Targets) {
        start {
            screenshotType = type
            loadsScene = !targets.isCurrent || targets.forPossibilities
            LoadConfigurationsForTargets(targets).invoke()
        }
    }

    override fun on3DmodeChanged() {}

    /** The configuration a script showed is in the scene: it is shot. */
    override fun on3DmodeDisplayed() {
        if (awaitingScene) {
            awaitingScene = false
            if (dimensionsReport != null) checkDimensions() else takeScreenshot()
        }
    }

    /**
     * Shoots the scene with the screenshot settings' camera (the script file's camera position,
     * its key ending the name), named after the current configuration.
     */
    private fun takeScreenshot() {
        val configuration = currentConfiguration ?: return
        val type = screenshotType ?: return
        val cameraKey = driver?.currentCameraPositionKey()
        val infos = RxUtils.toRxObservable(EngineCommands.getPixmapCache()).firstOrError().toObservable()
            .map { pixmap ->
                CaptureHelper.ScreenshotInfo(pixmap).also {
                    it.uniqueConfiguration = configuration
                    it.screenshotRequest = ConfiguratorScreenshotImpl.ScreenshotRequest(type)
                    it.suffix = cameraKey?.let { key -> "_$key" }
                }
            }
        capture = CaptureHelper.handleScreenshot(infos, { onScreenshotTaken() }, { onLoadingError(it) })
        EngineCommands.captureScreenshot(
            { onLoadingError(it) },
            CaptureHelper.getCaptureText(ServiceLocator.configurator().data().project).blockingFirst(),
            driver?.currentCameraPosition() ?: ConfiguratorCamera.createPositionSettings(),
        )
        // The shot is taken once the scene is drawn in the capture mode.
        EngineCommands.requestReset()
    }

    /** After a shot: the script file's next camera position on the same configuration, else the next item. */
    private fun onScreenshotTaken() {
        val driver = driver
        if (driver != null && driver.hasNextCameraPosition()) {
            driver.toNextCameraPosition()
            takeScreenshot()
            return
        }
        // Back to the first position for the next product.
        driver?.toNextCameraPosition()
        advanceScriptOf(this)
    }

    /**
     * Lists the current configuration's furniture when the size of its model in the scene (the
     * engine's, in millimetres) differs from its catalog dimensions as the datasheet shows them:
     * in the catalog's unit, converted as the engine's dimension display does, to one decimal.
     * Its x, y and z are the width, height and depth on both sides; an absent one is not checked.
     */
    private fun checkDimensions() {
        val report = dimensionsReport ?: return
        val configuration = currentConfiguration ?: return
        val furniture = configuration.furniture()
        val size = EngineCommands.getFurnitureDimensions(configuration.instanceId())
            ?: return onLoadingError(IllegalStateException("3D engine not ready"))
        val unitsPerMillimetre = if (furniture.catalog().measurementSystem() == MeasurementSystem.IMPERIAL) 0.0393701 else 0.1
        val model = listOf(size.x, size.y, size.z).map { BigDecimal(it * unitsPerMillimetre).setScale(1, RoundingMode.HALF_UP) }
        val catalog = listOf(furniture.x, furniture.y, furniture.z)
        if (catalog.indices.any { catalog[it].isPresent && catalog[it].get().setScale(1, RoundingMode.HALF_UP).compareTo(model[it]) != 0 }) {
            val unit = " " + Model.instance().text(furniture.catalog().measurementSystem().dimensionString())
            report.append("<p>").append(furniture.name()).append(" (ref ").append(furniture.internalReference())
                .append(", id ").append(furniture.id()).append(") : catalogue ")
                .append(catalog.joinToString(" x ") { if (it.isPresent) it.get().stripTrailingZeros().toPlainString() else "-" }).append(unit)
                .append(", modele ").append(model.joinToString(" x ") { it.stripTrailingZeros().toPlainString() }).append(unit).append("</p>")
        }
        advanceScriptOf(this)
    }

    /** Writes the dimension checker's report in the downloads directory, as the other reports are. */
    private fun writeDimensionsReport(furnitures: StringBuilder) {
        val htmlBuilder = StringBuilder("<!DOCTYPE html>\n<html><head>\n<meta charset=\"UTF-8\">\n</head>\n<body>")
        if (furnitures.isEmpty()) {
            htmlBuilder.append("<h3>Aucun probleme detecte</h3>")
        } else {
            htmlBuilder.append("<h3>Meubles dont le modele 3D differe des dimensions du catalogue</h3>").append(furnitures)
        }
        try {
            Model.files().writeStringToFile(
                Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "dimensions_report.html"),
                htmlBuilder.append("</body>\n</html>").toString(),
            )
            MessageCenter.instance().show("Rapport des dimensions genere !", true)
        } catch (exception: Exception) {
            onLoadingError(exception)
        }
    }

    /** Starts a script, ending the one running. */
    private fun start(script: () -> Disposable) {
        endScript()
        running = script()
    }

    /**
     * The configurations of the targets: the 3D view's, or the default one of each furniture of
     * the catalog; for parts' exports, those of the furniture's parts (possibilities: over all
     * its locations, or every combination when detailed). With detail, a furniture's
     * configuration carries its default theme.
     */
    fun configurations(targets: Targets, withDetail: Boolean = false): Flowable<Configuration> {
        val parts = emptyList<HashMap<String, Any>?>()
        val shades = emptyList<HashMap<String?, Any>?>()
        if (targets.isCurrent) {
            val current = Flowable.fromIterable(ServiceLocator.configurator().data().project.configurations.values.toList())
            return if (targets.isDetailed) {
                current.map { it.furniture() }
                    .concatMap(DetailedConfigurationMapper(this, targets, parts, true, parts, shades, parts))
            } else if (targets.forPossibilities) {
                current.concatMap(AllLocationsConfigurationMapper(this, parts, true, parts, shades, parts))
            } else {
                current
            }
        }
        val furnitures = DataLayer.furnitures().allFurnitures()
        val configurations = when {
            targets.forPossibilities ->
                furnitures.concatMap(DetailedConfigurationMapper(this, targets, parts, true, parts, shades, parts))
            targets.forAccessories || targets.forLevel1Accessories || withDetail ->
                furnitures.concatMap(SimplestConfigurationMapper(this, withDetail, parts, true, parts, shades, parts))
            else -> furnitures.map(AbsentParametricLoader)
        }
        // A furniture without its structure has no model to export or show.
        return configurations.filter { shouldAcceptConfiguration(it) }
    }

    /** A configuration the scripts may export or show: a displayable furniture with its structure. */
    fun shouldAcceptConfiguration(configuration: Configuration): Boolean =
        configuration.canBeDisplayed() && configuration.structure() != null

    /** Moves on to the next remaining configuration; the script ends after the last one. */
    fun toNextItem() {
        val configuration = nextConfiguration()
        if (configuration == null) {
            dimensionsReport?.let { writeDimensionsReport(it) }
            val driver = driver
            if (driver != null && driver.hasNextProducts()) {
                running = LoadScriptProducts(driver).invoke()
                return
            }
            endScript()
            return
        }
        currentConfiguration = configuration
        MessageCenter.instance().show(
            describeCurrent(this) + " (" + remainingConfigurations.size + " remaining)", false,
        )
        if (screenshotType == null && dimensionsReport == null) {
            return
        }
        if (loadsScene) {
            awaitingScene = true
            val project = Project()
            project.addConfiguration(configuration)
            (ServiceLocator.configurator() as ConfiguratorControllerImpl).loadProject(project)
        } else {
            takeScreenshot()
        }
    }

    /**
     * The next configuration to go through; for theme screenshots, the first remaining
     * configuration in the next of its furniture's remaining themes, the configuration being done
     * once its themes are.
     */
    private fun nextConfiguration(): Configuration? {
        if (screenshotType != CaptureHelper.ScreenshotType.AUTOMATIC_THEME) {
            return if (remainingConfigurations.isEmpty()) null else remainingConfigurations.removeAt(0)
        }
        while (remainingConfigurations.isNotEmpty()) {
            val configuration = remainingConfigurations[0]
            val themes = remainingThemes[configuration.furniture()]
            if (themes.isNullOrEmpty()) {
                remainingConfigurations.removeAt(0)
                continue
            }
            val themedConfiguration = configuration.copy()
            themedConfiguration.themeInstance().loadFrom(themes.removeAt(0).theme() as Theme)
            return themedConfiguration
        }
        return null
    }

    /** A script's failure is shown to the user and ends it. */
    fun onLoadingError(error: Throwable) {
        MessageCenter.instance().show("Script error : " + error.message, true)
        endScript()
    }

    /** Ends the running script and forgets what it had left to do. */
    fun endScript() {
        running?.dispose()
        running = null
        capture?.dispose()
        capture = null
        screenshotType = null
        driver = null
        dimensionsReport = null
        awaitingScene = false
        remainingConfigurations.clear()
        remainingThemes.clear()
        currentConfiguration = null
    }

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

    /** Queues the default configuration of each furniture of the script file's next step. */
    inner class LoadScriptProducts(private val driver: ScriptDriver) : () -> Disposable {
        override fun invoke(): Disposable {
            MessageCenter.instance().show(driver.scriptKey + " " + driver.currentState(), false)
            return driver.nextProducts()
                .map(AbsentParametricLoader)
                .filter { shouldAcceptConfiguration(it) }
                .subscribe(
                    { remainingConfigurations.add(it) },
                    { onLoadingError(it) },
                    { toNextItem() },
                )
        }
    }

    inner class LoadDressingConfigurations(private val targets: Targets = Targets.ALL_FURNITURES) : () -> Disposable {
        /**
         * Only furnitures with a dressing id are kept; each gets its default configuration queued
         * and a theme list built from the themes that pass acceptance.
         */
        override fun invoke(): Disposable =
            configurations(targets)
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
                    DataLayer.dressings()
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
                            throw IOException("Could not delete old report !")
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

    /**
     * Lists the possibilities of each furniture of the targets, each named as its export is, in
     * the downloads directory; the detailed report goes through every combination of their parts.
     */
    inner class PossibilitiesReportLoader(private val targets: Targets) : () -> Disposable {
        override fun invoke(): Disposable =
            configurations(targets).toList()
                .map { configurations ->
                    val htmlBuilder = StringBuilder("<!DOCTYPE html>\n<html><head>\n<meta charset=\"UTF-8\">\n</head>\n<body>")
                    for ((furniture, possibilities) in configurations.groupBy { it.furniture() }) {
                        htmlBuilder.append("<h3>").append(furniture.name()).append(" (ref ").append(furniture.internalReference())
                            .append(", id ").append(furniture.id()).append(") : ").append(possibilities.size).append(" possibilites</h3>")
                        for (possibility in possibilities) {
                            htmlBuilder.append("<p>").append(
                                CaptureHelper.buildNameFromAccessoriesShades(possibility, CaptureHelper.NAMING_DEFAULT, false, false, false),
                            ).append("</p>")
                        }
                    }
                    Model.files().writeStringToFile(
                        Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "possibilities_report.html"),
                        htmlBuilder.append("</body>\n</html>").toString(),
                    )
                }
                .subscribe(
                    {
                        MessageCenter.instance().show("Rapport des possibilites genere !", true)
                        endScript()
                    },
                    { onLoadingError(it) },
                )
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
            if (!data.noStructures.isEmpty()) {
                htmlBuilder.append("<h3>Meubles sans structure associee</h3>")
                for (debugFurniture in data.noStructures) {
                    appendDebugFurniture(htmlBuilder, debugFurniture)
                }
                noProblems = false
            }
            if (!data.noDefaultTheme.isEmpty()) {
                htmlBuilder.append("<h3>Meubles sans theme par defaut</h3>")
                for (debugFurniture in data.noDefaultTheme) {
                    appendDebugFurniture(htmlBuilder, debugFurniture)
                }
                noProblems = false
            }
            if (!data.emptyThemes.isEmpty()) {
                htmlBuilder.append("<h3>Themes sans coloris selectionnes</h3>")
                for (debugDressingTheme in data.emptyThemes) {
                    appendDebugTheme(htmlBuilder, debugDressingTheme)
                }
                noProblems = false
            }
            if (!data.noEcolixMatching.isEmpty()) {
                htmlBuilder.append("<h3>Meubles sans matching Ecolix sur le theme par defaut</h3>")
                for (debugFurniture in data.noEcolixMatching) {
                    appendDebugFurniture(htmlBuilder, debugFurniture)
                }
                noProblems = false
            }
            if (noProblems) {
                htmlBuilder.append("<h3>Aucun probleme detecte</h3>")
            }
            return htmlBuilder.append("</body>\n</html>").toString()
        }

        /** One line: the furniture's name, reference, id and catalog. */
        private fun appendDebugFurniture(htmlBuilder: StringBuilder, furniture: FurnitureData.DebugFurniture) {
            htmlBuilder.append("<p>").append(furniture.name)
                .append(" (ref ").append(furniture.reference)
                .append(", id ").append(furniture.id)
                .append(", catalogue ").append(furniture.catalogId).append(")</p>")
        }

        /** One line: the theme's name, id, dressing and catalog. */
        private fun appendDebugTheme(htmlBuilder: StringBuilder, theme: FurnitureData.DebugDressingTheme) {
            htmlBuilder.append("<p>").append(theme.name)
                .append(" (id ").append(theme.id)
                .append(", habillage ").append(theme.dressingId)
                .append(", catalogue ").append(theme.catalogId).append(")</p>")
        }
    }
}
