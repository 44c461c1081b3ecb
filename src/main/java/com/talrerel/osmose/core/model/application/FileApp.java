/*
 * Declares the file operations the model relies on: resolving paths by directory type, listing,
 * copying, writing, deleting and downloading files, and resolving documents to paths or URLs. Many
 * parameters and results are Optional so callers can pass or receive an absent path.
 */
package com.talrerel.osmose.core.model.application;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.objects.server.Document;

import java.io.IOException;
import java.util.List;

public interface FileApp {

    String fileFor(DirectoryType directoryType, String filePattern);

    List<String> listFiles(String directory, String pattern);

    String externalFileFor(ExternalDirectoryType externalDirectoryType, String filePattern);

    void delete(String filePath);

    /**
     * Takes an Optional path, so an absent path can be passed directly.
     */
    void deleteIfExist(Optional<String> filePath);

    Optional<String> fileIfExist(Optional<String> filePath);

    void clearFileCache();

    Optional<String> updateUniqueFile(Optional<String> targetDirectory,
                                      Optional<String> localFile, String remoteURL);

    String externalDirectoryFor(ExternalDirectoryType externalDirectoryType);

    String copyFile(String srcDirectory, String destinationFilename);

    void writeStringToFile(String file, String content);

    String file(final String remoteURL, final String fileName);

    /**
     * Overloads: by URL and file name, by document with a download flag, and by document returning
     * an Optional.
     */
    String file(Document document, final boolean allowDownload);

    Optional<String> file(Document document);

    /**
     * The only method here that declares IOException, so callers must handle its failure.
     */
    void download(
            Optional<Long> size,
            String externalDirectory,
            String fileName
    ) throws IOException;

    String directoryFor(DirectoryType directoryType);

    String fileNoDownload(Document target3DFile);

    String filePathOrUrl(Document target3DFile);
}
