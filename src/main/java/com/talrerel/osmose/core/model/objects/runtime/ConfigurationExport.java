/*
 * Builds ExportItem descriptions for writing a configuration's model files and photos into a
 * downloads folder. exportData picks the folder name and the root photos, then generateItems walks
 * the structure depth-first. Each model becomes an item holding its document file paths, and each
 * accessory or shade on the parent becomes a child item in one subfolder per matching target.
 * ExportItem accumulates a text listing of the item reference and each subfolder-to-target
 * mapping.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.util.FileNameSanitizer;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ConfigurationExport implements Serializable {
    private static final String ACCESSORY_PREFIX = "accessory_";
    private static final String SHADE_PREFIX = "shade_";

    private final Configuration configuration;

    public static List<ExportItem> exportDataFor(final Configuration configuration,
                                                 final String folderNameOverride,
                                                 final String folderNameSuffix,
                                                 final boolean isOsmillis) {
        return new ConfigurationExport(configuration).exportData(
                folderNameOverride,
                folderNameSuffix,
                isOsmillis
        );
    }

    private ConfigurationExport(final Configuration configuration) {
        this.configuration = configuration;
    }

    private List<ExportItem> exportData(String folderNameOverride,
                                        final String folderNameSuffix,
                                        final boolean isOsmillis) {
        // A null override falls back to the furniture's internal reference, or to "noref" when
        // that reference is empty.
        if (folderNameOverride == null) {
            if (configuration.furniture().internalReference().isEmpty()) {
                folderNameOverride = "noref";
            } else {
                folderNameOverride = configuration.furniture().internalReference();
            }
        }

        final List<Photo> photos;
        // In this mode at most one photo is exported: that of the first accessory on parent -1, if
        // it has one.
        if (isOsmillis) {
            final List<Accessory> accessories = this.configuration.accessoriesOnParent(-1);
            if (!accessories.isEmpty()) {
                final Accessory parent = accessories.get(0);
                if (parent.photo().isPresent()) {
                    photos = Lists.newArrayList(parent.photo().get());
                } else {
                    photos = Collections.emptyList();
                }
            } else {
                photos = Collections.emptyList();
            }
        } else {
            photos = configuration.furniture().photos();
        }

        final String mainFolder = Model.files().externalFileFor(
                ExternalDirectoryType.DOWNLOADS,
                folderNameOverride
        );
        final List<ExportItem> exportItems = Lists.newArrayList();
        generateItems(
                exportItems,
                configuration.structure().getReference(),
                configuration.structure(),
                Optional.fromNullable(-1L),
                mainFolder,
                photos,
                folderNameSuffix
        );
        return exportItems;
    }

    private void generateItems(final List<ExportItem> items,
                               final String itemReference,
                               final Modelable model,
                               final Optional<Long> parentId,
                               final String exportFolder,
                               final List<Photo> photos,
                               final String folderNameSuffix
    ) {
        final List<BasePart> children = Lists.newArrayList();
        if (parentId.isPresent()) {
            final long id = parentId.get();
            children.addAll(configuration.accessoriesOnParent(id));
            children.addAll(configuration.shadesOnParent(id));
        }

        final ExportItem exportItem = new ExportItem(exportFolder, itemReference);
        for (final Document document : model.models()) {
            // The file path is replaced by the suffix string itself only when a suffix is given
            // and the document has fileable type "structure" and file type "model"; every other
            // document keeps its path.
            if (folderNameSuffix == null || !document.fileableType().equals("structure")
                || !document.fileType().equals(
                    "model")) {
                exportItem.files.add(Model.files().file(document, false));
            } else {
                exportItem.files.add(folderNameSuffix);
            }
        }

        // Sorts the passed list in place. Children pass an empty list, so only the root item gets
        // photos.
        Collections.sort(photos);
        for (final Photo photo : photos) {
            exportItem.photos.add(Model.files().file(photo.asDocument(), false));
        }

        // Each item is added before its children, so the list is in pre-order.
        items.add(exportItem);

        for (final BasePart child : children) {
            // A child is exported once per matching target, so a child with three targets yields
            // three items in three subfolders.
            final List<String> matchings = child.relationship().location().targetsFor3D;
            final String prefix;
            final Optional<Long> childId;
            if (child.partType().equals(ModelType.accessory)) {
                prefix = ACCESSORY_PREFIX;
                // Only accessories pass an id to the recursion; shades get none, so nothing is
                // listed beneath a shade.
                childId = Optional.fromNullable(child.relationship().id());
            } else {
                prefix = SHADE_PREFIX;
                childId = Optional.absent();
            }

            for (final String matching : matchings) {
                // The sanitized prefixed name is both the child's subfolder name and the left side
                // of the mapping line written to this item's content.
                final String matchingFileName = FileNameSanitizer.sanitize(
                        prefix + matching);
                exportItem.addMatchingFor(matchingFileName, matching);

                final String childFolder = Model.files().file(
                        exportFolder,
                        matchingFileName
                );
                generateItems(
                        items,
                        child.reference(),
                        child,
                        childId,
                        childFolder,
                        Collections.emptyList(),
                        folderNameSuffix
                );
            }
        }
    }

    /**
     * files is a HashSet, so duplicate paths collapse and their order is lost, while photos keeps
     * the sorted order.
     */
    public static class ExportItem {
        public final Set<String> files;
        public final List<String> photos;

        private final StringBuilder fileContent;

        public final String folder;
        public final String photosFolder;
        public final String fileName;

        private ExportItem(final String folder, final String name) {
            this.files = Sets.newHashSet();
            this.photos = new ArrayList<>();
            this.fileContent = new StringBuilder(150);
            this.folder = folder;
            this.photosFolder = folder + "/_images";
            // The file name wraps the sanitized reference in "__" and ".txt", while the first
            // content line keeps the reference unsanitized.
            this.fileName = "__" + FileNameSanitizer.sanitize(name) + ".txt";

            fileContent.append("item_reference : ").append(name).append('\n');
        }

        /**
         * Appends one line of the form "fileName -> matching".
         */
        private void addMatchingFor(final String fileName, final String matching) {
            fileContent.append(fileName)
                    .append(" -> ")
                    .append(matching)
                    .append('\n');
        }

        public final String fileContent() {
            return fileContent.toString();
        }

        public final boolean hasPhotos() {
            return !photos.isEmpty();
        }
    }
}
