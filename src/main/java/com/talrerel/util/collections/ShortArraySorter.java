package com.talrerel.util.collections;

import java.util.Comparator;

/**
 * Stable top-down merge sort on a primitive short array, sorting the first count entries in place.
 */
final public class ShortArraySorter {

  /**
   * Merges two primitive short arrays sorted in increasing order.
   *
   * @param output     The array in which to write the merged result, it is an input because we will reuse the same array.
   * @param left       The first input array to merge.
   * @param right      The second input array to merge.
   * @param leftCount  The number of elements which are actually used in the first input array.
   * @param rightCount The number of elements which are actually used in the second input array.
   * @param comparator the comparison function to be used when sorting the input, not null
   */
  private static void merge(final short[] output,
                            final short[] left,
                            final short[] right,
                            final int leftCount,
                            final int rightCount,
                            final Comparator<Short> comparator) {
    int leftCursor = 0;
    int rightCursor = 0;
    int mergeCursor = 0;

    while (leftCursor < leftCount && rightCursor < rightCount) {
      // Takes from the left when it is smaller or equal. Equal elements therefore come from
      // the left first, so equal keys keep their input order.
      if (comparator.compare(left[leftCursor], right[rightCursor]) <= 0) {
        output[mergeCursor] = left[leftCursor];
        ++mergeCursor;
        ++leftCursor;
      } else {
        output[mergeCursor] = right[rightCursor];
        ++mergeCursor;
        ++rightCursor;
      }
    }

    // At most one of these tail loops copies anything, because the first loop ended when one side
    // was exhausted.
    while (leftCursor < leftCount) {
      output[mergeCursor] = left[leftCursor];
      ++mergeCursor;
      ++leftCursor;
    }

    while (rightCursor < rightCount) {
      output[mergeCursor] = right[rightCursor];
      ++mergeCursor;
      ++rightCursor;
    }
  }


  public static void sort(final short[] input, final int count, final Comparator<Short> comparator) {
    // Zero or one element is already sorted; this also ends the recursion.
    if (count < 2) return;

    // For odd counts the right half is larger. Example: count 5 gives leftCount 2 and rightCount
    // 3.
    final int leftCount = count / 2;
    final int rightCount = count - leftCount;

    // Each recursion level allocates new halves, so memory churn is proportional to n log n.
    final short[] left = new short[leftCount];
    final short[] right = new short[rightCount];

    System.arraycopy(input, 0, left, 0, leftCount);
    System.arraycopy(input, leftCount, right, 0, rightCount);

    sort(left, leftCount, comparator);
    sort(right, rightCount, comparator);

    // Writes the merged result back over the first count entries of input.
    merge(input, left, right, leftCount, rightCount, comparator);
  }
}
