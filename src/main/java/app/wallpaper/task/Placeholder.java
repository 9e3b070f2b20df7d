/*
 * Declares an empty public class with no fields or methods.
 */
package app.wallpaper.task;

public class Placeholder {
}
