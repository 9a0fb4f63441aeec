package com.raldetro.lanrivik_card.zip;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for writing and reading zip files. Entry names are kept as they are (UTF-8 in the
 * archive, as ZipInputStream reads them); entry comments are re-encoded between 8859_1 and GB2312.
 */
public class ZipTools {
    /**
     * 1024 * 1024 = 1,048,576 bytes. zipFile allocates a buffer of this size twice for every file,
     * once for the array and once for the stream.
     */
    private static final int BUFF_SIZE = 1024 * 1024; //1M Byte

    /**
     * 批量压缩文件
     *
     * @param resFileList 要压缩的文件（夹）列表
     * @param zipFile     生成的压缩文件
     * @throws IOException 当压缩过程出错时抛出
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        // Each listed file or folder becomes a top-level entry under its own name. If two listed
        // items share a name, ZipOutputStream throws a ZipException for the duplicate entry.
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile), BUFF_SIZE));
        for (File resFile : resFileList) {
            zipFile(resFile, zipout, "");
        }
        zipout.close();
    }

    /**
     * 批量压缩文件，并写入压缩包注释
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile, String password) throws IOException {
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile), BUFF_SIZE));
        for (File resFile : resFileList) {
            zipFile(resFile, zipout, "");
        }
        // The comment is written into the archive's end record by close(), so it has to be set
        // before closing. The value is only stored as a plain comment; the entries are not
        // encrypted.
        zipout.setComment(password);
        zipout.close();
    }

    /**
     * 解压缩一个文件
     *
     * @param zipFile    压缩文件
     * @param folderPath 解压缩的目标目录
     * @throws Exception 当解压缩过程出错时抛出
     */
    public static void UnZipFolder(File zipFile, String folderPath) throws Exception {
        // Extracts into folderPath + ".TEMP" first, for example "/data/x.TEMP" for "/data/x". It
        // then renames that folder onto folderPath, so folderPath appears only after every entry
        // has been written. A folderPath that already exists cannot be renamed onto, so it is
        // extracted into directly, and files of the same name in it are replaced.
        File desDir = new File(folderPath);
        String extractPath = desDir.exists() ? folderPath : folderPath + ".TEMP";
        FileInputStream inputStream = new FileInputStream(zipFile);
        ZipInputStream zipIn = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        String entryName = "";
        File tempDir = new File(extractPath);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        while ((zipEntry = zipIn.getNextEntry()) != null) {
            entryName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                entryName = entryName.substring(0, entryName.length() - 1);
                File folder = new File(extractPath + File.separator + entryName);
                // 跳过指向解压目录之外的条目
                if (!isInsideDir(tempDir, folder)) {
                    continue;
                }
                folder.mkdirs();
            } else {
                Log.i("tag", extractPath + File.separator + entryName);
                File file = new File(extractPath + File.separator + entryName);
                // 跳过指向解压目录之外的条目
                if (!isInsideDir(tempDir, file)) {
                    continue;
                }
                if (!file.exists()) {
                    Log.i("tag", "Create the file:" + extractPath + File.separator
                            + entryName);
                    Log.i("tag", file.getParentFile().getPath());
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }else {
                    file.delete();
                }
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[2048];
                // 读取（字节）字节到缓冲区
                while ((len = zipIn.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        tempDir.renameTo(desDir);
        zipIn.close();
    }

    /**
     * 解压文件名包含指定字符串的条目
     *
     * @param zipFile     压缩文件
     * @param folderPath  解压缩的目标目录
     * @param filePattern 条目名需包含的字符串
     * @return 解压出的文件列表
     */
    public static ArrayList<File> upZipSelectedFile(File zipFile, String folderPath, String filePattern) throws ZipException, IOException {
        // The match is a plain substring test on the raw entry name. ".mp3" matches both "a/b.mp3"
        // and "a/b.mp3.bak".
        ArrayList<File> files = new ArrayList<File>();
        File uzPath = new File(folderPath);
        if (!uzPath.exists()) {
            uzPath.mkdir();
        }
        ZipFile zf = new ZipFile(zipFile);
        for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            if (entry.getName().contains(filePattern)) {
                InputStream in = zf.getInputStream(entry);
                String desPath = folderPath + File.separator + entry.getName();
                File desFile = new File(desPath);
                // 跳过指向解压目录之外的条目
                if (!isInsideDir(uzPath, desFile)) {
                    in.close();
                    continue;
                }
                if (!desFile.exists()) {
                    File fileParentDir = desFile.getParentFile();
                    if (!fileParentDir.exists()) {
                        fileParentDir.mkdirs();
                    }
                    desFile.createNewFile();
                }
                OutputStream out = new FileOutputStream(desFile);
                byte buffer[] = new byte[BUFF_SIZE];
                int realLength;
                while ((realLength = in.read(buffer)) > 0) {
                    out.write(buffer, 0, realLength);
                }
                in.close();
                out.close();
                files.add(desFile);
            }
        }
        return files;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator stops "/data/out2/f"
     * from counting as inside "/data/out". The directory itself counts as inside.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
    }

    /**
     * 返回zip文件中的所有文件名
     *
     * @param zipFile 压缩文件
     * @return 返回zip文件中的所有文件名的列表
     * @throws ZipException 压缩格式有误时抛出
     * @throws IOException  IO操作有误时抛出
     */
    public static ArrayList<String> getEntriesNames(File zipFile) throws ZipException, IOException {
        ArrayList<String> entryNames = new ArrayList<String>();
        Enumeration<?> entries = getEntriesEnumeration(zipFile);
        while (entries.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            entryNames.add(getEntryName(entry));
        }
        return entryNames;
    }

    /**
     * 返回zip文件中的所有文件的枚举对象
     *
     * @param zipFile 压缩文件
     * @return Zip文件中所有的ZipEntries的枚举对象
     * @throws ZipException ZIP格式有误时抛出
     * @throws IOException  IO操作有误时抛出
     */
    public static Enumeration<?> getEntriesEnumeration(File zipFile) throws ZipException, IOException {
        // The returned enumeration reads from the ZipFile opened here.
        ZipFile zf = new ZipFile(zipFile);
        return zf.entries();
    }

    /**
     * 取得压缩文件对象中的注释内容
     *
     * @param entry ZIP文件中的每个文件对象
     * @return 压缩文件对象中的注释内容
     * @throws UnsupportedEncodingException 不支持的编码格式异常
     */
    public static String getEntryComment(ZipEntry entry) throws UnsupportedEncodingException {
        // Only for entries that carry a comment. getComment returns null otherwise, and this call
        // throws.
        return new String(entry.getComment().getBytes("GB2312"), "8859_1");
    }

    /**
     * 取得压缩文件对象的文件名
     *
     * @param entry ZIP文件中的文件对象
     * @return 压缩文件对象中的文件名
     * @throws UnsupportedEncodingException 不支持的编码格式异常
     */
    public static String getEntryName(ZipEntry entry) throws UnsupportedEncodingException {
        return entry.getName();
    }

    /**
     * 压缩文件和文件夹
     *
     * @param file     当前文件或者目录
     * @param zipout   压缩的目标文件
     * @param rootPath 压缩包内的父路径
     * @throws IOException 当压缩过程出错时抛出
     */
    private static void zipFile(File file, ZipOutputStream zipout, String rootPath) throws FileNotFoundException, IOException {
        // A separator is added only below the top level, so "docs" stays "docs" and its child
        // becomes "docs/a.txt".
        rootPath = rootPath + (rootPath.trim().length() == 0 ? "" : File.separator) + file.getName();
        if (file.isDirectory()) {//如果是文件夹，则使用递归
            // An empty folder has no children, so it produces no entry and is not kept in the
            // archive.
            File[] fileList = file.listFiles();
            for (File aFiles : fileList) {
                zipFile(aFiles, zipout, rootPath);
            }
        } else {//如果是文件则压缩该文件
            byte[] buffer = new byte[BUFF_SIZE];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), BUFF_SIZE);
            ZipEntry entry = new ZipEntry(rootPath);
            zipout.putNextEntry(entry);
            int realLength;
            while ((realLength = bis.read(buffer)) != -1) {
                zipout.write(buffer, 0, realLength);
            }
            bis.close();
            zipout.flush();
            // Each entry must be closed before putNextEntry starts the next one.
            zipout.closeEntry();
        }
    }
}
