/*
 * Plays a live event stream in ExoPlayer on a screen that blocks screenshots, with a chat list for
 * the same event beside it. onCreate binds the views, loads earlier comments, checks the device
 * and reports an "enter" event. Each onResume builds a new player and asks the extractor for
 * stream URLs for the intent's "videoId". On success the stream list is padded, sorted and its
 * first entry is played. On failure a waiting panel shows the reason and, for a scheduled
 * broadcast, a countdown and a one-minute timer that both call initExoPlayer again while isPlaying
 * is false; onPause saves the position and releases the player.
 */
package co.lorrefen.study.trend1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.LogUtils;
import co.lorrefen.study.trend1.adapter.SortByHeight;
import co.lorrefen.study.trend1.application.YoutubeStreamExtractor;
import co.lorrefen.study.trend1.encypt.CommentAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.menu.YTMedia;
import co.lorrefen.study.trend1.menu.YTSubtitles;
import co.lorrefen.study.trend1.players.exo.model.DateTimeUtil;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.players.exo.model.PlayerResponse;
import co.lorrefen.study.trend1.players.exo.model.YoutubeMeta;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.ExtractorException;
import co.lorrefen.study.trend1.util.AppManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle callbacks, extractor callbacks and both timers all read and replace the same player,
 * videoUrlList and isPlaying fields, so a change to one path has to allow for the others running
 * before or after it.
 */
public class ExoPlayerLiveActivity extends BaseActivity {


    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate, so the same three values are written
     * and read under matching names.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private Dialog mFullScreenDialog;
    /**
     * True while playerView is held by the full-screen dialog rather than main_media_frame; it is
     * restored from the bundle so that onResume can put the view back into the dialog.
     */
    private boolean mExoPlayerFullscreen = false;
    /**
     * Written only by onPause. It starts at 0, not C.INDEX_UNSET, so even the first extraction
     * counts as having a resume point and seeks to window 0 at position 0.
     */
    private int mResumeWindow;
    private long mResumePosition;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mVideoSource;
    /**
     * Rebuilt by every initExoPlayer. After sorting, index 0 is the stream that starts playing,
     * and the list order is also the order of the quality dialog.
     */
    private List<YTMedia> videoUrlList;
    private TextView videoTitle;
    ProgressBar progressBar, mainProgressBar, messageProgressBar;
    private RelativeLayout relativeExitApp;
    /**
     * Collects every fetched comment and is handed to each CommentAdapter that getMyComments
     * builds.
     */
    List<String> messages = new ArrayList<>();
    CommentAdapter adapter;
    RecyclerView commentRecyclerView;
    EditText commentEditText;
    RelativeLayout sendCommentButton;
    RelativeLayout commentLayout;
    private RelativeLayout waitingBaseTimeRelativeLayout;
    private RelativeLayout waitingTimeRelativeLayout;
    private TextView messageTextView;
    private TextView startTimeTextView;
    private TextView timerTextView;
    private CountDownTimer countDownTimer;
    private CountDownTimer autoScheduledCountDownTimer;
    /**
     * Set true after a successful prepare and false when extraction fails. Both retry timers start
     * a new extraction only while it is false.
     */
    private boolean isPlaying = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();// hide the action bar
        // FLAG_SECURE keeps this window out of screenshots and screen recordings and blanks it in
        // the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.exo_player_live);

        // init must run first because the comment callbacks and the extraction callbacks later use
        // the views it binds.
        init();
        getMyComments();
        deviceVerification();

        // Created here, before onResume's initExoPlayer, because buildMediaSource needs it for
        // every source it builds.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));

        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }
        // Reports entry to the event. Its notify callback finishes the screen only for "exit", so
        // nothing closes here.
        callEventWatching("enter");
    }
    private void init() {
        videoTitle = findViewById(R.id.videoTitle);
        progressBar = findViewById(R.id.progressBar);
        mainProgressBar = findViewById(R.id.mainProgressBar);
        relativeExitApp = findViewById(R.id.relativeExitApp);
        // A live stream has no fixed length, so the speed, position and duration controls are
        // hidden and the live badge is shown instead.
        findViewById(R.id.iv_playbackspeed).setVisibility(View.GONE);
        findViewById(R.id.liveTextView).setVisibility(View.VISIBLE);
        findViewById(R.id.exo_position).setVisibility(View.GONE);
        findViewById(R.id.exo_duration).setVisibility(View.GONE);
        videoTitle.setText(getIntent().getStringExtra("videoTitle"));
        commentRecyclerView = findViewById(R.id.commentRecyclerView);
        // The third argument turns on reverse layout, so the first adapter item is drawn at the
        // bottom of the list.
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        commentEditText = findViewById(R.id.commentEditText);
        sendCommentButton = findViewById(R.id.sendCommentButton);
        commentLayout = findViewById(R.id.commentLayout);
        messageProgressBar = findViewById(R.id.messageProgressBar);
        waitingBaseTimeRelativeLayout = findViewById(R.id.waitingBaseTimeRelativeLayout);
        waitingTimeRelativeLayout = findViewById(R.id.waitingTimeRelativeLayout);
        messageTextView = findViewById(R.id.messageTextView);
        startTimeTextView = findViewById(R.id.startTimeTextView);
        timerTextView = findViewById(R.id.timerTextView);
        // The comment box stays hidden until getMyComments' notify shows it. The waiting panel
        // stays visible until a successful extraction hides it.
        commentLayout.setVisibility(View.GONE);
        waitingBaseTimeRelativeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.quality_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoQualityDialog();
            }
        });
        findViewById(R.id.iv_playbackspeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        relativeExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before both the check and the send, so input made only of
                // spaces is rejected and no leading or trailing spaces are posted.
                if (commentEditText.getText().toString().trim().isEmpty()) {
                    commentEditText.setError("Please enter message");
                } else {
                    sendChat(commentEditText.getText().toString().trim());
                }
            }
        });

    }

    /**
     * Builds the labels in list order, so the tapped index maps straight back to the matching
     * entry in videoUrlList.
     */
    public void videoQualityDialog() {
        // Nothing is shown while the list is empty, for example before extraction has returned or
        // after it has failed.
        if (videoUrlList.size() == 0)
            return;
        String[] qualityLabels = new String[videoUrlList.size()];
        for (int x = 0; x < videoUrlList.size(); x++) {
            qualityLabels[x] = videoUrlList.get(x).getQualityLabel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Video Quality")
                .setItems(qualityLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeTrack(videoUrlList.get(which).getUrl());
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * In ExoPlayer 2, prepare(source) resets the position, so the current position is read first
     * and restored with seekTo afterwards.
     */
    public void changeTrack(String videoUrl) {
        long position = player.getCurrentPosition();
        // With a null URL the player keeps its current source and position.
        if (ObjectUtil.notNull(videoUrl)) {
            player.prepare(buildMediaSource(Uri.parse(videoUrl)));
            player.setPlayWhenReady(true);
            player.seekTo(position);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the values held in the fields, last set by onPause, rather than reading them from
        // the player.
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    private void initFullscreenDialog() {

        // A separate window using a full-screen theme; its back handler is overridden so that back
        // leaves full screen cleanly.
        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                // Moves playerView back into the activity layout before super dismisses the
                // dialog.
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    private void openFullscreenDialog() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        // The dialog is a separate window, so it needs its own FLAG_SECURE; the activity's flag
        // does not cover it.
        mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    private void closeFullscreenDialog() {

        // Reverses openFullscreenDialog: portrait orientation, the view back in main_media_frame,
        // and the expand icon.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
    }

    private void initFullscreenButton() {

        // The icon and button are found inside the player's controller view, so playerView must
        // already be bound when this runs.
        PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
    }

    /**
     * Runs from onResume and from both retry timers. Each call creates a new player and an empty
     * stream list, then starts an extraction whose callbacks fill the list or show the waiting
     * panel.
     */
    private void initExoPlayer() {
        // A retry replaces the player, so the one it replaces is released first.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Emptied here so that streams from an earlier attempt are never mixed with the new
        // results.
        videoUrlList = new ArrayList<>();
        new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
            @Override
            public void onExtractionDone(List<YTMedia> adaptiveStream, List<YTMedia> videoStream, List<YTSubtitles> subtitles, YoutubeMeta metaInfo) {

                waitingBaseTimeRelativeLayout.setVisibility(View.GONE);
                // Only the plain video streams are kept. The adaptive streams, subtitles and
                // metadata are not used.
                for (YTMedia videoItem : videoStream) {
                    videoUrlList.add(videoItem);
                    LogUtils.log("URL >>> " + videoItem.getHeight() + " ::: " + videoItem.getUrl());
                }
                if (videoStream.isEmpty()) {
                    LogUtils.log("null ha");
                } else {
                    // Fill in missing 240p/480p entries with the 360p stream
                    boolean isAvail240P = false;
                    // The size is taken before any entries are added, so the loops below scan only
                    // the extracted entries, and added copies go at the end of the list.
                    int size = videoUrlList.size();
                    for (int i = 0; i < size; i++) {
                        if (videoUrlList.get(i).getQualityLabel().equals("240p")) {
                            isAvail240P = true;
                        }
                    }
                    if (!isAvail240P) {
                        for (int i = 0; i < size; i++) {
                            if (videoUrlList.get(i).getQualityLabel().equals("360p")) {
                                YTMedia stream360p = videoUrlList.get(i);
                                // The copy reuses the 360p URL, so picking 240p or 480p plays that
                                // same stream. For example, a list of [360p, 720p] gains a 240p
                                // and a 480p copy and ends with four entries.
                                YTMedia qualityCopy = new YTMedia();
                                qualityCopy.setQualityLabel("240p");
                                qualityCopy.setHeight(240);
                                qualityCopy.setUrl(stream360p.getUrl());
                                videoUrlList.add(qualityCopy);
                                break;
                            }
                        }

                    }
                    boolean isAvail480P = false;
                    for (int i = 0; i < size; i++) {
                        if (videoUrlList.get(i).getQualityLabel().equals("480p")) {
                            isAvail480P = true;
                        }
                    }
                    if (!isAvail480P) {
                        for (int i = 0; i < size; i++) {
                            if (videoUrlList.get(i).getQualityLabel().equals("360p")) {
                                YTMedia stream360p = videoUrlList.get(i);
                                YTMedia qualityCopy = new YTMedia();
                                qualityCopy.setQualityLabel("480p");
                                qualityCopy.setHeight(480);
                                qualityCopy.setUrl(stream360p.getUrl());
                                videoUrlList.add(qualityCopy);
                                break;
                            }
                        }
                    }
                    // Sorted with SortByHeight, whose first entry becomes the starting stream
                    // below.
                    Collections.sort(videoUrlList, new SortByHeight());

                    for (YTMedia videoItem : videoUrlList) {
                        LogUtils.log("URL >>> " + videoItem.getHeight() + " ::: " + videoItem.getUrl());
                    }
                    // C.INDEX_UNSET marks no saved window; any other value, including the initial
                    // 0, counts as a resume point.
                    boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
                    if (haveResumePosition) {
                        player.seekTo(mResumeWindow, mResumePosition);
                    }
                    mVideoSource = buildMediaSource(Uri.parse(videoUrlList.get(0).getUrl()));
                    // The listener is added to the player built in this call; each retry builds a
                    // new player, so listeners never stack on one instance.
                    player.addListener(new PlayerEventListener());
                    // The position is reset only when no resume point was seeked to above.
                    player.prepare(mVideoSource, !haveResumePosition, false);
                    player.setPlayWhenReady(true);
                    // Set only after playback has been requested, so a timer that fires after this
                    // point does not start another extraction.
                    isPlaying = true;
                }
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e, PlayerResponse playerResponse) {
                // Cleared so that the retry timers that showWaitingLayout starts will run
                // initExoPlayer again.
                isPlaying = false;
                showWaitingLayout(playerResponse);
            }
        }).useDefaultLogin().Extract(getIntent().getStringExtra("videoId"));
    }

    /**
     * Shows the waiting panel in place of the spinner, together with the reason from the player
     * response when one is given.
     */
    private void showWaitingLayout(PlayerResponse playerResponse) {
        waitingBaseTimeRelativeLayout.setVisibility(View.VISIBLE);
        waitingTimeRelativeLayout.setVisibility(View.VISIBLE);
        mainProgressBar.setVisibility(View.GONE);
        // The reason text is set only when both the response and its reason are non-null;
        // otherwise the earlier text stays.
        if (ObjectUtil.notNull(playerResponse) && ObjectUtil.notNull(playerResponse.getPlayabilityStatus().getReason())) {
            messageTextView.setText(playerResponse.getPlayabilityStatus().getReason());
        }

        // The start time and timer stay hidden unless the check below finds a scheduled broadcast
        // that is not yet live.
        startTimeTextView.setVisibility(View.INVISIBLE);
        timerTextView.setVisibility(View.INVISIBLE);

        // Every link from the response down to the start timestamp is null-checked before use, and
        // isLiveNow must be false.
        if (ObjectUtil.notNull(playerResponse) && ObjectUtil.notNull(playerResponse.getMicroformat()) && ObjectUtil.notNull(playerResponse.getMicroformat().getPlayerMicroformatRenderer()) && ObjectUtil.notNull(playerResponse.getMicroformat().getPlayerMicroformatRenderer().getLiveBroadcastDetails()) && ObjectUtil.notNull(playerResponse.getMicroformat().getPlayerMicroformatRenderer().getLiveBroadcastDetails().getStartTimestamp()) && !playerResponse.getMicroformat().getPlayerMicroformatRenderer().getLiveBroadcastDetails().isLiveNow()) {
            startTimeTextView.setVisibility(View.VISIBLE);
            timerTextView.setVisibility(View.VISIBLE);
            String startTime = playerResponse.getMicroformat().getPlayerMicroformatRenderer().getLiveBroadcastDetails().getStartTimestamp();
            // Shows the start time in the pattern "MMM dd, hh:mm a".
            startTimeTextView.setText(DateTimeUtil.convertUTC2Display(startTime, "MMM dd, hh:mm a"));
            String currentTime = DateTimeUtil.currentDate();
            String liveTime = DateTimeUtil.convertUTC2IST(startTime);
            // diff is in seconds, as the multiply by 1000 below shows. For diff 3725 the first
            // tick shows "1:2:5": 3725 % 60 is 5 seconds, 62 % 60 is 2 minutes, and 1 hour. The
            // fields are not zero-padded. A diff of zero or less ends the timer at once.
            long diff = DateTimeUtil.diff(currentTime, liveTime);
            // Any earlier countdown is cancelled so that only one timer updates timerTextView.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(diff * 1000L, 1000) {
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000 % 60;
                    long minutes = millisUntilFinished / (60 * 1000) % 60;
                    long hours = millisUntilFinished / (60 * 60 * 1000);
                    timerTextView.setText(hours + ":" + minutes + ":" + seconds);
                }

                public void onFinish() {
                    timerTextView.setText("");
                    if (!isPlaying) {
                        initExoPlayer();
                    }
                }
            }.start();
            if (autoScheduledCountDownTimer != null) {
                autoScheduledCountDownTimer.cancel();
            }
            // Retry extraction after a minute in case the stream started early
            autoScheduledCountDownTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!isPlaying) {
                        initExoPlayer();
                    }
                }
            }.start();
        } else {
            // With no future start time, no retry timer is started here, so nothing calls
            // initExoPlayer again until the next onResume.
            timerTextView.setText("");
        }

    }

    @Override
    protected void onResume() {
        // playerView and the full-screen controls are bound only once. initExoPlayer runs on every
        // resume because onPause releases the player.
        super.onResume();
        if (playerView == null) {
            playerView = findViewById(R.id.exoplayer);
            initFullscreenDialog();
            initFullscreenButton();
        }
        initExoPlayer();
        // Puts playerView back into the dialog when full screen was active, either restored from
        // the bundle or left on by onPause, which only dismisses the dialog.
        if (mExoPlayerFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
            mFullScreenDialog.show();
        }
    }

    /**
     * Util.inferContentType picks the type from the URI; for example ".m3u8" gives HLS, ".mpd"
     * gives DASH, and an unknown ending gives TYPE_OTHER, which is played as a progressive stream.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                // Any type outside the four handled cases throws instead of returning a source.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ((playerView != null) && (player != null)) {
            // Saves the window and position (negative values are clamped to 0) before releasing,
            // so the next extraction can seek back to them.
            mResumeWindow = player.getCurrentWindowIndex();
            mResumePosition = Math.max(0, player.getContentPosition());
            player.release();
        }
        // Dismissing the dialog does not change mExoPlayerFullscreen, so onResume reopens full
        // screen.
        if (mFullScreenDialog != null)
            mFullScreenDialog.dismiss();
    }

    /**
     * Only drives the buffering spinner and stops playback at the end of the stream; errors are
     * ignored here.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_ENDED:
                    // Turning off playWhenReady keeps the ended stream from starting again on its
                    // own.
                    player.setPlayWhenReady(false);
                    break;
                case Player.STATE_IDLE:

                    break;
                case Player.STATE_READY:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }


        @Override
        public void onPlayerError(ExoPlaybackException e) {
        }
    }

    /**
     * Loads the user's earlier comments for the intent's "eventId". A CommentAdapter is built on
     * success, on a parse error and on an error message, so sendChat has an adapter once any
     * response has been handled.
     */
    private void getMyComments() {
        new RunApi(this).post(new UserFunction().getMyComments(new AppManager(this).getUserId(), getIntent().getExtras().getString("eventId")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("comments");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry must be an object with a "message" string; a missing key
                        // raises JSONException and stops the loop.
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        String message = object.getString("message");
                        messages.add(message);
                    }
                    adapter = new CommentAdapter(ExoPlayerLiveActivity.this, ExoPlayerLiveActivity.this.messages);
                    commentRecyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // As on error, the comment list is built on what was read, so sending works.
                    adapter = new CommentAdapter(ExoPlayerLiveActivity.this, messages);
                    commentRecyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                adapter = new CommentAdapter(ExoPlayerLiveActivity.this, messages);
                commentRecyclerView.setAdapter(adapter);
            }

            @Override
            public void notify(Context context, String message) {
                super.notify(context, message);
                // The comment box with the send button is shown only from here, which keeps
                // sendChat from running before an adapter exists.
                messageProgressBar.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void sendChat(String message) {
        // The message is added to the list before the post and is shown whatever the server
        // returns; the input is then cleared.
        adapter.addMessage(message);
        commentEditText.setText("");
        new RunApi(this).post(new UserFunction().sendComment(new AppManager(this).getUserId(), new AppManager(this).getProfileName(), getIntent().getExtras().getString("eventId"), message), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }
        });
    }

    private void deviceVerification() {
        // ANDROID_ID identifies this device and app signing key, and it is sent together with the
        // stored user id.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = new AppManager(this).getUserId();
        new RunApi(this).post(new UserFunction().deviceVerification(deviceId, userId), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // The login flag is cleared on any error message. The login screen, opened on a
                // fresh task with the message attached, is started only when the device is online.
                AppManager.getInstance(context).setLoginStatus(false);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("deviceVerificationMessage", message);
                if (co.lorrefen.study.trend1.util.Util.isInternetConnected(context)) {
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Posts a watching event with the action "enter" or "exit"; only "exit" finishes the screen,
     * from the notify callback.
     */
    private void callEventWatching(final String action) {
        new RunApi(this).post(new UserFunction().eventWatching(new AppManager(this).getUserId(), new AppManager(this).getProfileName(), getIntent().getExtras().getString("eventId"), action), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void notify(Context context, String message) {
                if (action.equals("exit")) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // However the screen is left, neither timer starts a new extraction afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (autoScheduledCountDownTimer != null) {
            autoScheduledCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (autoScheduledCountDownTimer != null) {
            autoScheduledCountDownTimer.cancel();
        }
        callEventWatching("exit");


    }
}
