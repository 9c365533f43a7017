/*
 * Turns ad tracking tags from a playlist into beacon URLs and fires them as timed ID3 cues arrive.
 * onUnknownTag parses each segment's tags into a command holding per-event URL lists and appends
 * it to a shared list guarded by this object's monitor. onID3DataStream decodes a plist cue and
 * maps it to a stage from 0 (start) to 4 (complete). findNeedPostUri then picks the latest command
 * at or before the cue's time stamp and returns that stage's unsent URLs. A single worker thread
 * posts them one after another; start() must run first or they are dropped.
 */
package com.garlavo.media.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Resolve the DoubleClick TAG,the manager will start a new Thread,to post http request
 * to the DoubleClick Service
 * 1.The manager first create a new thread,to receive the TAG,and store them.The thread will
 * waiting for notice,once stored the notice from {@link DoubleClickManager#onID3DataStream(byte[], int, long)}
 * 2.Resolve the notice and send http request
 */
public class DoubleClickManager implements NeuPlayer.OnDoubleClickManagerListener {

    //for http request
    private static String CMD_IMPRESSION = "Impression=";
    /**
     * Each prefix is matched against the text left after #EXT-X-CST-TRACK: and stripped to leave
     * the URL; none is a prefix of another, so the order of the checks in onUnknownTag does not
     * change which list a URL lands in.
     */
    private static String CMD_CREATIVEVIEW = "creativeView=";
    private static String CMD_START = "start=";
    private static String CMD_FIRSTQUARTILE = "firstQuartile=";
    private static String CMD_MIDPOINT = "midpoint=";
    private static String CMD_THIRDQUARTILE = "thirdQuartile=";
    private static String CMD_COMPLETE = "complete=";
    
    /**
     * Last impression list whose URLs were queued; findNeedPostUri compares it by reference, so a
     * list with equal contents but a different identity is queued again.
     */
    private List<String> preImpression = new ArrayList<String>();

    /**
     * Commands in arrival order, read and written only inside synchronized(this); findNeedPostUri
     * expects sequence indexes to rise along the list, since its scan stops at the first larger
     * one.
     */
    private List<DataType.DoubleClickCMD> mCMDs = new ArrayList<DataType.DoubleClickCMD>();
    /**
     * Bound to the worker thread's looper; null until start() runs, and URIs found while it is
     * null are never sent.
     */
    private Handler superHandler = null;
    //make sure post sequential
    private HandlerThread DoubleClickThread = null;

    /**
     * Start the thread,to waiting for notice from {@link #onUnknownTag(DataType.UnKnownTag)}
     */
    public void start() {
        // The thread and handler are built only when the thread field is null, so repeated calls
        // create nothing new.
        if (DoubleClickThread == null) {
            DoubleClickThread = new HandlerThread("DoubleClick");
            DoubleClickThread.start();
            if (superHandler == null) {
                superHandler =
                    new Handler(DoubleClickThread.getLooper()) {

                        // Runs on the worker thread, so each postUrl call finishes before the next
                        // message is taken, keeping beacons in the order they were queued; a
                        // message without a uri entry is ignored.
                        @Override public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Bundle data = msg.getData();
                            String uri = data.getString("uri");
                            if (uri != null) {
                                postUrl(uri);
                            }
                        }
                    };
            }
        }
    }

    /**
     * Quit the thread,stop receive and send any http request
     */
    public void stop() {
        if (DoubleClickThread != null) {
            // quit() ends the looper and discards messages not yet handled; the fields keep their
            // values, so a later start() finds a non-null thread and builds nothing.
            DoubleClickThread.quit();
        }
    }

    /**
     * Send url via http
     *
     * @param uri a url that post to server
     */
    private void postUrl(String uri) {
        NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager URI = " + uri);
        URL url = null;
        try {
            url = new URL(uri);

            // With no method set, HttpURLConnection issues a GET; getResponseCode sends the
            // request and blocks this worker thread until the server answers.
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                // The body is read to the end so the stream gets closed, but its text is not used;
                // only the status matters here.
                convertStreamToString(in);
                NLog.log(1,
                    "ET_DOUBLE_CLICK @DoubleClickManager,HTTP Request successed");
            } else {
                // Any status other than 200, other 2xx codes included, is logged as a failure, and
                // the URL is not tried again.
                NLog.log(4,
                    "ET_DOUBLE_CLICK @DoubleClickManager,HTTP Request failed, Response code is "
                        + conn.getResponseCode());
            }
        } catch (Exception e) {
            // Malformed URLs and network errors end here, so one failed beacon does not stop the
            // messages queued after it.
            NLog.exception(e);
            e.printStackTrace();
        }
    }

    /**
     * Convert InputStream in Http Response to String
     *
     * @param is the InputStream get from Http Response
     *
     * @return the String in InputStream
     */
    private String convertStreamToString(InputStream is) {
        // Decodes with the platform default charset and adds a newline after every line, so
        // "a\r\nb" comes back as "a\nb\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed whether or not reading succeeded.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Called with the unknown tags of a segment.
     * the method will create {@link DataType.DoubleClickCMD} build of multiple Tags
     *
     * @param tag Unknown tag from server.
     */
    /* Unknown Tag 样例
     * #EXT-X-CST-AD-ID:1
    #EXT-X-CST-TRACK:Impression=http://impression?
    #EXT-X-CST-TRACK:creativeView=http://creativeview?
    #EXT-X-CST-TRACK:start=http://start?
    #EXT-X-CST-TRACK:firstQuartile=http://firstQ?
    #EXT-X-CST-TRACK:midpoint=http://midpoint?
    #EXT-X-CST-TRACK:thirdQuartile=http://thirdQ?
    #EXT-X-CST-TRACK:complete=http://complete?
     */
    private static String EXT_X_CST_TRACK = "#EXT-X-CST-TRACK:";
    private static String EXT_X_CST_AD_ID = "#EXT-X-CST-AD-ID:";


    /**
     * Builds one command per call; the ad ID line and the track lines may come in any order, and
     * several URLs for one event are kept in the order they appear.
     */
    @Override
    public void onUnknownTag(DataType.UnKnownTag tag) {
        //Check if contains new Tag
        boolean hasTrack = false;
        NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager onUnknownTag");
        DataType.DoubleClickCMD info = new DataType.DoubleClickCMD();
        info.sequenceIndex = tag.sequenceIndex;
        for (String t : tag.tags) {
            if (t.startsWith(EXT_X_CST_TRACK)) {
                hasTrack = true;
                String strPostTypeAndPath = t.substring(EXT_X_CST_TRACK.length()).trim();
                String strPostPath;
                if (strPostTypeAndPath.startsWith(CMD_START)) {
                    strPostPath = strPostTypeAndPath.substring(CMD_START.length()).trim();
                    info.start.add(strPostPath);
                } else if (strPostTypeAndPath.startsWith(CMD_FIRSTQUARTILE)) {
                    strPostPath = strPostTypeAndPath.substring(CMD_FIRSTQUARTILE.length()).trim();
                    info.firstQuartile.add(strPostPath);
                } else if (strPostTypeAndPath.startsWith(CMD_MIDPOINT)) {
                    strPostPath = strPostTypeAndPath.substring(CMD_MIDPOINT.length()).trim();
                    info.midpoint.add(strPostPath);
                } else if (strPostTypeAndPath.startsWith(CMD_THIRDQUARTILE)) {
                    strPostPath = strPostTypeAndPath.substring(CMD_THIRDQUARTILE.length()).trim();
                    info.thirdQuartile.add(strPostPath);
                } else if (strPostTypeAndPath.startsWith(CMD_COMPLETE)) {
                    strPostPath = strPostTypeAndPath.substring(CMD_COMPLETE.length()).trim();
                    info.complete.add(strPostPath);
                }else if (strPostTypeAndPath.startsWith(CMD_IMPRESSION)) {
                    strPostPath = strPostTypeAndPath.substring(CMD_IMPRESSION.length()).trim();
                    info.impression.add(strPostPath);
                }else if (strPostTypeAndPath.startsWith(CMD_CREATIVEVIEW)) {
                    strPostPath = strPostTypeAndPath.substring(CMD_CREATIVEVIEW.length()).trim();
                    info.creativeView.add(strPostPath);
                }else {
                    // A track line with an unlisted event has already set hasTrack, so the command
                    // is stored even if every URL list stays empty.
                    NLog.log(2,
                        "ET_DOUBLE_CLICK @DoubleClickManager,Unknown tag:" + t);
                }
            }else if(t.startsWith(EXT_X_CST_AD_ID)){
                String adID = t.substring(EXT_X_CST_AD_ID.length()).trim();
                info.adID = Util.String2long(adID);
            }
            else {
                // Lines with neither prefix are only logged.
                NLog.log(2, "ET_DOUBLE_CLICK @DoubleClickManager,Unknown tag:" + t);
            }
        }
        //Store the new Tag,limit 20
        if (hasTrack) {
            synchronized (this) {
                // With 21 or more stored, the whole list is cleared and this command is dropped as
                // well; at 20 the add still succeeds, so the size peaks at 21.
                if (mCMDs.size() > 20) {
                    NLog.log(2,
                        "ET_DOUBLE_CLICK @DoubleClickManager too many post uris,drop them");
                    mCMDs.clear();
                } else {
                    mCMDs.add(info);
                }
            }
        }
    }

    /**
     * Called with ID3 data of the stream.
     * the method resolve the Plist info that send by server
     * the Plist inf NOT contains Advertisement ID ，but very useful
     *
     * @param buffer    ID3 Plist data
     * @param length    Plist data length in buffer
     * @param timeStamp sequence position of the data, -1 if unknown
     */
    //Server Sample
	 /*<dict>
	 	<key>cueType</key><string>start</string>
	 	<key>state</key><string>playing</string>
	 	<key>assetURL</key><string>http://media.example/path/to/asset</string>
	 	<key>duration</key><integer>23</integer>
	 	<key>timeLeft</key><integer>18</integer>
	 </dict>*/


    @Override
    public void onID3DataStream(byte[] buffer, int length, long timeStamp) {
        NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager onID3DataStream");
        try {
            // A null or empty buffer is ignored; length must not exceed buffer.length, since the
            // String constructor then throws IndexOutOfBoundsException, which is not caught here.
            if (buffer != null && buffer.length > 0) {
                String strData = new String(buffer, 0, length, "UTF-8");
                strData = PListUtil.filterPListData(strData);

                // Nothing is parsed or posted when filtering leaves no text.
                if (!strData.isEmpty()) {
                    NSArray objects = PListUtil.parse(strData);
                    NSArray cueTypeObj = PListUtil.findPlist(objects);
                    // -1 means no beacon; 0 start, 1 first quartile, 2 midpoint, 3 third quartile
                    // and 4 complete match the cases in findNeedPostUri.
                    int post_type = -1;

                    // 对于广告数量很多，只要开头，中间，结束是多少的处理，有一些区分度，在cuetype分别为，
                    // start，keep，stop
                    // 可以使用duration和，timeLeft，作为关键值，来确定他处于哪个阶段，假定0，25，50，75
                    if (cueTypeObj != null) {

                        int r = cueTypeObj.count();

                        // Dictionaries are examined in order; the first with a missing cueType or
                        // a start, stop or keep value decides post_type and ends the loop, while
                        // any other cueType moves on to the next dictionary.
                        for (int i = 0; i < r; i++) {
                            // Each element is cast to NSDictionary and cueType to NSString, so
                            // another plist type raises ClassCastException, which this method does
                            // not catch.
                            Map map = ((NSDictionary)cueTypeObj.objectAtIndex(i)).getHashMap();
                            NSObject idListHashMap = (NSObject)map.get("cueType");
                            if (idListHashMap == null) {
                                NLog.log(4,
                                    "ET_DOUBLE_CLICK @DoubleClickManager,cueType is null");
                                post_type = -1;
                                break;
                            }
                            String cueType = ((NSString)idListHashMap).getContent();
                            if (cueType == null) {
                                NLog.log(4,
                                    "ET_DOUBLE_CLICK @DoubleClickManager,PListObject.getValue() is null");
                                post_type = -1;
                                break;
                            }

                            // Matching ignores case, so "START" counts as start.
                            if (!cueType.isEmpty() && "start".equalsIgnoreCase(cueType)) {
                                post_type = 0;
                                NLog.log(1,
                                    "ET_DOUBLE_CLICK @DoubleClickManager,ID3 Start");
                                break;
                            }
                            if (!cueType.isEmpty() && "stop".equalsIgnoreCase(cueType)) {
                                post_type = 4;
                                NLog.log(1,
                                    "ET_DOUBLE_CLICK @DoubleClickManager,ID3 Stop");
                                break;
                            }
                            if (!cueType.isEmpty() && "keep".equalsIgnoreCase(cueType)) {
                                int timeLeft = 0;
                                int totalTime = 0;
                                // A keep cue without both timeLeft and duration yields no beacon.
                                if (map.get("timeLeft") == null || map.get("duration") == null) {
                                    post_type = -1;
                                    break;
                                }
                                timeLeft =
                                    ((NSNumber)map.get("timeLeft")).intValue();
                                totalTime =
                                    ((NSNumber)map.get("duration")).intValue();

                                double per = 0;
                                // Zero duration is rejected before the division.
                                if (totalTime == 0) {
                                    post_type = -1;
                                    break;
                                }
                                // Fraction elapsed: duration 20 with timeLeft 10 gives 0.5, so
                                // midpoint; the sample values duration 23, timeLeft 18 give 5/23,
                                // about 0.22, below the first quartile, so nothing is posted.
                                per = (double)(totalTime - timeLeft) / totalTime;
                                if (per >= 0.25 && per < 0.5) {
                                    post_type = 1;
                                    NLog.log(1,
                                        "ET_DOUBLE_CLICK @DoubleClickManager,ID3 1/4");
                                    break;
                                } else if (per >= 0.5 && per < 0.75) {
                                    post_type = 2;
                                    NLog.log(1,
                                        "ET_DOUBLE_CLICK @DoubleClickManager,ID3 1/2");
                                    break;
                                } else if (per >= 0.75 && per < 1) {
                                    post_type = 3;
                                    NLog.log(1,
                                        "ET_DOUBLE_CLICK @DoubleClickManager,ID3 3/4");
                                    break;
                                } else {
                                    // Under 25% elapsed, or timeLeft zero or negative giving 1 or
                                    // more, posts nothing; complete comes only from a stop cue.
                                    post_type = -1;
                                    break;
                                }
                            }
                        }
                    }

                    // A time stamp of -1 means the position is unknown, so no command can be
                    // matched.
                    if (timeStamp != -1L && post_type != -1) {
                        Vector<String> uris = findNeedPostUri(timeStamp, -1L, post_type);
                        for (int i = 0; i < uris.size(); i++) {
                            Message msg = new Message();
                            Bundle bd = new Bundle();
                            bd.putString("uri", uris.get(i));
                            msg.setData(bd);
                            // The sent flags were already set by findNeedPostUri, so URIs dropped
                            // here for a null handler are not offered again.
                            if (superHandler != null) {
                                superHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this only satisfies the checked exception.
            e.printStackTrace();
        }
    }

    /**
     * Returns the unsent URLs for one stage of the newest command at or before postTime, marks
     * that stage sent and removes every older command, all under the same lock that onUnknownTag
     * uses.
     */
    private Vector<String> findNeedPostUri(long postTime, long totalDuration, int postType) {
        Vector<String> posts = new Vector<String>();
        synchronized (this) {
            int index = -1;
            // The scan stops at the first command after postTime: with sequence indexes 3, 5, 8
            // and postTime 6, index ends at 1; if even the first command is later, index stays -1
            // and nothing is returned.
            for (int i = 0; i < mCMDs.size(); i++) {
                if (mCMDs.get(i).sequenceIndex <= postTime) {
                    index = i;
                } else {
                    break;
                }
            }
            if (index != -1) {
                // Control enters at the case for postType and falls into the next case, whose
                // guard postType < N is then true and breaks; for postType 2 only midpoint runs,
                // so stages the cues skipped are never filled in.
                switch (postType) {
                    case 0: //for Start
                        if (postType < 0) {
                            break;
                        }
                        // Each sent flag lets a stage fire at most once per command, even when the
                        // same cue arrives again.
                        if (!(mCMDs.get(index)).isStartSend) {

                            List<String> strs = new ArrayList<String>();
                            List<String> imps = (mCMDs.get(index)).impression;
                            
                            // the same impression list is only posted once
                            if(imps != preImpression) 
                            {
                            	for (int i = 0; i < imps.size(); i++) {
                                    posts.add(imps.get(i));
                                }
                            	
                            	preImpression = imps;
                            }
                            
                            // Start queues impressions, then creativeView, then start URLs, and
                            // the worker posts them in that order.
                            List<String> crs = (mCMDs.get(index)).creativeView; // creativeView
                            for (int i = 0; i < crs.size(); i++) {
                                posts.add(crs.get(i));
                            }
                            
                            strs = (mCMDs.get(index)).start;
                            for (int i = 0; i < strs.size(); i++) {
                                posts.add(strs.get(i));
                            }
                            //set already send
                            (mCMDs.get(index)).isStartSend = true;
                        }
                    case 1: // for FirstQuartile
                        if (postType < 1) {
                            break;
                        }
                        if (!(mCMDs.get(index)).isFirstQuartileSend) {
                            List<String> strs = (mCMDs.get(index)).firstQuartile;
                            for (int i = 0; i < strs.size(); i++) {
                                posts.add(strs.get(i));
                            }
                            (mCMDs.get(index)).isFirstQuartileSend = true;
                        }
                    case 2: // for MidPoint
                        if (postType < 2) {
                            break;
                        }
                        if (!(mCMDs.get(index)).isMidPointSend) {
                            List<String> strs = (mCMDs.get(index)).midpoint;
                            for (int i = 0; i < strs.size(); i++) {
                                posts.add(strs.get(i));
                            }
                            (mCMDs.get(index)).isMidPointSend = true;
                        }
                    case 3: // for ThirdQuartile
                        if (postType < 3) {
                            break;
                        }
                        if (!(mCMDs.get(index)).isThirdQSend) {
                            List<String> strs = (mCMDs.get(index)).thirdQuartile;
                            for (int i = 0; i < strs.size(); i++) {
                                posts.add(strs.get(i));
                            }
                            (mCMDs.get(index)).isThirdQSend = true;
                        }
                    // Complete is handled only when entering at postType 4, after which the
                    // default case ends the switch.
                    case 4: // for Complete
                        if (postType < 4) {
                            break;
                        }
                        if (!(mCMDs.get(index)).isCompleteSend) {
                            List<String> strs = (mCMDs.get(index)).complete;
                            for (int i = 0; i < strs.size(); i++) {
                                posts.add(strs.get(i));
                            }
                            (mCMDs.get(index)).isCompleteSend = true;
                        }
                    default:
                        break;

                }
                // drop info which is before the index
                for (int i = index; i > 0; i--) {
                    // Removes the head index times, so the chosen command moves to position 0 and
                    // keeps its sent flags for later cues; with index 2, the two older commands
                    // are dropped.
                    if (!mCMDs.isEmpty()) {
                        mCMDs.remove(0);
                    }
                }
            }
        }
        // An empty vector means nothing matched or every URL of that stage was already sent, and
        // the caller then queues no messages.
        return posts;
    }
}
