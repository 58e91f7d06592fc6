/*
 * Stores, as package-private static byte arrays, the char codes that AppStrings turns back into
 * text, so only code in this package can reach them. Each array is one string, read through a
 * matching AppStrings getter. Tables 01 to 12 are read by the getter with the same number, and
 * tables 13 to 30 by the getter one number higher. Entries are raw codes, not multi-byte
 * sequences: every value lies between 51 and 125, so each byte becomes exactly one char.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api;

// Each value is stored with every character shifted up by 4; AppStrings decodes them.
class EncodedValues {
    /**
     * Read by getEncodedValue01. RequestBuilder prepends this value to every endpoint path and
     * image path, unless the server.base.url property overrides it.
     */
    static byte[] encodedValue01 = {108, 120, 120, 116, 119, 62, 51, 51, 118, 105, 112, 101, 103, 120, 109, 115, 114,
            102, 115, 115, 111, 50, 103, 115, 113};

    /**
     * Tables 02 through 08 hold suffixes that RequestBuilder appends directly to the base from
     * table 01. Table 07 serves both the image and the thumbnail paths.
     */
    static byte[] encodedValue02 = {51, 101, 116, 109, 51, 104, 105, 122, 109, 103, 105, 51, 112, 115, 107, 109, 114};

    static byte[] encodedValue03 = {51, 103, 115, 113, 116, 121, 120, 105, 51, 69, 116, 109, 51, 101, 116, 116, 113,
            115, 102, 109, 120, 105, 103, 108, 99, 103, 101, 120, 105, 107, 115, 118, 125, 99, 112, 109, 119, 120, 99,
            109, 104, 105, 101, 119, 99, 118, 115, 113, 101, 114, 120, 109, 103, 99, 119, 108, 101, 125, 101, 118, 109,
            99, 101, 116, 116, 119, 50, 120, 124, 120};

    static byte[] encodedValue04 = {51, 103, 115, 113, 116, 121, 120, 105, 51, 69, 116, 109, 51, 101, 116, 116, 113,
            115, 102, 109, 120, 105, 103, 108, 99, 103, 101, 120, 105, 107, 115, 118, 125, 99, 112, 109, 119, 120, 99,
            119, 108, 101, 125, 101, 118, 109, 99, 118, 115, 113, 101, 114, 120, 109, 103, 99, 119, 108, 101, 125, 101,
            118, 109, 99, 101, 116, 116, 119, 50, 120, 124, 120};

    static byte[] encodedValue05 = {51, 101, 116, 109, 51, 119, 120, 115, 118, 125, 51, 119, 120, 115, 118, 125, 80,
            109, 119, 120, 86, 101, 114, 104, 115, 113};

    static byte[] encodedValue06 = {51, 101, 116, 109, 51, 104, 105, 122, 109, 103, 105, 51, 107, 105, 120, 123, 101,
            112, 112, 119};

    static byte[] encodedValue07 = {51, 123, 101, 112, 112, 109, 113, 101, 107, 105};

    static byte[] encodedValue08 = {51, 101, 116, 109, 51, 104, 109, 118, 105, 103, 120, 115, 118, 109, 105, 119, 51,
            107, 105, 120, 72, 109, 118, 77, 113, 101, 107, 105, 119};

    static byte[] encodedValue09 = {69, 121, 120, 108};

    static byte[] encodedValue10 = {87, 120, 101, 120, 109, 103};

    static byte[] encodedValue11 = {88, 115, 111, 105, 114};

    static byte[] encodedValue12 = {84, 101, 103, 111, 101, 107, 105};

    static byte[] encodedValue13 = {72, 105, 122, 109, 103, 105};

    /**
     * From here, many arrays are final, so the field cannot be reassigned, though its entries
     * still can be. Tables 14 to 19, read by getEncodedValue15 to 20, serve as parameter names in
     * RequestBuilder's list and single-item builders.
     */
    static final byte[] encodedValue14 = {103, 101, 120, 105, 107, 115, 118, 125, 99, 109, 104};

    static final byte[] encodedValue15 = {120, 125, 116, 105};

    static final byte[] encodedValue16 = {112, 105, 114};

    static final byte[] encodedValue17 = {119, 120, 101, 118, 120};

    static final byte[] encodedValue18 = {120, 109, 113, 105};

    static final byte[] encodedValue19 = {114, 115, 120, 99, 109, 114, 99, 109, 104, 119};

    /**
     * Tables 20 and 21 come out of getEncodedValue21 and getEncodedValue22. They are sent as fixed
     * parameter values rather than as names.
     */
    static final byte[] encodedValue20 = {118, 101, 114, 104, 115, 113};

    static final byte[] encodedValue21 = {101, 112, 112};

    /**
     * Tables 22 and 23, read via getEncodedValue23 and getEncodedValue24, name the two parameters
     * found only in buildSingleParams.
     */
    static byte[] encodedValue22 = {104, 109, 118, 105, 103, 120, 115, 118, 125};

    static byte[] encodedValue23 = {109, 119, 99, 110, 119, 115, 114};

    /**
     * Tables 24 to 30 supply the seven parameter names of buildAppParams, through
     * getEncodedValue25 to getEncodedValue31.
     */
    static final byte[] encodedValue24 = {101, 116, 116, 99, 109, 104};

    static final byte[] encodedValue25 = {101, 116, 116, 99, 114, 101, 113, 105};

    static final byte[] encodedValue26 = {101, 116, 116, 99, 122, 105, 118, 119, 109, 115, 114};

    static final byte[] encodedValue27 = {101, 116, 116, 99, 119, 120, 115, 118, 105};

    static byte[] encodedValue28 = {104, 105, 122, 109, 103, 105, 99, 109, 104};

    static final byte[] encodedValue29 = {115, 119, 99, 122, 105, 118, 119, 109, 115, 114};

    static final byte[] encodedValue30 = {104, 105, 122, 109, 103, 105, 99, 120, 115, 111, 105, 114};

    }
