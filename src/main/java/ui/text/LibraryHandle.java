package ui.text;

/** The engine library that SpannedText.getLibraryFile locates. */
public final class LibraryHandle {
}
