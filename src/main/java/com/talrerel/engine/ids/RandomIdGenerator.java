package com.talrerel.engine.ids;

/**
 * The {@link String}[A-Z; 0-9; a-z] random generator.
 */
public final class RandomIdGenerator {
  /**
   * The alphabet to use for id generation.
   */
  private static final char ALPHABET[] =
    "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

  /**
   * Generates a random id (10 chars), (62^10) = 8.39 . 10^17 possibilities. Uses A-Z,
   * 0-9 and a-z alphabet case sensitive.
   *
   * @return {@link String} id a random id ({@link String} 10 chars)
   */
  public static String generateId () {
    // The length is fixed at 10 characters, so there are 62^10 possible ids.
    final char[] buffer = new char[10];
    final int range = ALPHABET.length;

    if (range > ALPHABET.length)
      throw new IllegalArgumentException ();

    // Generate <length> chars
    for (int i = 0; i < buffer.length; ++i)
      buffer[i] = ALPHABET[(int) (Math.random () * range)];

    return new String (buffer);
  }
}
