/*
 * Holds one slot per environment kind: a room configuration, a single server capture, an ordered
 * list of user captures, and a single white page capture and draft. The type field selects which
 * slot is in use. Setting the type neither clears nor checks the other slots, so the content of
 * inactive kinds stays until it is cleared. currentBaseCapture reads the slot that matches the
 * type, and copy builds a separate manager from every slot.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;
import com.talrerel.osmose.core.model.objects.server.ServerCapture;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Where a project's furniture is shown: nowhere, a 3D room, a photo from the server, the user's
 * photos, or a white page photo (or its draft). Each kind keeps its own content; the type tells
 * which one is in use.
 */
public class EnvironmentManager implements Serializable {
    /**
     * Starts as NONE, so currentBaseCapture returns absent until a type is set.
     */
    private EnvironmentType type = EnvironmentType.NONE;
    private final Room room = new Room();
    private final SingleCapture<ServerCapture> serverCaptures = new SingleCapture<>();
    private final MultipleCaptures<UserCapture> userCaptures = new MultipleCaptures<>();
    private final SingleCapture<WhitePageCapture> whitePageCaptures = new SingleCapture<>();
    private final SingleCapture<WhitePageCapture> whitePageDraft = new SingleCapture<>();

    public final EnvironmentType type() {
        return type;
    }

    public final void setType(final EnvironmentType type) {
        this.type = type;
    }

    public final Room room() {
        return room;
    }

    public final SingleCapture<ServerCapture> serverCaptures() {
        return serverCaptures;
    }

    public final MultipleCaptures<UserCapture> userCaptures() {
        return userCaptures;
    }

    public final SingleCapture<WhitePageCapture> whitePageCaptures() {
        return whitePageCaptures;
    }

    public final SingleCapture<WhitePageCapture> whitePageDraft() {
        return whitePageDraft;
    }

    /** The user photo shown for the current type: the first user capture, or the white page. */
    public final Optional<BaseCapture> currentBaseCapture() {
        // Only the three user photo types map to a BaseCapture; any other type, NONE included,
        // falls to default and gives absent.
        switch (type) {
            case USER_CAPTURE:
                // fromNullable over orNull widens the Optional of a subclass to Optional of
                // BaseCapture, since Optional's type parameter is invariant and cannot be cast
                // directly.
                return Optional.<BaseCapture>fromNullable(userCaptures.first().orNull());
            case WHITEPAGE_CAPTURE:
                return Optional.<BaseCapture>fromNullable(whitePageCaptures.capture().orNull());
            case WHITEPAGE_DRAFT:
                return Optional.<BaseCapture>fromNullable(whitePageDraft.capture().orNull());
            default:
                return Optional.absent();
        }
    }

    /** A copy holding copies of the user photos; the room configuration is copied too. */
    public final EnvironmentManager copy() {
        final EnvironmentManager copy = new EnvironmentManager();
        copy.type = type;
        // A room with no configuration stays null in the copy; otherwise the copy gets its own
        // copied configuration, so edits to one room do not reach the other.
        if (!room.isEmpty()) {
            copy.room.set(room.configuration().copy());
        }
        // The server capture is handed over as the same Optional, so both managers share it; only
        // the user and white page captures get copies of their own.
        copy.serverCaptures.set(serverCaptures.capture());
        // Copies are added in source order, so the copy's first() matches the source's and
        // currentBaseCapture gives the same photo.
        for (final UserCapture capture : userCaptures.all()) {
            copy.userCaptures.add(capture.copy());
        }
        // Absent captures are skipped, leaving the copy's slot absent as it starts, since set(T)
        // cannot take a missing value.
        if (whitePageCaptures.capture().isPresent()) {
            copy.whitePageCaptures.set(whitePageCaptures.capture().get().copy());
        }
        if (whitePageDraft.capture().isPresent()) {
            copy.whitePageDraft.set(whitePageDraft.capture().get().copy());
        }
        return copy;
    }

    /** The configuration of a 3D room. */
    public static final class Room implements Serializable {
        private Configuration configuration;

        public boolean isEmpty() {
            return configuration == null;
        }

        public Configuration configuration() {
            return configuration;
        }

        public void set(final Configuration configuration) {
            this.configuration = configuration;
        }

        public void clear() {
            configuration = null;
        }
    }

    /** At most one capture. */
    public static final class SingleCapture<T> implements Serializable {
        private Optional<T> capture = Optional.absent();

        public boolean isEmpty() {
            return !capture.isPresent();
        }

        public Optional<T> capture() {
            return capture;
        }

        /**
         * Optional.of throws on null, so this overload requires a capture; use clear or the
         * Optional overload to empty the slot.
         */
        public void set(final T capture) {
            this.capture = Optional.of(capture);
        }

        /**
         * Takes the Optional as given, so passing absent empties the slot just like clear.
         */
        public void set(final Optional<T> capture) {
            this.capture = capture;
        }

        public void clear() {
            capture = Optional.absent();
        }
    }

    /** Captures in the order they were added. */
    public static final class MultipleCaptures<T> implements Serializable {
        private final List<T> captures = Lists.newArrayList();

        public boolean isEmpty() {
            return captures.isEmpty();
        }

        public List<T> all() {
            // Callers get a read-only view that still reflects later add and clear calls.
            return Collections.unmodifiableList(captures);
        }

        public Optional<T> first() {
            return captures.isEmpty() ? Optional.<T>absent() : Optional.of(captures.get(0));
        }

        public void add(final T capture) {
            captures.add(capture);
        }

        public void add(final Collection<? extends T> added) {
            captures.addAll(added);
        }

        public void clear() {
            captures.clear();
        }
    }
}
