/*
 * Exercises the application's VideoDBManager through play records, downloads, search histories,
 * Steam user searches, game types, subchannels and cached home data. Each test adds rows, then
 * checks what the queries return after updates and deletes.
 */
package com.norvatix.app.db;

import com.norvatix.app.bean.GameType;
import com.norvatix.app.bean.SearchHistory;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.bean.SubChannel;
import com.norvatix.app.bean.Video;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoDBManagerTest {

    private VideoDBManager db;

    @Before
    public void setUp() {
        // Takes the manager the application owns rather than building a new one.
        db = ((AppContext) RuntimeEnvironment.getApplication()).getDbManager();
    }

    /**
     * Builds a play record titled v plus its id, so each read can be matched to the row that made
     * it.
     */
    private static Video record(int checkId, boolean live, long lastTime) {
        Video video = new Video();
        video.setCheckId(checkId);
        video.setIsLive(live);
        video.setTitle("v" + checkId);
        video.setLastTime(new Date(lastTime));
        return video;
    }

    @Test
    public void playRecordsKeepPositionPerVideoAndListTheFirstWatchedFirst() {
        db.addRecordVideo(record(5, false, 1000));
        // The same check id with a different live flag is kept as a separate record.
        db.addRecordVideo(record(5, true, 2000));
        db.addRecordVideo(record(6, false, 3000));

        Video video = db.getRecordVideo(5, false);
        assertEquals("v5", video.getTitle());
        assertFalse(video.isLive());
        // An id with no record gives null.
        assertNull(db.getRecordVideo(7, false));

        video.setRecordTime(42);
        video.setLastTime(new Date(4000));
        db.updateRecordVideo(video);
        assertEquals(42, db.getRecordVideo(5, false).getRecordTime());
        // The update touched only the non-live row of video 5; the live row keeps record time 0.
        assertEquals(0, db.getRecordVideo(5, true).getRecordTime());

        List<Video> records = db.loadRecordVideos();
        // Ordered by last watch time ascending: live 5 at 2000, then video 6 at 3000, then
        // non-live 5, which the update moved to 4000.
        assertEquals(Arrays.asList(5, 6, 5), Arrays.asList(records.get(0).getCheckId(), records.get(1).getCheckId(),
                records.get(2).getCheckId()));
        assertTrue(records.get(0).isLive());

        db.deleteRecordVideo(db.getRecordVideo(5, true));
        assertEquals(2, db.loadRecordVideos().size());
        db.deleteAllRecordVideo();
        assertTrue(db.loadRecordVideos().isEmpty());
    }

    @Test
    public void downloadsAreFoundByCheckIdAndByTheGivenVideoIdQuery() {
        VideoLoad load = new VideoLoad();
        load.setVideoId(900L);
        load.setCheckId(9);
        load.setFileUrl("/videos/900");
        db.addVideos(Arrays.asList(load));
        // addVideos writes the generated id back into the object passed in.
        assertTrue(load.getId() > 0);

        load.setStart(true);
        load.setDownLoadPart(2);
        db.updateVideo(load);
        VideoLoad stored = db.queryVideoLoadByCheckId(9);
        assertTrue(stored.isStart());
        assertEquals(2, stored.getDownLoadPart());
        // The raw query gets its videoid as the string argument "900".
        assertEquals(1, db.queryVideoLoadForList("select * from video where videoid=?", new String[]{"900"}).size());
        assertNull(db.queryVideoLoadByCheckId(10));

        db.deleteVideo(stored);
        db.deleteVideoLoadPart(stored.getId());
        // Both deletes run before the list is expected to be empty.
        assertTrue(db.queryVideoLoadForList().isEmpty());
    }

    @Test
    public void searchHistoryListsEachTextOnceNewestFirst() {
        db.addSearchHisitory(history("1", "dota"));
        db.addSearchHisitory(history("2", "lol"));
        // dota is added twice, so the list below holds two texts, not three.
        db.addSearchHisitory(history("3", "dota"));
        List<SearchHistory> histories = db.querySearchHistoryForList();
        assertEquals(2, histories.size());
        // The second dota, dated 10:00:03, is the newest entry, so it comes ahead of lol.
        assertEquals("dota", histories.get(0).getContent());
        assertEquals("lol", histories.get(1).getContent());

        db.deleteSearchHistory(histories.get(1));
        assertEquals(1, db.querySearchHistoryForList().size());
        db.deleteSearchHistory();
        assertTrue(db.querySearchHistoryForList().isEmpty());

        SteamUser user = new SteamUser();
        user.setDota2Id(123);
        // Existence is checked on a user with only the dota2 id set.
        assertFalse(db.isSteamUserSearchHistoryExisted(user));
        db.addSteamUserSearchHistory(user);
        assertTrue(db.isSteamUserSearchHistoryExisted(user));
        assertEquals(123, db.getAllSteamUserSearchHistory().get(0).getDota2Id());
    }

    private static SearchHistory history(String id, String content) {
        SearchHistory history = new SearchHistory();
        history.setId(id);
        history.setContent(content);
        // The id's single digit completes the seconds, so id "3" gives "16-05-01 10:00:03" and
        // higher ids date later.
        history.setDate("16-05-01 10:00:0" + id);
        return history;
    }

    @Test
    public void gameTypesChannelsAndHomeDataAreStoredPerKey() {
        GameType gameType = new GameType();
        // types the server has not got: the Application stores the server's own types as it starts
        gameType.setGtype("92");
        gameType.setIndex(3);
        db.addGameType(gameType);
        gameType.setIsFav(false);
        gameType.setIndex(1);
        db.updateGameType(gameType);
        GameType stored = db.queryGameTypeByGtype("92");
        // The stored row shows the update: index 1 instead of 3.
        assertEquals(1, stored.getIndex());
        assertFalse(stored.isFav());
        assertNull(db.queryGameTypeByGtype("93"));

        SubChannel channel = new SubChannel();
        channel.setCid(11);
        db.addSubChannel(channel);
        assertEquals(1, db.queryAllSubChannelCount());
        // The stored channel reads back as added, though the test never set that flag.
        assertTrue(db.querySubChannelById(11).getIsAdded());
        db.deleteSubChannel(channel);
        assertNull(db.querySubChannelById(11));

        db.saveHomeData(1, "[1]");
        db.saveHomeData(1, "[2]");
        // A second save under key 1 replaces the first; a key never saved gives null.
        assertEquals("[2]", db.queryHomeData(1));
        assertNull(db.queryHomeData(2));
    }
}
