/*
 * Gives each readable book an id and a BookType, and the type decides how the id is read, for
 * example as a file path for Type_Txt.
 */
package com.ixneren.readerapi.beans;

/**
 * A book the app can open: its id and where it comes from.
 */
public interface IBookbase {

    enum BookType {
        /** A book of the reading server. */
        Type_IxneRen,
        /** A book of the Migu channel; its auto-buy flag is kept locally. */
        Type_Migu,
        /** A local TXT file; the id is the file's path. */
        Type_Txt,
        /** A gift book. */
        Type_Gift
    }

    String getBookId();

    BookType getBookType();
}
