/*
 * Implements List over a growable backing array in which elements[0..count) hold the contents and
 * later slots are spare capacity. add grows the array when full; bulk adds resize once to the
 * exact needed size and then append one by one. Removing by value or through the iterator moves
 * the last element into the freed slot, so it does not keep order. The iterator reads the live
 * count and elements, so changes made during iteration show up in it.
 */
package com.talrerel.util.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class InnerArray<DataType> implements List<DataType> {
  /**
   * Backing storage; only indices below count are live, and its length is the capacity.
   */
  protected DataType[] elements;
  protected int count;

    @Override
    public Iterator iterator() {
        return newIterator();
    }

    @Override
    public void add(int index, DataType element) {

    }

  public InnerArray() {
    this(16);
  }

  public InnerArray(int size) {
    // Generic arrays cannot be created, so an Object[] is cast; its runtime type stays Object[].
    this.elements = (DataType[]) new Object[size];
  }

	/**
	 * Appends source elements start through start+count-1; e.g. size 5, start 2, count 3 gives end
	 * 5 and copies indices 2, 3, 4. The count parameter shadows the field, hence this.count for
	 * the current size. checkRange rejects start equal to the source size even when count is 0.
	 */
	public final boolean addRange(List<?extends DataType> array, int start, int count) {
		// Error check range
		int arraySize = array.size();
		int offset = start + count;
		checkRange(arraySize, start, offset);
		//We create a copy to allow insertion in inner array
		if (this.count + count > elements.length) {
			resize(this.count + count);
		}
		//Copy array data to copied one
		while (start < offset) {
			add(array.get(start));
			start++;
		}
		return true;
	}

  /**
   * Appends every element; checkRange(length, 0, length) throws for an empty array because 0 is
   * not below 0.
   */
  public final void addArray(DataType[] array) {
    int offset = array.length;
    // Error check range
    int inputOffset = 0;
    checkRange(array.length, inputOffset, offset);
    //We create a copy to allow insertion in inner array
    int arrayOffset = offset - inputOffset;
    if (count + arrayOffset > elements.length) {
      resize(count + arrayOffset);
    }
    //Copy array data to copied one
    while (inputOffset < offset) {
      add(array[inputOffset]);
      inputOffset++;
    }
  }

  /**
   * Appends the first length elements; length must not exceed array.length, and the array must be
   * non-empty.
   */
  public final void addArrayPrefix(DataType[] array, int length) {
    int offset = 0 + length;
    // Error check range
    int inputOffset = 0;
    checkRange(array.length, inputOffset, offset);
    //We create a copy to allow insertion in inner array
    int arrayOffset = offset - inputOffset;
    if (count + arrayOffset > elements.length) {
      resize(count + arrayOffset);
    }
    //Copy array data to copied one
    while (inputOffset < offset) {
      add(array[inputOffset]);
      inputOffset++;
    }
  }


  @Override
  public int indexOf(Object data) {
    if (data != null) {
      for (int i = 0; i < count; i++) {
        // Matching uses equals, which is called on the data argument; a null data argument is
        // handled by the identity scan below.
        if (data.equals(elements[i])) {
          return i;
        }
      }
    } else {
      for (int i = 0; i < count; i++) {
        if (elements[i] == null) {
          return i;
        }
      }
    }

    return -1;
  }

  @Override
  public int lastIndexOf(Object o) {
    return 0;
  }

  @Override
  public ListIterator<DataType> listIterator() {
    return null;
  }

  @Override
  public ListIterator<DataType> listIterator(int index) {
    return null;
  }

  /**
   * Copies first so that writing in reverse does not overwrite values still to be read: from
   * [a,b,c], slot 2 gets a and slot 0 gets c.
   */
  public final void reverse() {
    Object[] copy = toArray();
    for (int i = 0; i < count; i++) {
      elements[count - i - 1] = (DataType) copy[i];
    }
  }


  @Override
  public List<DataType> subList(int fromIndex, int toIndex) {
    int size = count;
    if (fromIndex < 0) {
      throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
    }
    if (toIndex > size) {
      throw new IndexOutOfBoundsException("toIndex = " + toIndex);
    }
    if (fromIndex > toIndex) {
      throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
    }

    InnerArray<DataType> sub = new InnerArray(toIndex - fromIndex);
    if (fromIndex < toIndex) {
      sub.addRange(this, fromIndex, toIndex - fromIndex);
    }
    return sub;
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return false;
  }

  @Override
  public boolean removeAll(Collection<?> collection) {
    final int initialSize = count;
    DataType[] referenceArray = elements;
    int currentPosition = initialSize;

    for (Object cObj : collection) {
      for (int index = 0; index < currentPosition; index++) {
        if (cObj.equals(referenceArray[index])) {
          //Swap last member with this one to remove and remove last member
          referenceArray[index] = referenceArray[count - 1];
          --count;
          currentPosition -= 1;
          break;
        }
      }
    }

    return currentPosition != initialSize;
  }

  @Override
  public boolean addAll(int index, Collection<? extends DataType> c) {
    if (index > count || index < 0) {
      throw new IndexOutOfBoundsException(
        "Index " + index + " is out of bounds [0," + count + "]");
    }
    Object[] a = c.toArray();
    int numNew = a.length;
    int size = count;
    if (size + numNew > elements.length) {
      resize(size + numNew);
    }
    int numMoved = count - index;
    if (numMoved > 0) {
      System.arraycopy(elements, index, elements, index + numNew, numMoved);
    }
    System.arraycopy(a, 0, elements, index, numNew);
    count += numNew;
    return numNew != 0;
  }

  @Override
  public boolean addAll(Collection<? extends DataType> data) {
    try {
      for (Object obj : data.toArray()) {
        add((DataType) obj);
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public DataType remove(int position) {
    return null;
  }

  @Override
  public boolean remove(Object data) {
    int position;
    if ((position = indexOf(data)) != -1) {
      //Swap last member with this one to remove and remove last member
      elements[position] = elements[count - 1];
      --count;
      return true;
    }
    return false;
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    for (Object obj : c) {
      if (indexOf(obj) == -1)
        return false;
    }
    return true;
  }

  @Override
  public int size() {
    return count;
  }

  @Override
  public boolean contains(Object object) {
    return indexOf(object) != -1;
  }

  @Override
  public boolean isEmpty() {
    return count == 0;
  }

  @Override
  public boolean add(DataType object) {
    if (count == elements.length) {
      resize(Math.max(8, (int) (count * 1.75f)));
    }
    elements[count++] = object;
    return true;
  }

  @Override
  public DataType get(int position) {
    if (position >= count) {
      throw new IndexOutOfBoundsException(
        "[InnerArray] : index : " + position + " is out of the array bound : " + count);
    } else {
      return elements[position];
    }
  }

  @Override
  public DataType set(int position, DataType data) {
    if (position >= count) {
      throw new IndexOutOfBoundsException(
        "[InnerArray] : index : " + position + " is out of the array bound :" + count);
    } else {
      DataType old = elements[position];
      elements[position] = data;
      return old;
    }
  }

  @Override
  public void clear() {
    for (int i = 0; i < count; i++) {
      elements[i] = null;
    }
    count = 0;
  }

  @Override
  public <T> T[] toArray(T[] array) {
    if (array.length < count) {
      array = Arrays.copyOf(array, count);
    }
    return (T[]) copyTo((DataType[]) array, count);
  }

  @Override
  public Object[] toArray() {
    DataType[] copy = (DataType[]) new Object[count];
    return copyTo(copy, count);
  }

  /**
   * Throws unless offset < inputLength, count ≤ inputLength and offset ≤ count; count here is an
   * end index, not a length.
   */
  private static void checkRange(int inputLength, int offset, int count) {
    if (offset >= inputLength || count > inputLength || offset > count) {
      throw new IndexOutOfBoundsException(
        "[InnerArray] : elements are outside of the copied array capacity.");
    }
  }

  private DataType[] copyTo(DataType[] output, int count) {

    if (output.length < 0 + count) {
      throw new IndexOutOfBoundsException(
        "[InnerArray] : Given array cannot contain InnerArray datas.");
    }
    int arrayOffset = 0;
    int inputOffset = 0;
    // With count 0 the range check is skipped, since there is nothing to copy.
    if (count > 0) {
      checkRange(this.count, inputOffset, count);
    }
    while (arrayOffset < count) {
      output[arrayOffset] = elements[inputOffset];
      arrayOffset++;
      inputOffset++;
    }
    return output;
  }

  /**
   * Sets capacity to size; a size below count drops the later elements and lowers count, e.g.
   * count 5 and resize(3) keep slots 0–2.
   */
  public final void resize(int size) {
    DataType[] tmp = (DataType[]) new Object[size];
    for (int i = 0; i < Math.min(count, size); i++) {
      tmp[i] = elements[i];
    }
    elements = tmp;
    count = Math.min(count, size);
  }

  public final InnerArrayIterator<DataType> newIterator() {
    return new InnerArrayIterator<>(this);
  }

  public static final class InnerArrayIterator<DataType> implements Iterator<DataType> {
    InnerArray<DataType> array;
    int index = 0;

    protected InnerArrayIterator(InnerArray<DataType> array) {
      this.array = array;
      this.index = 0;
    }

    @Override
    public final boolean hasNext() {
      return index < array.count;
    }

    @Override
    public final DataType next() {
      if (index >= array.count) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      return array.elements[index++];
    }

    @Override
    public final void remove() {
      if (index > array.count || index == 0) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound delete operation.");
      }
      array.elements[index - 1] = array.elements[array.count - 1];
      array.count = array.count - 1;
      index--;
    }
  }
}
