package com.talletia.backup.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.talletia.backup.mmi.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.talletia.backup.cloudbackup.archive.AesCrypto;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.data.ApkInfo;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app data tar is unpacked with "tar -xf -C /", so its entries start with the folder's name. */
    @Test
    public void archiveNamesEntriesFromTheFolderItself() throws Exception {
        File data = tmp.newFolder("data");
        File prefs = new File(data, "com.example/shared_prefs");
        prefs.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(prefs, "a.xml"));
        out.write("<map/>".getBytes("UTF-8"));
        out.close();
        File tar = new File(tmp.getRoot(), "app.tar");

        TarToolUtils.archive(data.getPath(), tar.getPath());

        List<String> names = new ArrayList<String>();
        long size = -1;
        TarInputStream in = new TarInputStream(new FileInputStream(tar));
        for (TarEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            names.add(e.getName());
            if (e.getName().endsWith("a.xml")) {
                size = e.getSize();
            }
        }
        in.close();
        assertEquals("[data/, data/com.example/, data/com.example/shared_prefs/, data/com.example/shared_prefs/a.xml]",
                names.toString());
        assertEquals(6, size);
    }

    /** Apps and contacts are listed in pinyin order, so Chinese names sort with Latin ones. */
    @Test
    public void pinyinSpellsChineseNamesInLatinLetters() {
        HanziToPinyin pinyin = HanziToPinyin.getInstance();
        assertEquals("zhang san", pinyin.getFullPinYin("张三"));
        assertEquals("Anna", pinyin.getFullPinYin("Anna"));
        assertEquals(true, pinyin.getFullPinYin("李四").compareToIgnoreCase(pinyin.getFullPinYin("王五")) < 0);
    }

    /** Infos equal by package and version hash alike, whether or not they carry a name. */
    @Test
    public void equalApkInfosHashAlike() {
        ApkInfo a = new ApkInfo(), b = new ApkInfo();
        a.setPackageName("com.example");
        b.setPackageName("com.example");
        b.setApkName("Notes");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }

    /** A string is enciphered block by block into the same bytes as in one go. */
    @Test
    public void processStringEnciphersTheWholeString() throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes("ASCII"), "AES"));
        byte[] whole = c.doFinal("twenty bytes of text".getBytes("UTF-8"));
        assertArrayEquals(whole, AesCrypto.processString("twenty bytes of text", c).getBytes("ISO-8859-1"));
    }

    /** A stream that gives fewer bytes than a block per read, as network streams do, is enciphered whole. */
    @Test
    public void processStreamReadsPastShortReads() throws Exception {
        byte[] data = "forty bytes of text, read five at a time".getBytes("UTF-8");
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes("ASCII"), "AES"));
        byte[] whole = c.doFinal(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AesCrypto.processStream(new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }
        }, out, c);
        assertArrayEquals(whole, out.toByteArray());
    }

    /** Deciphering to a file with another key than the one it was enciphered with reports the failure. */
    @Test
    public void decryptToFileWithAnotherKeyFails() throws Exception {
        File plain = tmp.newFile("plain.txt");
        File crypt = new File(tmp.getRoot(), "plain.crypt");
        FileOutputStream out = new FileOutputStream(plain);
        out.write("some backup data".getBytes("UTF-8"));
        out.close();
        AesCrypto.encryptFile(plain.getPath(), crypt.getPath(), "0123456789abcdef".getBytes("ASCII"));
        assertFalse(AesCrypto.decryptToFile(new FileInputStream(crypt), new File(tmp.getRoot(), "back.txt").getPath(),
                "fedcba9876543210".getBytes("ASCII")));
    }

    /** A backup zip's desktop entry is listed as favorites next to the call log. */
    @Test
    public void zipRemarkNamesTheDesktopEntryFavorites() {
        Context cx = RuntimeEnvironment.getApplication();
        String want = cx.getString(R.string.Sel_CallHistory) + "-" + cx.getString(R.string.Sel_Favorites);
        DataRestoreFileInfo.U960S3DataInfo info = new DataRestoreFileInfo.U960S3DataInfo();
        RemarkCollector collector = new RemarkCollector();
        for (String name : new String[] {"callHistory/CallHistory.db", "desktop/wallpaper.png"}) {
            info.setRemarkByDataItem(name, cx);
            collector.setRemarkByDataItem(name, cx);
        }
        assertEquals(want, info.getRemarks());
        assertEquals(want, collector.getRemarks());
    }

    /** A size one byte short of 2 MB is shown rounded up to 2.00, not as 1.00. */
    @Test
    public void sizeJustBelowWholeMegabytesShowsTheNextMegabyte() {
        assertEquals("2.00", BackupCommonUtils.formatMegabytes(2 * 1048576L - 1));
        assertEquals("2.00 ", CommonFunctions.getSizelongStr(2 * 1048576L - 1));
    }

    /** With no update backup folder on the card there are no update backup files. */
    @Test
    public void noUpdateBackupFolderHasNoUpdateBackupFiles() {
        assertFalse(new File(StoragePaths.getBackupRootPath() + "/updateBackup/").exists());
        assertFalse(BackupCommonUtils.hasUpdateBackupFiles());
    }
}
