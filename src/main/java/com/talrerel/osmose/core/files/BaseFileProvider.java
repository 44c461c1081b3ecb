package com.talrerel.osmose.core.files;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.io.Files;
import com.talrerel.osmose.core.model.application.FileApp;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.objects.server.Document;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The file access every platform shares: documents are kept in the file cache (the CACHE
 * directory), the other private directories stand beside it under their type's name. The platform
 * gives the shared directories and the download itself.
 */
public abstract class BaseFileProvider implements FileApp {

    private final File fileCache;

    protected BaseFileProvider(final File fileCache) {
        this.fileCache = fileCache;
    }

    @Override
    public String directoryFor(final DirectoryType directoryType) {
        final File directory = directoryType == DirectoryType.CACHE ? this.fileCache
                : new File(this.fileCache.getParentFile(), directoryType.name().toLowerCase(Locale.ENGLISH));
        return directory.getAbsolutePath();
    }

    @Override
    public String fileFor(final DirectoryType directoryType, final String filePattern) {
        return new File(FileManager.directoryFor(directoryType), filePattern).getAbsolutePath();
    }

    @Override
    public String externalFileFor(final ExternalDirectoryType externalDirectoryType, final String filePattern) {
        return new File(externalDirectoryFor(externalDirectoryType), filePattern).getAbsolutePath();
    }

    /** The names of the directory's files matching the pattern (a regular expression). */
    @Override
    public List<String> listFiles(final String directory, final String pattern) {
        final List<String> names = new ArrayList<>();
        final String[] all = new File(directory).list();
        if (all != null) {
            for (final String name : all) {
                if (name.matches(pattern)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /** Deletes the file, or the directory with all it holds. */
    @Override
    public void delete(final String filePath) {
        FileManager.delete(new File(filePath));
    }

    @Override
    public void deleteIfExist(final Optional<String> filePath) {
        FileManager.deleteFileIfExist(filePath);
    }

    @Override
    public Optional<String> fileIfExist(final Optional<String> filePath) {
        final Optional<File> file = FileManager.fileIfExist(filePath);
        return file.isPresent() ? Optional.of(file.get().getAbsolutePath()) : Optional.<String>absent();
    }

    @Override
    public void clearFileCache() {
        FileManager.clearFileCache();
    }

    /**
     * Moves the new local file to its destination, in place of the previous one; without a new
     * file, the previous one stays.
     */
    @Override
    public Optional<String> updateUniqueFile(final Optional<String> targetDirectory,
                                             final Optional<String> localFile, final String remoteURL) {
        if (!localFile.isPresent()) {
            return targetDirectory;
        }
        if (targetDirectory.isPresent() && !targetDirectory.get().equals(remoteURL)) {
            delete(targetDirectory.get());
        }
        if (!localFile.get().equals(remoteURL)) {
            try {
                final File destination = new File(remoteURL);
                destination.delete();
                Files.move(new File(localFile.get()), destination);
            } catch (final IOException error) {
                throw new UncheckedIOException(error);
            }
        }
        return Optional.of(remoteURL);
    }

    @Override
    public String copyFile(final String srcDirectory, final String destinationFilename) {
        return FileManager.copyFile(srcDirectory, destinationFilename);
    }

    @Override
    public void writeStringToFile(final String file, final String content) {
        try {
            Files.asCharSink(new File(file), Charsets.UTF_8).write(content);
        } catch (final IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** The path of the named file in the directory. */
    @Override
    public String file(final String remoteURL, final String fileName) {
        return new File(remoteURL, fileName).getAbsolutePath();
    }

    /**
     * The document's local path; with allowDownload, the file is downloaded when missing, else the
     * path is given as it would be.
     */
    @Override
    public String file(final Document document, final boolean allowDownload) {
        if (allowDownload) {
            return file(document).orNull();
        }
        final Optional<File> file = FileManager.fileInDocumentFolder(document);
        return file.isPresent() ? file.get().getAbsolutePath() : null;
    }

    /** The document's local file, downloaded when missing; absent when the document has no url. */
    @Override
    public Optional<String> file(final Document document) {
        try {
            final Optional<File> file = FileManager.downloadFile(FileManager.convertForDownload(document), false);
            return file.isPresent() ? Optional.of(file.get().getAbsolutePath()) : Optional.<String>absent();
        } catch (final IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** The document's local path, the file being downloaded or not. */
    @Override
    public String fileNoDownload(final Document target3DFile) {
        return file(target3DFile, false);
    }

    @Override
    public String filePathOrUrl(final Document target3DFile) {
        return FileManager.filePathOrUrl(target3DFile);
    }
}
