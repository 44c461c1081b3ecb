/*
 * Turns rendered pixmaps and camera states into saved image files and user captures, and builds
 * the text overlay drawn on screenshots. handleScreenshot and handleUserCapture map each incoming
 * item to a file on the emitting thread, dispose its pixmap and deliver the result on the app's
 * main scheduler. For automatic screenshots, screenshotFolderAndName derives a folder and file
 * name from a Configuration's furniture, accessories, shades and theme, and can also write a
 * reference.json beside the images. getCaptureText picks one prepare* routine from the current
 * overlay setting and fills an InfoTexts on the computation scheduler.
 */
package com.talrerel.osmose.core.controller.utils

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.utils.StringBuilder
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorScreenshotImpl.ScreenshotRequest
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerTag
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.tools.BaseUtils
import com.talrerel.osmose.core.util.FileNameSanitizer
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter
import com.talrerel.osmose.core.geometry.Item as TCapturePoseData
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState
import com.talrerel.osmose.visualization.gdxengine.overlay.InfoTexts
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale

object CaptureHelper {

    /**
     * Naming modes matched against ScreenshotInfo.naming and the naming parameters; any other
     * string gets the default branches of screenshotFolderAndName.
     */
    const val NAMING_DEFAULT = "NAMING_DEFAULT"
    const val NAMING_INCLUDE_SHADES = "NAMING_INCLUDE_SHADES"
    const val NAMING_MDM = "NAMING_MDM"

    /**
     * The pixmap is disposed by handleScreenshot once it is saved, so callers must not reuse it
     * after passing it in.
     */
    class ScreenshotInfo(internal val pixmap: Pixmap) {
        /**
         * When null, screenshotFolderAndName falls back to a generated image name with no
         * sub-folder, whatever the type.
         */
        var uniqueConfiguration: Configuration? = null
        var naming: String = NAMING_DEFAULT
        /**
         * Inserted just before the extension, e.g. suffix "_2" with ".jpg" gives "_2.jpg" as the
         * tail of the name.
         */
        var suffix: String? = null
        var screenshotRequest = ScreenshotRequest()
    }

    /**
     * Chooses which prepare* routine getCaptureText uses to fill the overlay texts.
     */
    enum class ScreenshotOverlay {
        NONE,
        CUSTOMER_PROJECT,
        FURNITURES,
        FURNITURE_THEMES,
        SHADE_ORIENTED,
        SIMPLE_TEXT
    }

    enum class ScreenshotType {
        AUTOMATIC_ACCESSORY(true),
        AUTOMATIC_CONFIGURATION(true),
        AUTOMATIC_FURNITURE(true),
        AUTOMATIC_THEME(true),
        PROJECT(false),
        SCREENSHOT(false);

        /**
         * True for the four AUTOMATIC_* types, false for PROJECT and SCREENSHOT.
         */
        val isAutomatic: Boolean

        constructor(isAutomatic: Boolean) {
            this.isAutomatic = isAutomatic
        }
    }

    /**
     * Returns the subscription; disposing it stops further saves. Both callbacks run on the main
     * scheduler.
     */
    fun handleScreenshot(
        infos: Observable<ScreenshotInfo>,
        onScreenshotTaken: Function1<File, Unit>,
        onError: Function1<Throwable, Unit>
    ): Disposable {
        return infos.map { info ->
            val screenShotFile: File = if (info.screenshotRequest.type == ScreenshotType.PROJECT) {
                ServiceLocator.controllerApp().saveScreenshot(
                    info.pixmap,
                    FileManager.directoryFor(DirectoryType.PROJECT_SCREENSHOT),
                    BaseUtils.imageFileName(),
                    true
                )
            } else {
                // The folder part is null for plain screenshots, which becomes Optional.absent for
                // saveScreenshot.
                val captureDirAndName = screenshotFolderAndName(
                    info.screenshotRequest.type, info.uniqueConfiguration, info.naming, info.suffix
                )
                ServiceLocator.controllerApp().saveScreenshot(
                    info.pixmap,
                    Optional.fromNullable(captureDirAndName.first),
                    captureDirAndName.second
                )
            }
            // Freed only after saving, since saveScreenshot reads the pixmap.
            info.pixmap.dispose()
            screenShotFile
        }.observeOn(ServiceLocator.controllerApp().mainScheduler)
            .subscribe(onScreenshotTaken, onError)
    }

    fun handleUserCapture(
        captureDatas: Observable<CameraState>,
        onUserCaptureTaken: Function1<UserCapture, Unit>,
        onError: Function1<Throwable, Unit>
    ): Disposable {
        // Each CameraState becomes one UserCapture, built and saved on the thread that emits the
        // state.
        return captureDatas.map { data ->
            val capture = UserCapture.from(object : TCapturePoseData.ItemFactory<TCapturePoseData> {
                override fun create(fileName: String): TCapturePoseData {
                    val item = TCapturePoseData()
                    item.position = TypeConverter.toCoreVector(data.position)
                    item.rotation = TypeConverter.toCoreVector(data.direction)
                    // The camera's up vector is stored in the scale field, and direction in
                    // rotation.
                    item.scale = TypeConverter.toCoreVector(data.up)
                    item.weight = data.weight
                    // The item's name holds the absolute path of the saved image rather than a
                    // display name.
                    item.name = ServiceLocator.controllerApp().saveScreenshot(
                        data.pixmap, FileManager.directoryFor(DirectoryType.USER_CAPTURE), fileName, true
                    ).absolutePath
                    // Disposed inside create, after saving, so the pixmap is gone once the capture
                    // exists.
                    data.pixmap.dispose()
                    return item
                }
            })
            capture
        }.observeOn(ServiceLocator.controllerApp().mainScheduler)
            .subscribe(onUserCaptureTaken, onError)
    }

    /**
     * Builds the texts lazily per subscription on the computation scheduler; errors thrown while
     * preparing are passed to onError.
     */
    fun getCaptureText(project: Project): Flowable<InfoTexts> {
        return Flowable.create(FlowableOnSubscribe<InfoTexts> { subscriber ->
            try {
                val infoTexts = InfoTexts()
                // NONE produces an empty InfoTexts with its default state.
                when (ServiceLocator.controllerApp().overlay()) {
                    ScreenshotOverlay.CUSTOMER_PROJECT -> prepareCustomerProject(infoTexts, project)
                    ScreenshotOverlay.FURNITURES -> prepareFurnituresText(infoTexts, project, false)
                    ScreenshotOverlay.FURNITURE_THEMES -> prepareFurnituresText(infoTexts, project, true)
                    ScreenshotOverlay.SIMPLE_TEXT -> prepareSimpleText(infoTexts)
                    ScreenshotOverlay.SHADE_ORIENTED -> prepareShadeOrientedText(infoTexts, project)
                    else -> {
                    }
                }
                // A cancelled subscriber gets neither the texts nor completion.
                if (!subscriber.isCancelled) {
                    subscriber.onNext(infoTexts)
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation()).defaultIfEmpty(InfoTexts())
    }

    // Returns the sub-folder (null for plain screenshots) and the sanitized file name of a capture.
    fun screenshotFolderAndName(
        type: ScreenshotType, configuration: Configuration?, naming: String = NAMING_DEFAULT,
        suffix: String? = null, createFiles: Boolean = true
    ): Pair<String?, String> {
        // Example: AUTOMATIC_THEME, theme "Oak" with id 7, suffix "_2", opaque output gives
        // "Oak_7_2.jpg" before sanitizing, in the furniture folder.
        var screenShotFolder: String?
        var screenShotName: String?
        val screenShotExtension = extension()
        screenShotName = if (suffix != null) suffix + screenShotExtension else screenShotExtension
        // A null configuration makes any type behave like SCREENSHOT, so no sub-folder and no
        // reference.json.
        if (type == ScreenshotType.SCREENSHOT || configuration == null) {
            screenShotName = BaseUtils.imageFileName(screenShotName)
            screenShotFolder = null
        } else {
            // PROJECT reaches the else branch and throws, because only handleScreenshot's own
            // PROJECT path handles it.
            when (type) {
                CaptureHelper.ScreenshotType.AUTOMATIC_ACCESSORY -> {
                    // Parent id -1 selects the top level; the first accessory there decides the
                    // folder.
                    val accessory = configuration.accessoriesOnParent(-1L).firstOrNull()
                    // Folder is the accessory folder, or "Furniture - " plus the furniture folder
                    // when there is no top-level accessory; the name lists distinct shade
                    // references.
                    if (naming == NAMING_INCLUDE_SHADES) {
                        screenShotFolder =
                            if (accessory == null) "Furniture - " + furnitureFolder(configuration) else accessoryFolder(
                                accessory
                            ).toString()
                        screenShotName = buildNameFromShades(configuration, noDuplicates = true) + screenShotName
                    } else if (naming == NAMING_MDM) {
                        screenShotFolder = furnitureFolder(configuration).toString()
                        screenShotName = buildNameFromAccessoriesShades(
                            configuration,
                            naming,
                            true,
                            true,
                            true
                        ) + screenShotName
                    } else {
                        if (accessory == null) {
                            screenShotFolder = "Furniture - " + furnitureFolder(configuration)
                        } else {
                            screenShotFolder = accessoryFolder(accessory).toString()
                            // With createFiles false, callers get the same folder and name without
                            // touching the disk.
                            if (createFiles) {
                                storeJsonReference(screenShotFolder, accessory.internalReference())
                            }
                        }
                        screenShotName = "icone$screenShotName"
                    }
                }
                // Outside MDM naming, each accessory level becomes a nested sub-folder, e.g.
                // "REF_12/A_B/C", and the name lists every shade reference.
                CaptureHelper.ScreenshotType.AUTOMATIC_CONFIGURATION -> if (naming == NAMING_MDM) {
                    screenShotFolder = furnitureFolder(configuration).toString()
                    screenShotName = buildNameFromAccessoriesShades(
                        configuration,
                        naming,
                        true,
                        true,
                        true
                    ) + screenShotName
                } else {
                    // furnitureFolder returns a fresh builder, so appending the accessory levels
                    // here cannot alter another caller's folder.
                    val screenShotFolderBuilder: StringBuilder = furnitureFolder(configuration)
                    buildStringFromAccessories(
                        screenShotFolderBuilder,
                        configuration,
                        configuration.accessoriesOnParent(-1L),
                        "/"
                    )
                    screenShotFolder = screenShotFolderBuilder.toString()
                    screenShotName = buildNameFromShades(configuration) + screenShotName
                }
                CaptureHelper.ScreenshotType.AUTOMATIC_FURNITURE -> {
                    // Named after the furniture's internal reference and id, e.g. "REF_12.jpg";
                    // the reference.json also uses the furniture reference.
                    screenShotName =
                        configuration.furniture().internalReference() + "_" + configuration.furniture().id() + screenShotName
                    screenShotFolder = furnitureFolder(configuration).toString()
                    if (createFiles) {
                        storeJsonReference(screenShotFolder, configuration.furniture().internalReference())
                    }
                }
                CaptureHelper.ScreenshotType.AUTOMATIC_THEME -> {
                    screenShotFolder = furnitureFolder(configuration).toString()
                    // A configuration without a theme is named "no_theme_0" so those images still
                    // share one predictable name.
                    val theme: Theme? = configuration.themeInstance().theme().orNull()
                    screenShotName =
                        (if (theme == null) "no_theme_0" else theme.name() + "_" + theme.id()) + screenShotName
                }
                else -> throw IllegalArgumentException("Unsuported screenshot type $type")
            }
        }
        // Only the file name is sanitized here; folder parts come from furnitureFolder and
        // accessoryFolder or are joined with "/".
        screenShotName = FileNameSanitizer.sanitize(screenShotName)
        return Pair(screenShotFolder, screenShotName)
    }

    /**
     * PNG keeps the alpha channel when the generator renders with transparency; JPEG has none.
     */
    private fun extension(): String {
        return if (ModelConfiguration.isScreenshotGeneratorTransparent) {
            ".png"
        } else ".jpg"
    }

    // Lists opacity, rotation and server tags of a shade between parentheses.
    private fun detailsOfShade(shade: Shade, instanceState: InstanceState): Optional<String> {
        val props: Optional<String>
        val serverTags: List<ServerTag> = BookmarkService.serverTagService().tagsOf(shade.id())
        // Total number of entries, used to place " / " only between items, e.g. opaque, rotated
        // and one tag give 3 entries and 2 separators.
        val propsCount: Int =
            serverTags.size + (if (instanceState.isOpaque()) 1 else 0) + (if (instanceState.isRotated()) 1 else 0)
        if (propsCount > 0) {
            val opaquename = StringBuilder(20)
            opaquename.append("(")
            var itemCount = 0
            if (instanceState.isOpaque()) {
                opaquename.append(
                    Model.instance().text(Strings.RECAP_OPAQUE)
                )
                itemCount++
                if (itemCount < propsCount) {
                    opaquename.append(" / ")
                }
            }
            if (instanceState.isRotated()) {
                opaquename.append(
                    Model.instance().text(Strings.RECAP_ROTATED)
                )
                itemCount++
                if (itemCount < propsCount) {
                    opaquename.append(" / ")
                }
            }
            if (!serverTags.isEmpty()) {
                for (index in serverTags.indices) {
                    opaquename.append(serverTags[index].displayableFullName())
                    itemCount++
                    if (itemCount < propsCount) {
                        opaquename.append(" / ")
                    }
                }
            }
            // The trailing space lets several detail groups be concatenated directly, as
            // prepareShadeOrientedText does.
            opaquename.append(") ")
            props = Optional.of(opaquename.toString())
        } else {
            props = Optional.absent()
        }
        return props
    }

    // Appends the accessory tree level by level, each level preceded by the delimiter.
    private fun buildStringFromAccessories(
        stringBuilder: StringBuilder,
        configuration: Configuration?,
        accessoryList: List<Accessory>,
        delimiter: String,
        clientRef: Boolean = false,
        noDuplicates: Boolean = false
    ) {
        // Walks the tree breadth-first; configuration must be non-null whenever the list is
        // non-empty because of the !! below.
        var children = accessoryList
        while (!children.isEmpty()) {
            stringBuilder.append(delimiter)
            val nextLevelChildrens = Lists.newArrayList<Accessory>()
            // Example with delimiter "-": top-level A and B, where A has child C, appends
            // "-A_B-C".
            stringBuilder.append(referencesForParts(children, clientRef, noDuplicates))
            for (child in children) {
                nextLevelChildrens.addAll(
                    configuration!!.accessoriesOnParent(child.relationship().id())
                )
            }
            children = nextLevelChildrens
        }
    }

    /**
     * Example: accessories A,B then C, shades S1 and S2, MDM naming and a main accessory named
     * "Ouvert" give "X-A_B-C-S1_S2-O".
     */
    fun buildNameFromAccessoriesShades(
        configuration: Configuration,
        naming: String,
        clientRef: Boolean,
        noDuplicates: Boolean,
        onlyOverridable: Boolean = false,
    ): String {
        val nameBuilder = StringBuilder(100)
        nameBuilder.append("X")
        val firstLevelChildren = configuration.accessoriesOnParent(-1)
        buildStringFromAccessories(
            nameBuilder, configuration, firstLevelChildren, "-", clientRef, noDuplicates
        )
        // emptyIfNoShades is true so that a configuration without shades adds no "-" segment
        // instead of "no_shades".
        val shadeNames =
            buildNameFromShades(configuration, clientRef, noDuplicates, onlyOverridable, true)
        if (shadeNames.isNotEmpty()) {
            nameBuilder.append("-").append(shadeNames)
        }
        // The open/closed marker is read from the first top-level accessory's name; this needs at
        // least one top-level accessory, since first() throws on an empty list.
        if (naming == NAMING_MDM) {
            val accessoryList = configuration.accessoriesOnParent(-1L)
            val mainAccessory = accessoryList.first()
            // Lowercasing with the default locale and replacing 'é' lets names such as "Fermé"
            // match "ferme".
            val accessoryName =
                mainAccessory.name().lowercase(Locale.getDefault()).replace('é', 'e')
            // "ouvert" is tested first, so a name containing both words gets "-O".
            if (accessoryName.contains("ouvert")) {
                nameBuilder.append("-O")
            } else if (accessoryName.contains("ferme")) {
                nameBuilder.append("-C")
            }
        }
        if (nameBuilder.isEmpty()) {
            nameBuilder.append("nothing")
        }
        return nameBuilder.toString()
    }

    /**
     * The shades come from the configuration's shade map values, in that map's iteration order.
     */
    private fun buildNameFromShades(
        configuration: Configuration,
        clientRef: Boolean = false,
        noDuplicates: Boolean = false,
        onlyOverridable: Boolean = false,
        emptyIfNoShades: Boolean = false
    ): String {
        val shadeNames: String
        val shades = configuration.shades().values
        shadeNames = referencesForParts(shades, clientRef, noDuplicates, onlyOverridable)
        // "no_shades" marks the empty case in names unless the caller asks for an empty string.
        return if (shadeNames.isEmpty() && !emptyIfNoShades) "no_shades" else shadeNames
    }

    private fun referencesForParts(
        parts: Collection<BasePart>, clientRef: Boolean, noDuplicates: Boolean,
        onlyOverridable: Boolean = false
    ): String {
        // Applies, in this order, the overridable filter, the choice of reference, optional
        // de-duplication keeping first occurrences, then joins with "_".
        return parts
            .filter { part: BasePart ->
                if (onlyOverridable) {
                    // With onlyOverridable, a part with no parent target is dropped, as is one
                    // whose target is not overridable.
                    val parentTarget: BaseTarget = part.parentTarget<BaseTarget>().orNull() ?: return@filter false
                    return@filter parentTarget.overridable()
                }
                true
            }
            .map { part: BasePart ->
                if (clientRef) part.reference() else part.internalReference()
            }
            .let { if (noDuplicates) it.distinct() else it }
            .joinToString("_")
    }

    /**
     * Returns the sanitized "internalReference_id" of the furniture, e.g. "REF_12", as a new
     * builder that callers may extend.
     */
    fun furnitureFolder(configuration: Configuration): StringBuilder {
        val furniture: Furniture = configuration.furniture()
        return furnitureFolder(furniture)
    }

    private fun furnitureFolder(furniture: Furniture): StringBuilder {
        return StringBuilder(
            FileNameSanitizer.sanitize(furniture.internalReference() + "_" + furniture.id())
        )
    }

    /**
     * Same "internalReference_id" pattern as the furniture folder, applied to the accessory.
     */
    private fun accessoryFolder(mainObject: Accessory): StringBuilder {
        return StringBuilder(
            FileNameSanitizer.sanitize(mainObject.internalReference() + "_" + mainObject.id())
        )
    }

    /**
     * Writes reference.json holding the given reference under the external SCREENSHOTS directory,
     * inside the folder when one is given.
     */
    private fun storeJsonReference(screenShotFolder: String?, screenshotReference: String) {
        val screenshotJsonFolder: File = if (null != screenShotFolder) {
            File(
                Model.files().externalDirectoryFor(
                    ExternalDirectoryType.SCREENSHOTS
                ),
                screenShotFolder
            )
        } else {
            File(
                Model.files().externalDirectoryFor(
                    ExternalDirectoryType.SCREENSHOTS
                )
            )
        }
        // mkdirs failure is reported as an exception, which aborts the name computation for that
        // screenshot.
        if (!screenshotJsonFolder.exists() && !screenshotJsonFolder.mkdirs()) {
            throw IllegalArgumentException("Could not create json file directory : $screenshotJsonFolder")
        }
        val screenshotReferenceFile = File(screenshotJsonFolder, "reference.json")
        val jsonWriter = TalrerelJsonWriter.create()
        jsonWriter.add("reference", screenshotReference)
        Model.files().writeStringToFile(
            screenshotReferenceFile.absolutePath, jsonWriter.toJson()
        )
    }

    /**
     * Hidden label only; the other overlays call this first or set the same label themselves.
     */
    private fun prepareSimpleText(infoTexts: InfoTexts) {
        infoTexts.setVisible(false)
        infoTexts.setLabel(Model.instance().text(Strings.SCREENSHOT_OVERLAY))
    }

    /**
     * Title and subtitle go at index 0, and customer and login details are added to that same
     * entry only when the tags exist.
     */
    private fun prepareCustomerProject(infoTexts: InfoTexts, project: Project) {
        prepareSimpleText(infoTexts)
        infoTexts.setVisible(true)
        infoTexts.addTitle(0, project.name())
        infoTexts.addSubtitle(DateUtils.getDisplayableDate(project.getLastUpdateDate()))
        // Only the first tag of each category is shown.
        val customerTag: Optional<LocalTag> =
            project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        if (customerTag.isPresent) {
            infoTexts.addDetails(
                0,
                ModelConfiguration.capitalizedWithColon(Strings.SCREENSHOT_PROJECT_CUSTOMER) + " " + customerTag.get().name()
            )
        }
        val userTag: Optional<LocalTag> =
            project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
        if (userTag.isPresent) {
            infoTexts.addDetails(
                0,
                ModelConfiguration.capitalizedWithColon(Strings.SCREENSHOT_PROJECT_LOGIN) + " " + userTag.get().name()
            )
        }
    }

    /**
     * One entry per basic configuration: furniture name as title, configuration reference as
     * description, and optionally the theme.
     */
    private fun prepareFurnituresText(infoTexts: InfoTexts, project: Project, includeThemes: Boolean) {
        infoTexts.setVisible(true)
        var index = 0
        for (configuration in project.basicConfigurations()) {
            infoTexts.addTitle(index, configuration.furniture().name())
            infoTexts.addDescription(index, configuration.reference())
            if (includeThemes) {
                val themeOpt: Optional<Theme> = configuration.themeInstance().theme()
                if (themeOpt.isPresent) {
                    val theme: Theme = configuration.themeInstance().theme().get()
                    val themeName = StringBuilder(theme.name())
                    // An empty theme reference prints the bare name, e.g. "Oak", otherwise "Oak
                    // (R1)".
                    if (!theme.reference().isEmpty()) {
                        themeName.append(" (").append(theme.reference()).append(")")
                    }
                    infoTexts.addDetails(index, themeName.toString())
                }
            }
            index++
        }
        infoTexts.setLabel(Model.instance().text(Strings.SCREENSHOT_OVERLAY))
    }

    /**
     * Entry indices: each top-level shade and each accessory take one, and one extra index is
     * skipped after each configuration.
     */
    private fun prepareShadeOrientedText(infoTexts: InfoTexts, project: Project) {
        var index = 0
        prepareSimpleText(infoTexts)
        infoTexts.setVisible(true)
        for (configuration in project.basicConfigurations()) {
            // Configurations without furniture are skipped entirely and consume no index.
            if (!configuration.hasFurniture()) {
                continue
            }
            // Shades grouped by parent relationship id, with -1 for those placed on the furniture
            // itself.
            val shadesOnParents =
                configuration.shadesByParentId()
            // The title shares its index with the first shade or accessory entry that follows.
            infoTexts.addTitle(index, configuration.furniture().name())
            val mainShades = shadesOnParents[-1L]
            val mainInstanceState =
                configuration.instanceState(-1)
            // Example: 2 top-level shades and 1 accessory use indices 0, 1 and 2, and the next
            // configuration starts at 4.
            if (mainShades != null) for (shade in mainShades) {
                infoTexts.addDescription(index, shade.name())
                val shadeDetails = detailsOfShade(shade, mainInstanceState)
                if (shadeDetails.isPresent) {
                    infoTexts.addDetails(index, shadeDetails.get())
                }
                index++
            }
            // Each accessory gets one line, e.g. "Handle : Red, Blue", even when it has no shades.
            for (accessory in configuration.accessories().values) {
                val details = StringBuilder(20)
                // Collects detail groups of all shades on this accessory, already parenthesised
                // and space-terminated by detailsOfShade.
                val additionnalShadeTags = StringBuilder(30)
                details.append(accessory.name())
                val shadesOnAccessory = shadesOnParents[accessory.relationship().id()]
                val accessoryInstanceState =
                    configuration.instanceState(accessory.relationship().id())
                if (shadesOnAccessory != null) {
                    details.append(" : ")
                    for (shadeIndex in shadesOnAccessory.indices) {
                        val shade = shadesOnAccessory[shadeIndex]
                        details.append(shade.name())
                        val shadeDetails = detailsOfShade(shade, accessoryInstanceState)
                        if (shadeDetails.isPresent) {
                            additionnalShadeTags.append(shadeDetails.get())
                        }
                        // Separator goes only between shade names, not after the last.
                        if (shadeIndex < shadesOnAccessory.size - 1) {
                            details.append(", ")
                        }
                    }
                }
                infoTexts.addDescription(index, details.toString())
                // Details are added only when at least one shade on the accessory had opacity,
                // rotation or tags.
                if (additionnalShadeTags.length > 0) {
                    infoTexts.addDetails(index, additionnalShadeTags.toString())
                }
                index++
            }
            // Leaves an unused index between configurations.
            index++
        }
    }
}
