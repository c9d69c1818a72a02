/*
 * Collects settings and four parallel arrays of the track list through chained setters; build()
 * then turns each entry into AudioItems and wraps them in a Playlist. A feed entry is expanded by
 * readFeed(), which opens the URL and pulls the RSS items with an XmlPullParser; other entries map
 * one to one. build() does its network work on the calling thread. finished, failed and cancelled
 * are volatile, so another thread can poll them or call cancel() while it runs.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the podcast's track list (files, titles, descriptions, track types).
 * An entry of type {@link Playlist#FEED_TYPE} is an RSS feed: build() fetches it over HTTP and
 * makes one item per episode; any other entry makes one item of its SourceType. Another thread may
 * cancel a build in progress.
 */
class PlaylistBuilder {
    /**
     * Namespace URI that duration and author elements must carry to be read.
     */
    private static final String ITUNES_NAMESPACE = "http://www.itunes.com/dtds/podcast-1.0.dtd";

    private final String id;
    /**
     * The defaults of "" and empty arrays let build() run without any setter, giving an empty
     * list.
     */
    private String activityClassName = "";
    private String folder = "";
    private String displayName = "";
    private String sortOrder = "";
    private int limit;
    private PlaylistSource source = PlaylistSource.MANUAL;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] trackTypes = new String[0];

    private volatile boolean finished;
    private volatile boolean failed;
    private volatile boolean cancelled;

    /**
     * A playlist owned by the given screen: its class name is the playlist's id.
     */
    PlaylistBuilder(Context context) {
        // Only the runtime class is used, so each screen subclass gets its own id; the Context
        // itself is not kept.
        this.id = context.getClass().getName();
    }

    PlaylistBuilder(String id, String activityClassName) {
        this.id = id;
        this.activityClassName = activityClassName;
    }

    String getId() {
        return id;
    }

    PlaylistBuilder setDetailActivity(String activityClassName) {
        this.activityClassName = activityClassName;
        return this;
    }

    /**
     * The assets folder that asset entries are relative to.
     */
    PlaylistBuilder setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    PlaylistBuilder setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder withDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    PlaylistBuilder withSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * Keeps at most limit items; 0 or less keeps all.
     */
    PlaylistBuilder withLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * The track list: entry i is files[i] of type trackTypes[i], with titles[i] and
     * descriptions[i].
     */
    PlaylistBuilder withTexts(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * Takes the track list from the R.array.Podcast4086_track_* arrays.
     */
    PlaylistBuilder fromResources(Context context) {
        Resources res = context.getResources();
        return withTexts(res.getStringArray(R.array.Podcast4086_track_files),
                res.getStringArray(R.array.Podcast4086_track_titles),
                res.getStringArray(R.array.Podcast4086_track_descriptions),
                res.getStringArray(R.array.Podcast4086_track_types));
    }

    /**
     * Makes the playlist, fetching any feed entries. Returns null when a feed cannot be read
     * (isFailed) or when cancelled (isCancelled).
     */
    Playlist build() {
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            // Entry i reads titles[i], descriptions[i] and trackTypes[i], so those arrays must be
            // at least as long as files, or an ArrayIndexOutOfBoundsException is thrown. cancelled
            // is checked before each entry.
            for (int i = 0; (i < files.length) && !cancelled; i++) {
                if (Playlist.FEED_TYPE.equals(trackTypes[i])) {
                    // The entry's title becomes the album of every episode from that feed; the
                    // entry's description is not used.
                    items.addAll(readFeed(files[i], titles[i]));
                } else {
                    // Non-feed entries get no date and no author, and a duration of 0.
                    items.add(new AudioItem(SourceType.fromTrackType(trackTypes[i]), files[i], titles[i],
                            descriptions[i], "", "", 0));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // Items gathered before the failure are dropped. Callers tell this null apart from a
            // cancelled one by isFailed().
            failed = true;
            return null;
        }
        // A cancel during a feed can leave a partial list, so any cancelled build is thrown away
        // here.
        if (cancelled) {
            return null;
        }
        if ((limit > 0) && (items.size() > limit)) {
            // subList is a view of the gathered list. With 25 items and a limit of 10, the
            // playlist holds the first 10.
            items = items.subList(0, limit);
        }
        // Set only on the path that returns a playlist.
        finished = true;
        return new Playlist(id, folder, activityClassName, displayName, sortOrder, limit, playOrder, repeatMode, items);
    }

    /**
     * Fetches the RSS feed at feedUrl and makes a remote-file item for each episode that has an
     * enclosure: title, enclosure url, description, pubDate, itunes:duration (in seconds) and
     * itunes:author. The album is the podcast's title. Stops early when cancelled.
     */
    private List<AudioItem> readFeed(String feedUrl, String podcastTitle) throws IOException, XmlPullParserException {
        List<AudioItem> episodes = new ArrayList<AudioItem>();
        InputStream in = new URL(feedUrl).openStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getNamespace() returns the iTunes URI for itunes: elements and
            // "" for plain RSS elements, which the checks below rely on.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser take the encoding from the XML declaration or from
            // the stream.
            parser.setInput(in, null);

            boolean inItem = false;
            String title = "";
            String url = null;
            String description = "";
            String date = "";
            String author = "";
            int duration = 0;
            int event = parser.getEventType();
            // cancelled is polled on every parser event, so a cancel takes effect between events.
            // Episodes read so far are still returned.
            while ((event != XmlPullParser.END_DOCUMENT) && !cancelled) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    String namespace = parser.getNamespace();
                    if ("item".equals(name)) {
                        // Each item starts with cleared fields, so nothing carries over from the
                        // previous episode.
                        inItem = true;
                        title = "";
                        url = null;
                        description = "";
                        date = "";
                        author = "";
                        duration = 0;
                    } else if (inItem && ITUNES_NAMESPACE.equals(namespace)) {
                        if ("duration".equals(name)) {
                            // nextText() reads up to this element's end tag, so the parser.next()
                            // at the end of the loop moves past it.
                            duration = parseDuration(parser.nextText());
                        } else if ("author".equals(name)) {
                            author = parser.nextText().trim();
                        }
                    } else if (inItem && "".equals(namespace)) {
                        if ("title".equals(name)) {
                            title = parser.nextText().trim();
                        } else if ("description".equals(name)) {
                            description = parser.nextText().trim();
                        } else if ("pubDate".equals(name)) {
                            date = parser.nextText().trim();
                        } else if ("enclosure".equals(name)) {
                            // Only the enclosure's url attribute is used; an item without one
                            // leaves url null.
                            url = parser.getAttributeValue(null, "url");
                        }
                    }
                } else if ((event == XmlPullParser.END_TAG) && "item".equals(parser.getName())) {
                    inItem = false;
                    // Episodes without an enclosure url are skipped.
                    if (url != null) {
                        AudioItem episode = new AudioItem(SourceType.URI, url, title, description, date, author, duration);
                        episode.album = podcastTitle;
                        episodes.add(episode);
                    }
                }
                event = parser.next();
            }
        } finally {
            // Closing in finally releases the stream on success, failure or cancel.
            in.close();
        }
        return episodes;
    }

    /**
     * itunes:duration as seconds: "SS", "MM:SS" or "HH:MM:SS"; 0 when unreadable.
     */
    private static int parseDuration(String text) {
        int seconds = 0;
        try {
            for (String part : text.trim().split(":")) {
                // Each part shifts the total by 60: "1:02:03" gives ((1*60)+2)*60+3 = 3723, and
                // "75" gives 75.
                seconds = (seconds * 60) + Integer.parseInt(part);
            }
        } catch (NumberFormatException e) {
            // An empty text splits into one empty part, which fails to parse, so it gives 0; so
            // does "1:xx".
            return 0;
        }
        return seconds;
    }

    boolean isFinished() {
        return finished;
    }

    boolean isFailed() {
        return failed;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void cancel() {
        // Only sets the flag; build() and readFeed() see it at their next check.
        cancelled = true;
    }
}
