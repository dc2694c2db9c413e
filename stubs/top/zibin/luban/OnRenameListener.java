/*
 * Stand-in for the Luban image compressor's rename hook (top.zibin.luban), which no registry serves.
 */
package top.zibin.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
