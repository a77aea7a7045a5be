/*
 * Shows a challenge header with total video count, date range and bomb count, plus cards for up to
 * three videos, each with cover, bonus, title, author, avatar and duration. init inflates the
 * layout into this frame and caches its child views. bindChallenge stores the challenge and fills
 * the cards; the click handlers read that stored challenge to open the video player for the tapped
 * card. From HolaVideoPlayerStandard listeners, a simple player click opens the first video and a
 * play completion checks whether the host activity is finishing. pause and resume only flip the
 * active flag.
 */
package com.norbelor.game.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.util.DataUtil;
import com.norbelor.game.util.StringUtils;
import com.norbelor.sdk.videoplayer.HolaVideoPlayerStandard;

import java.util.List;

public class ChallengeTopDetailView extends FrameLayout implements View.OnClickListener,
        HolaVideoPlayerStandard.OnPlayCompleteListener, HolaVideoPlayerStandard.OnSimpleVideoPlayerClickListener {

    private boolean active = true;
    private long lastClickTime = 0;

    private Context context;
    /**
     * Set by bindChallenge. onClick(View) checks it for null, but onClick() and onComplete()
     * dereference it directly, so those two need a bind first.
     */
    private ChallengeModel challenge;

    private View containerFirst;
    private View containerSecond;
    private View containerThird;
    private View rankingThirdView;
    private View firstMoreView;

    private ImageView firstImage;
    private ImageView firstPlayIcon;
    private ImageView firstUserAvatar;

    private ImageView secondImage;
    private ImageView secondUserAvatar;

    private ImageView thirdImage;
    private ImageView thirdUserAvatar;

    private ImageView firstGradient;
    private ImageView dateImage;

    private TextView totalVideoCount;
    private TextView dateRange;
    private TextView totalBoomCount;
    private TextView firstTitle;
    private TextView firstBoomCount;
    private TextView firstUserName;

    private TextView secondTitle;
    private TextView secondBoomCount;
    private TextView secondUserName;

    private TextView thirdTitle;
    private TextView thirdBoomCount;
    private TextView thirdUserName;

    private TextView firstDuration;
    private TextView secondDuration;
    private TextView thirdDuration;

    private PentagonTextView bonusFirst;
    private PentagonTextView bonusSecond;
    private PentagonTextView bonusThird;

    public ChallengeTopDetailView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ChallengeTopDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChallengeTopDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChallengeTopDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        this.context = context;
        // Gives the view full-width, wrap-height params. A parent that adds it with its own params
        // replaces them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_challenge_detail_top, this);

        containerFirst = findViewById(R.id.container_first);
        containerSecond = findViewById(R.id.container_second);
        containerThird = findViewById(R.id.container_third);

        firstImage = (ImageView) findViewById(R.id.img_first);
        firstGradient = (ImageView) findViewById(R.id.img_first_gradient);
        firstPlayIcon = (ImageView) findViewById(R.id.img_first_playic);
        dateImage = (ImageView) findViewById(R.id.img_challenge_date);
        firstUserAvatar = (ImageView) findViewById(R.id.img_first_cover);

        secondImage = (ImageView) findViewById(R.id.img_second);
        secondUserAvatar = (ImageView) findViewById(R.id.img_second_cover);

        thirdImage = (ImageView) findViewById(R.id.img_third);
        thirdUserAvatar = (ImageView) findViewById(R.id.img_third_cover);

        rankingThirdView = findViewById(R.id.img_ranking_3);
        firstMoreView = findViewById(R.id.re_first_video_more);

        totalVideoCount = (TextView) findViewById(R.id.tv_total_wacth_times);
        dateRange = (TextView) findViewById(R.id.tv_total_yes_times);
        totalBoomCount = (TextView) findViewById(R.id.tv_total_boom_times);
        firstTitle = (TextView) findViewById(R.id.tv_first_describe);
        bonusFirst = (PentagonTextView) findViewById(R.id.tv_first_bonus);
        firstBoomCount = (TextView) findViewById(R.id.tv_first_boom_times);
        firstUserName = (TextView) findViewById(R.id.tv_first_user_name);

        secondTitle = (TextView) findViewById(R.id.tv_second_describe);
        bonusSecond = (PentagonTextView) findViewById(R.id.tv_second_bonus);
        secondBoomCount = (TextView) findViewById(R.id.tv_second_boom_times);
        secondUserName = (TextView) findViewById(R.id.tv_second_user_name);

        thirdTitle = (TextView) findViewById(R.id.tv_third_describe);
        bonusThird = (PentagonTextView) findViewById(R.id.tv_third_bonus);
        thirdBoomCount = (TextView) findViewById(R.id.tv_third_boom_times);
        thirdUserName = (TextView) findViewById(R.id.tv_third_user_name);

        firstDuration = (TextView) findViewById(R.id.tv_first_videotime);
        secondDuration = (TextView) findViewById(R.id.tv_second_videotime);
        thirdDuration = (TextView) findViewById(R.id.tv_third_videotime);

        // Clicks are wired to the first card's gradient overlay rather than its image, and to the
        // second and third images. onClick(View) switches on exactly these three ids.
        firstGradient.setOnClickListener(this);
        secondImage.setOnClickListener(this);
        thirdImage.setOnClickListener(this);
    }

    public void resume(){
        if (!active){
            active = true;
        }
    }

    public void bindChallenge(ChallengeModel ch) {

        this.challenge = ch;

        totalVideoCount.setText("" + ch.getVideoCount());
        dateRange.setText(DataUtil.formatDateRange(dateImage, context, ch.getStartDate(), ch.getEndDate()));
        totalBoomCount.setText(StringUtils.formatNumber(ch.getBombCount()));

        List<VideoModel> vms = ch.getVideos();
        // A null list leaves all three cards untouched. Each index is read only after its size
        // check, so one or two videos fill only the leading cards. This method only ever sets
        // containers to VISIBLE.
        if (vms != null) {

            if (vms.size() > 0) {
                containerFirst.setVisibility(VISIBLE);
                VideoModel vm = vms.get(0);

                firstImage.setVisibility(VISIBLE);
                firstPlayIcon.setVisibility(VISIBLE);

                // The outer options only apply an inner one that holds the placeholder colour,
                // which shows until the cover loads.
                RequestOptions coverOptions = new RequestOptions()
                        .apply(new RequestOptions()
                                .placeholder(R.color.color_img_default));
                Glide.with(this).load(vm.getCover()).apply(coverOptions).into(firstImage);

                bonusFirst.setText(StringUtils.formatMoney(vm.getBonus()));
                firstBoomCount.setText(StringUtils.formatNumber(vm.getBombCount()));
                firstTitle.setText(vm.getTitle());
                // getUser() is dereferenced without a check, so every video bound here needs a
                // user.
                firstUserName.setText(vm.getUser().getName());
                // The duration is multiplied by 1000 and truncated to long before formatting; for
                // example, 12.5 becomes 12500.
                firstDuration.setText(DataUtil.formatDuration((long) (vm.getDuration() * 1000.0)));

                // Avatars use a drawable placeholder and are cropped to a circle.
                RequestOptions avatarOptions = new RequestOptions()
                        .placeholder(R.drawable.default_user_avatar)
                        .circleCrop();
                Glide.with(this).load(vm.getUser().getPictureUrl()).apply(avatarOptions).into(firstUserAvatar);
            }

            if (vms.size() > 1) {
                containerSecond.setVisibility(VISIBLE);
                VideoModel vm = vms.get(1);

                RequestOptions coverOptions = new RequestOptions()
                        .apply(new RequestOptions()
                                .placeholder(R.color.color_img_default));
                Glide.with(this).load(vm.getCover()).apply(coverOptions).into(secondImage);

                bonusSecond.setText(StringUtils.formatMoney(vm.getBonus()));
                secondBoomCount.setText(StringUtils.formatNumber(vm.getBombCount()));
                secondTitle.setText(vm.getTitle());
                secondUserName.setText(vm.getUser().getName());
                secondDuration.setText(DataUtil.formatDuration((long)(vm.getDuration() * 1000.0)));

                RequestOptions avatarOptions = new RequestOptions()
                        .placeholder(R.drawable.default_user_avatar)
                        .circleCrop();
                Glide.with(this).load(vm.getUser().getPictureUrl()).apply(avatarOptions).into(secondUserAvatar);
            }

            if (vms.size() > 2) {
                // The third card is the only one that also reveals a separate ranking view.
                rankingThirdView.setVisibility(VISIBLE);
                containerThird.setVisibility(VISIBLE);

                VideoModel vm = vms.get(2);

                RequestOptions coverOptions = new RequestOptions()
                        .apply(new RequestOptions()
                                .placeholder(R.color.color_img_default));
                Glide.with(this).load(vm.getCover()).apply(coverOptions).into(thirdImage);

                bonusThird.setText(StringUtils.formatMoney(vm.getBonus()));
                thirdBoomCount.setText(StringUtils.formatNumber(vm.getBombCount()));
                thirdTitle.setText(vm.getTitle());
                thirdUserName.setText(vm.getUser().getName());
                thirdDuration.setText(DataUtil.formatDuration((long) (vm.getDuration() * 1000.0)));

                RequestOptions avatarOptions = new RequestOptions()
                        .placeholder(R.drawable.default_user_avatar)
                        .circleCrop();

                Glide.with(this).load(vm.getUser().getPictureUrl()).apply(avatarOptions).into(thirdUserAvatar);
            }
        }

    }

    public void pause(){
        active = false;
    }

    /**
     * stop delegates to onStopped, which is empty here and can be overridden by subclasses.
     */
    public void stop() {
        onStopped();
    }

    public void onStopped() {
    }

    /**
     * Opens the first video the same way a tap on the first card's overlay does.
     */
    @Override
    public void onClick() {

        final List<VideoModel> vms = challenge.getVideos();

        if (vms.size() > 0){
            ActivityJumpHelper.startVideoPlayerWithEnum(getContext(), true, 0L,
                    DataFromEnum.HOT, vms.get(0));
        }
    }

    @Override
    public void onClick(View v) {

        // Taps before bindChallenge do nothing. Each case checks the list size before reading its
        // index, so a tap on a card with no video behind it is ignored.
        if (challenge != null){

            List<VideoModel> listVideos = challenge.getVideos();

            switch (v.getId()) {

                case R.id.img_first_gradient:

                    if (listVideos.size() > 0){
                        // The first card uses the WithEnum launcher with its true and 0L
                        // arguments; the other two cards use the FromEnum launcher. All three pass
                        // DataFromEnum.HOT.
                        ActivityJumpHelper.startVideoPlayerWithEnum(context, true, 0L,
                                DataFromEnum.HOT, listVideos.get(0));
                    }
                    break;

                case R.id.img_second:

                    if (listVideos.size() > 1){
                        ActivityJumpHelper.startVideoPlayerFromEnum(getContext(),
                                DataFromEnum.HOT, listVideos.get(1));
                    }
                    break;

                case R.id.img_third:

                    if (listVideos.size() > 2){
                        ActivityJumpHelper.startVideoPlayerFromEnum(getContext(),
                                DataFromEnum.HOT, listVideos.get(2));
                    }
                    break;

            }

        }

    }

    @Override
    public void onComplete() {

        // The view's context must be a ContextWrapper whose base context is an Activity, or these
        // casts throw ClassCastException.
        if (!((Activity) ((ContextWrapper) context).getBaseContext()).isFinishing()) {
            challenge.getVideos();
        }
    }

}
