package com.talrerel.osmose.visualization.gdxengine.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The queue runs each command once its delay has passed and keeps the last 20 for undo. */
public class CommandQueueTest {

  private static final class Step extends Command {
    int runs;

    Step() {
      super(null);
    }

    @Override
    protected void doExecute() {
      runs++;
    }

    @Override
    protected void doUndo() {}
  }

  @Test
  public void delayedCommandsRunAfterTheirFlushesAndUndoKeepsTheLastTwenty() {
    final CommandQueue queue = new CommandQueue();
    queue.undoable = true;
    final CommandFactory factory = new CommandFactory(queue);
    final Step late = new Step();
    late.delay = 2;
    factory.enqueue(late);
    final Step[] steps = new Step[21];
    for (int i = 0; i < steps.length; i++) {
      factory.enqueue(steps[i] = new Step());
    }
    queue.flush();
    queue.flush();
    assertEquals(0, late.runs);
    assertEquals(1, steps[20].runs);
    queue.flush();
    assertEquals(1, late.runs);
    assertTrue(queue.queue.isEmpty());
    // The oldest commands leave the undo stack; the last one run is undone first.
    assertEquals(20, queue.undoStack.size());
    assertSame(late, queue.undoStack.peek());
    assertFalse(queue.undoStack.contains(steps[0]));
    assertFalse(queue.undoStack.contains(steps[1]));
  }
}
