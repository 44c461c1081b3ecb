package com.talrerel.osmose.core.controller.exceptions;

import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class ExceptionCleanerTest {

    @Test
    public void peelsOnlyPlainRuntimeAndExecutionWrappers() {
        IOException cause = new IOException("disk");
        assertSame(cause, ExceptionCleaner.unwrapThrowable(
                new RuntimeException(new ExecutionException(new RuntimeException(cause)))));

        // A subclass of RuntimeException is an error of its own and is kept with its cause.
        IllegalStateException subclass = new IllegalStateException(cause);
        assertSame(subclass, ExceptionCleaner.unwrapThrowable(new RuntimeException(subclass)));

        // A wrapper without a cause is all there is.
        RuntimeException bare = new RuntimeException("bare");
        assertSame(bare, ExceptionCleaner.unwrapThrowable(bare));
    }
}
