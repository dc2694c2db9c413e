/*
 * Empty subclass of the androidx FileProvider that inherits all its behavior unchanged.
 */
package cc.mirovio.scholar.H5Page;

public class FileProvider extends androidx.core.content.FileProvider {
}
