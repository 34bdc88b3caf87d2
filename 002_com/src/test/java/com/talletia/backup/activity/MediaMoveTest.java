/*
 * Checks the media move screens reached from the Find page: item code 16 opens the audio move
 * screen and 20 opens the video move screen. Media rows go into a TableProvider registered under
 * the MediaStore authority, and addSong also writes the real file under the app's files directory.
 * A move counts as done once the source files are gone. The card folder is then expected to hold
 * one set directory with the moved files. The video case checks size formatting, and the last test
 * builds a TwoLineCheckAdapter directly to check row recycling.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.adapter.TwoLineCheckAdapter;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.providers.TableProvider;

/** Job 4: music in the phone's memory is moved to the card from Find > music move. */
@RunWith(RobolectricTestRunner.class)
public class MediaMoveTest {

    @Test
    public void songIsMovedToTheCard() throws Exception {
        LocalDataBackupRestoreTest.mountCard();
        // The screen lists whatever rows are in this provider, so it is registered before any row
        // is added.
        Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        File song = addSong("Music/song.mp3", "ID3 la la la");

        LauncherActivity home = Screens.home();
        // Find item code 16 opens AudioMoveActivity.
        AudioMoveActivity move = (AudioMoveActivity) Screens.start(SettingsAndInfoTest.find(home, 16));
        ListView rows = move.getListView();
        assertTrue(Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000));
        rows.performItemClick(null, 0, 0);
        move.findViewById(R.id.startButton).performClick();
        File music = new File(PathInfo.getAudioMoveSDFullPath());
        // The source file is deleted only once the move ends, so its absence marks completion.
        assertTrue(Screens.await(() -> !song.exists(), 5000));
        File[] sets = music.listFiles();
        assertEquals(1, sets.length);
        // The moved file keeps its name and its bytes inside the set directory.
        assertEquals("ID3 la la la", new String(Files.readAllBytes(new File(sets[0], "song.mp3").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void songsWithTheSameNameAreBothKept() throws Exception {
        LocalDataBackupRestoreTest.mountCard();
        Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        File a = addSong("Music/song.mp3", "first");
        // Same display name and file name in two folders; the move must not let one overwrite the
        // other.
        File b = addSong("Download/song.mp3", "second");

        LauncherActivity home = Screens.home();
        AudioMoveActivity move = (AudioMoveActivity) Screens.start(SettingsAndInfoTest.find(home, 16));
        ListView rows = move.getListView();
        assertTrue(Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 5000));
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 1);
        move.findViewById(R.id.startButton).performClick();
        assertTrue(Screens.await(() -> !a.exists() && !b.exists(), 5000));
        File[] sets = new File(PathInfo.getAudioMoveSDFullPath()).listFiles();
        assertEquals(1, sets.length);
        // One set directory holds two files, so both songs survived, under whatever names the move
        // gave them.
        assertEquals(2, sets[0].listFiles().length);
    }

    /** A video over 2 GB is listed with its size: 3 GB shows as 3072.00MB. */
    @Test
    public void aVideoOverTwoGigabytesIsListedWithItsSize() throws Exception {
        LocalDataBackupRestoreTest.mountCard();
        Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        ContentValues v = new ContentValues();
        // Only the media row is added; no file is written at this path.
        v.put(MediaStore.MediaColumns.DATA, new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies/film.mp4").getPath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "film.mp4");
        // 3 * 1024^3 = 3221225472 bytes, which is above the int maximum of 2147483647. Divided by
        // 1048576, this shows as 3072.00MB.
        v.put(MediaStore.MediaColumns.SIZE, 3L * 1024 * 1024 * 1024);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);

        LauncherActivity home = Screens.home();
        // Find item code 20 opens VideoMoveActivity.
        VideoMoveActivity move = (VideoMoveActivity) Screens.start(SettingsAndInfoTest.find(home, 20));
        ListView rows = move.getListView();
        assertTrue(Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000));
        // Each adapter item is a Map whose fileSize entry holds the formatted text.
        assertEquals("3072.00MB", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("fileSize"));
    }

    /** A recycled picture row whose move has not started shows its check box again. */
    @Test
    public void aPictureRowWithNoMoveStateShowsItsCheckBox() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // Two selected items: the first in the success state, the second with no state.
        for (String state : new String[] {"success", null}) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(TwoLineCheckAdapter.KEY_SELECTED, Boolean.TRUE);
            item.put(TwoLineCheckAdapter.KEY_IMAGE_STATE, state);
            items.add(item);
        }
        TwoLineCheckAdapter adapter = new TwoLineCheckAdapter(RuntimeEnvironment.getApplication(), items);
        // The row built for position 0 is passed back as convertView for position 1, so position 1
        // has to set its check box back itself instead of keeping what position 0 left.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkBox).getVisibility());
    }

    private static File addSong(String path, String text) throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        // Parent folders such as Music or Download are created before the write.
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), text.getBytes(StandardCharsets.UTF_8));
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, song.getPath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "song.mp3");
        // The size is the real byte length of the written text, so it matches the file on disk.
        v.put(MediaStore.MediaColumns.SIZE, song.length());
        v.put(MediaStore.Audio.AudioColumns.ARTIST, "Band");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return song;
    }
}
