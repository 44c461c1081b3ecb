/*
 * Base for both renderers: keeps created representations in insertion order and runs update and
 * dispose over them. Subclasses supply getFactory to map a key to a factory.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers;

import com.talrerel.util.collections.InnerArray;
import java.util.Iterator;

public abstract class RepresentationRegistry<Key, Value extends Representation> {

  protected InnerArray<Value> representations = new InnerArray<>();

  @SuppressWarnings("unchecked")
  public final <Instance extends Value> Instance create(final Key key) {
    // With the factory maps in the subclasses shown, an unregistered key yields a null factory and
    // a NullPointerException here, before anything is added.
    final Value object = this.<Instance>getFactory(key).createNewRepresentation();
    representations.add(object);
    return (Instance) object;
  }

  public final void remove(final Value entry) {
    // The entry is disposed only when remove reports it was held here.
    if (representations.remove(entry)) {
      entry.dispose();
    }
  }

  public final void update() {
    Iterator<Value> iterator = representations.newIterator();
    while (iterator.hasNext()) {
      iterator.next().update();
    }
  }

  public void resize(int width, int height) {
    Iterator<Value> iterator = representations.newIterator();
    while (iterator.hasNext()) {
      iterator.next();
    }
  }

  public void disposeAll() {
    Iterator<Value> iterator = representations.newIterator();
    while (iterator.hasNext()) {
      iterator.next().dispose();
    }
    // Cleared after disposal, so the registry can be reused empty.
    representations.clear();
  }

  abstract Factory<Value> getFactory(Key key);

  /** Creates new entities. */
  @FunctionalInterface
  public interface Factory<DataType> {
    DataType createNewRepresentation();
  }
}
